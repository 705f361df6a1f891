/*
 * Lets a user who forgot their password enter a phone number, checks that it looks valid, then
 * asks the server whether that number is registered. The server reply arrives in
 * mIsRegisterCallBack, which turns it into a Message for mHandler, and mHandler does all the UI
 * work. A registered number opens FindPasswordActivity, and an unregistered one offers a dialog
 * that can lead to RegisterActivity. mPhoneNum is shared between the submit click and the handler,
 * so it must be set before the request is sent. A successful result from FindPasswordActivity is
 * passed back to this activity's caller.
 */
package com.telrofen.xtmedic.activity.Account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Util.UtilMedic;
import com.telrofen.xtmedic.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements
        View.OnClickListener {
    private EditText mEtPhoneNum;
    private TextView mTvSubmit;

    /**
     * Set only on submit, then read by the handler as the "phoneNum" extra for whichever screen it
     * opens.
     */
    private String mPhoneNum;
    private Dialog mLoadingDialog = null;
    private Dialog mGoRegisterDialog;
    private ImageView mIvUserDel;
    /**
     * Only FINDPASSWORD_CODE results are acted on in onActivityResult; results for REGISTER_CODE
     * are ignored.
     */
    private final int FINDPASSWORD_CODE = 1;
    private final int REGISTER_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_forgetpassowrd);
        initView();
        initTextWatcher();
    }

    private void initTextWatcher() {
        mEtPhoneNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Shows the clear icon only when the trimmed text is non-empty, so input made only of
            // spaces keeps it hidden.
            @Override
            public void afterTextChanged(Editable s) {
                String msg = mEtPhoneNum.getText().toString();
                if (TextUtils.isEmpty(msg.trim())) {
                    mIvUserDel.setVisibility(View.GONE);
                } else {
                    mIvUserDel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initView() {
        updateTitle(getResources().getString(R.string.account_find_password));
        updateLeftImageView(R.drawable.ic_arrow_left);

        // Created once here and reused: shown on submit, dismissed by the handler on any message,
        // and dismissed again in onDestroy, which relies on it being non-null.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);

        mEtPhoneNum = (EditText) findViewById(R.id.forgetPassword_et_phoneNum);
        mTvSubmit = (TextView) findViewById(R.id.forgetPassword_tv_submit);
        mIvUserDel = (ImageView) findViewById(R.id.forgetPassword_iv_username_del);
        mIvUserDel.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);

    }

    @Override
    public void onLeftImageViewClicked(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgetPassword_iv_username_del:
                // Emptying the field fires afterTextChanged, which hides this same clear icon.
                mEtPhoneNum.setText("");
                break;
            case R.id.forgetPassword_tv_submit:
                mPhoneNum = mEtPhoneNum.getText().toString();
                // The raw text is checked here, so "   " passes this check and is then rejected by
                // the length and format check below.
                if (TextUtils.isEmpty(mPhoneNum)) {
                    ToastOpt.CreateToast(this, getString(R.string.account_phoneIsNull));
                    return;
                }
                // The length is checked before UtilMedic.isPhoneNumber, so a 10-digit entry such
                // as 1380013800 is rejected without calling it.
                if (mPhoneNum.length() != 11 || !UtilMedic.isPhoneNumber(mPhoneNum)) {
                    ToastOpt.CreateToast(this, getString(R.string.account_correct_phoneNum));
                    return;
                }

                // The guard only avoids showing an already visible dialog; a repeated tap still
                // sends another request.
                if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                    mLoadingDialog.show();
                }
                UtilMedic.checkIsRegister(mPhoneNum, mIsRegisterCallBack);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the FindPasswordActivity result and its data unchanged, so the caller sees
        // RESULT_OK as if this screen produced it.
        if (requestCode == FINDPASSWORD_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, so any server reply or dialog button closes the loading
            // dialog first.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(ForgetPasswordActivity.this, FindPasswordActivity.class);
                    intent.putExtra("phoneNum", mPhoneNum);
                    startActivityForResult(intent, FINDPASSWORD_CODE);
                    break;
                case 4098:
                    // Shows msg.obj as text; onFailure puts the server's failure string there.
                    ToastOpt.CreateToast(ForgetPasswordActivity.this, msg.obj.toString());
                    break;
                case 2:
                    // The ask dialog is given mHandler, so its buttons can post back into this
                    // same switch.
                    mGoRegisterDialog = CmnUi.createNormalAskDialog(ForgetPasswordActivity.this, mHandler,
                            getResources().getString(R.string.account_no_register));
                    mGoRegisterDialog.show();
                    break;
                case 17:
                    // hide() keeps the dialog object in mGoRegisterDialog; a later "content" 0
                    // reply replaces it with a new one.
                    if (mGoRegisterDialog != null && mGoRegisterDialog.isShowing()) {
                        mGoRegisterDialog.hide();
                    }
                    intent = new Intent(ForgetPasswordActivity.this, RegisterActivity.class);
                    intent.putExtra("phoneNum", mPhoneNum);
                    startActivityForResult(intent, REGISTER_CODE);
                    break;
                case 18:
                    if (mGoRegisterDialog != null && mGoRegisterDialog.isShowing()) {
                        mGoRegisterDialog.hide();
                    }
                    break;
                case 4097:
                    // Opens MsgVerifyActivity with startActivity, so no result comes back for this
                    // case.
                    intent = new Intent(ForgetPasswordActivity.this, MsgVerifyActivity.class);
                    intent.putExtra("phoneNum", mPhoneNum);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private IHttpRequestListener mIsRegisterCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(value);
                // The value is discarded, but a missing or non-integer "error_code" still throws
                // and is caught below.
                jsonObject.getInt("error_code");
                int isRegisterCode = jsonObject.getInt("content");
                // "content" 1 means registered (what 1), 0 means not registered (what 2), and any
                // other value takes the error path (4098).
                if (isRegisterCode == 1) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = mIsRegisterCallBack;
                    mHandler.sendMessage(message);
                } else if (isRegisterCode == 0) {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = mIsRegisterCallBack;
                    mHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 4098;
                    message.obj = mIsRegisterCallBack;
                    mHandler.sendMessage(message);
                }
            } catch (JSONException e) {
                // No message is posted on a parse error, so the handler does not run for this
                // reply.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String value) {
            // Posts the failure text as msg.obj so case 4098 can show it in a toast.
            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog in case a reply had not arrived before the activity was
        // destroyed.
        mLoadingDialog.dismiss();
    }
}
