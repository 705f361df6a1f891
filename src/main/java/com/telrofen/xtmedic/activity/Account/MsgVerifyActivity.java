/*
 * Confirms a phone number by SMS before creating the account. The button asks the SMS SDK to send
 * a code and starts a 60-second countdown, and the verify link submits the typed code. A
 * successful check sends a registration request. Countdown ticks, SDK results and HTTP replies all
 * arrive as messages on mHandler, so the UI changes happen in handleMessage. After registration
 * the user data is stored and MyMechanismActivity is opened for a result, and an OK result from it
 * is passed back to this activity's caller.
 */
package com.telrofen.xtmedic.activity.Account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.func.LogUtil;
import com.gallabex.cmnobject.bll.func.StringUtil;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.mob.smssdk.SMSVerifyUtil;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Util.UtilMedic;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证Activity
 */
public class MsgVerifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These registration codes share mHandler's switch with COUNTDOWN_CODE, 4098 and the SDK's
     * Handler_* codes, so all of them must stay distinct or the switch will not compile.
     */
    private static final int REGISTER_FAIL_CODE = 0x04;// 注册失败
    private static final int REGISTER_SUCCESS_CODE = 0x03;// 注册成功

    private TextView mBtnVerifyCode;
    private EditText mEtVerifyCode;
    private TextView mTvVerify;

    private final int COUNTDOWN_CODE = 0x01;
    private Message mCountDownMessage = null;
    /**
     * Seconds left before another code may be requested; each tick decrements it, and it is reset
     * to 60 once it reaches 0.
     */
    private int mCountMax = 60;//60秒

    /**
     * Request code for MyMechanismActivity; onActivityResult does not check it and reacts to any
     * OK result.
     */
    private final int MECHANISM_CODE = 0x01;

    /**
     * Null until the first code request; onClick uses that to reject verification before any code
     * was sent.
     */
    private SMSVerifyUtil mSMSVerifyUtil;// 短信验证工具

    /**
     * Both come from the launching Intent and stay null if the extra is absent; the phone number
     * drives the SMS calls and user_id, and the password is hashed for registration and forwarded
     * to MyMechanismActivity.
     */
    private String mPhoneNum;
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_msg_verify);

        initView();
        initIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result means the follow-up screen completed, so its data is forwarded to this
        // activity's caller and this screen closes; other results leave the user here.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Created during field initialization on the main thread, so the no-argument Handler binds to
     * the main looper and every case runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNTDOWN_CODE:
                    // Trace: after a tap shows 60, the ticks show 59 down to 1; on the tick that
                    // reaches 0 the button is re-enabled, its request text restored and the
                    // counter reset to 60.
                    mCountMax--;
                    mBtnVerifyCode.setText(mCountMax + getString(R.string.account_second));
                    if (mCountMax < 1) {
                        mBtnVerifyCode.setClickable(true);
                        mCountMax = 60;
                        mBtnVerifyCode.setText(getString(R.string.account_get_verifyCode));
                        mBtnVerifyCode.setBackgroundResource(R.drawable.shape_border_004982);
                    } else {
                        // A new Message is built for each tick because the looper recycles a
                        // message after dispatching it.
                        mCountDownMessage = new Message();
                        mCountDownMessage.what = COUNTDOWN_CODE;
                        mHandler.sendMessageDelayed(mCountDownMessage, 1000);
                    }
                    break;
                // 获取验证码成功
                case SMSVerifyUtil.Handler_GetSMSCode_Success:
                    Log.i("feng", "Handler_GetSMSCode_Success");
                    break;
                // 获取验证码失败：提示失败信息
                case SMSVerifyUtil.Handler_GetSMSCode_Failure:
                    Log.i("feng", "Handler_GetSMSCode_Failure");
                    ToastOpt.CreateToast(MsgVerifyActivity.this, getString(R.string.account_verify_send_error));
                    break;
                // 验证成功：注册
                case SMSVerifyUtil.Handler_VerifySMSCode_Success:
                    register();
                    break;
                // 验证失败：提示信息
                case SMSVerifyUtil.Handler_VerifySMSCode_Failure:
                    Log.i("feng", "Handler_VerifySMSCode_Failure");
                    ToastOpt.CreateToast(MsgVerifyActivity.this, getString(R.string.account_verify_wrong));
                    break;

                case REGISTER_SUCCESS_CODE:
                    // Passes the credentials on with a marker saying the screen was opened from
                    // registration; its OK result is handled in onActivityResult.
                    Intent intent = new Intent(MsgVerifyActivity.this, MyMechanismActivity.class);
                    intent.putExtra("type", "my_mechanism_from_register");
                    intent.putExtra("phoneNum", mPhoneNum);
                    intent.putExtra("password", mPassword);
                    startActivityForResult(intent, MECHANISM_CODE);
                    break;

                case REGISTER_FAIL_CODE:// 注册失败
                    ToastOpt.CreateToast(MsgVerifyActivity.this, getResources().getString(R.string.account_register_fail));
                    break;

                // 请求出错
                case 4098:
                    // Sent by mRegisterCallBack.onFailure; obj holds the text to show, either the
                    // request error or the parse-error string.
                    ToastOpt.CreateToast(MsgVerifyActivity.this, msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Both outcomes post a message to mHandler instead of touching views, so the reaction runs on
     * the main thread.
     */
    private IHttpRequestListener mRegisterCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String value) {
            LogUtil.logI(value);
            try {
                JSONObject jsonObjext = new JSONObject(value);
                // getInt throws if error_code is missing or not numeric, which the catch turns
                // into a parse-error failure; any nonzero code counts as a failed registration.
                int errorCode = jsonObjext.getInt("error_code");
                if (errorCode == 0) {// 注册成功
                    Message message = new Message();
                    message.what = REGISTER_SUCCESS_CODE;
                    UtilMedic.loadUser(value, mContext);
                    message.obj = mRegisterCallBack;
                    mHandler.sendMessage(message);
                } else {// 注册失败
                    Message message = new Message();
                    message.what = REGISTER_FAIL_CODE;
                    message.obj = mRegisterCallBack;
                    mHandler.sendMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(getString(R.string.data_parse_error));
            }
        }

        @Override
        public void onFailure(String value) {
            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };

    /**
     * 注册
     */
    private void register() {

        // Reached only after a successful SMS check; the password is sent as an MD5 digest, and
        // the request is queued on the shared HttpRequestThread and answered on mRegisterCallBack.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("action", "set_user_info");
        param.put("done", "1");
        param.put("user_id", mPhoneNum);
        param.put("v", "2");
        param.put("password", StringUtil.cvtStringToMD5(mPassword));
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, mRegisterCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("phoneNum")) {
                mPhoneNum = intent.getStringExtra("phoneNum");
            }
            if (intent.hasExtra("password")) {
                mPassword = intent.getStringExtra("password");
            }
        }
    }

    /**
     * 向短信平台申请验证码
     */
    private void getVerifyCode() {
        // The SDK is re-initialized on each request with mHandler so that its send and verify
        // results come back as Handler_* messages; this assignment also marks that a code was
        // requested.
        mSMSVerifyUtil = SMSVerifyUtil.getInstance();
        mSMSVerifyUtil.initSdk(MsgVerifyActivity.this, mHandler, TelroFenDefines.SMS_APPKEY,
                TelroFenDefines.SMS_APPSECRET);
        mSMSVerifyUtil.getSMS(mPhoneNum);
        // Greyed and unclickable until the countdown re-enables the button, so a second code
        // cannot be requested within 60 seconds.
        mBtnVerifyCode.setBackgroundResource(R.drawable.shape_border_909090);
        mBtnVerifyCode.setText(mCountMax + getString(R.string.account_second));
        mBtnVerifyCode.setClickable(false);
        mCountDownMessage = new Message();
        mCountDownMessage.what = COUNTDOWN_CODE;
        mHandler.sendMessageDelayed(mCountDownMessage, 1000);
    }

    private void initView() {
        // 初始化Title
        super.updateTitle(getResources().getString(R.string.account_msg_verify));
        super.updateLeftImageView(R.drawable.ic_arrow_left);

        mBtnVerifyCode = (TextView) findViewById(R.id.btn_verifycode);
        mTvVerify = (TextView) findViewById(R.id.tv_verify);
        mEtVerifyCode = (EditText) findViewById(R.id.verify_et_code);
        mBtnVerifyCode.setOnClickListener(this);
        mTvVerify.setOnClickListener(this);
    }

    @Override
    public void onLeftImageViewClicked(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_verifycode:
                getVerifyCode();
                break;
            case R.id.tv_verify:
                String verifycode = mEtVerifyCode.getText().toString();
                // Empty input is rejected first, then a length other than 4 or no prior request;
                // only a 4-character code reaches the SDK, whose answer arrives as a
                // Handler_VerifySMSCode message.
                if (TextUtils.isEmpty(verifycode)) {// 判断验证码是否为空
                    ToastOpt.CreateToast(this, getString(R.string.account_verify_isNull));
                } else {
                    if (verifycode.length() != 4 || mSMSVerifyUtil == null) {// 判断验证码长度是否为4位，是否已申请验证码
                        ToastOpt.CreateToast(MsgVerifyActivity.this, getString(R.string.account_verify_wrong));
                    } else {
                        mSMSVerifyUtil.virifySMS(mPhoneNum, mEtVerifyCode.getText().toString());
                    }
                }
                break;
        }
    }
}
