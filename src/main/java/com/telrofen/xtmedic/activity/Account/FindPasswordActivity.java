/*
 * Resets an account password with an SMS code for a phone number passed in through the intent,
 * then hands the phone number and new password back to the caller. Tapping the code button sends a
 * random verify value through UtilMedic.sendVerifyCode. On an error_code 0 reply, getVerifyCode
 * starts the SMS SDK with mHandler, requests the SMS and runs a 60-second countdown on the button.
 * Tapping the login text validates the input and asks the SDK to check the typed code; the success
 * code on mHandler triggers findPassword, whose reply decides between RESULT_OK and a failure
 * toast. Both HTTP callbacks report only through Messages to mHandler, which also drives the
 * countdown and the progress dialog.
 */
package com.telrofen.xtmedic.activity.Account;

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
import android.widget.Toast;

import com.gallabex.cmnobject.bll.func.LogUtil;
import com.gallabex.cmnobject.bll.func.StringUtil;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.mob.smssdk.SMSVerifyUtil;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Util.UtilMedic;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mBtnVerifycode; // 获取验证码
	private TextView mTvLogin;
	private ImageView mIvPasswordDel;
	private EditText mEtVerify;
	private EditText mEtPassword;

	/**
	 * A fresh Message is built for every tick, because a Message already passed to
	 * sendMessageDelayed may not be sent again.
	 */
	private Message mCountDownMessage = null;
	/**
	 * Seconds left on the button; reset to 60 when the countdown ends, so the next request starts
	 * from the full value.
	 */
	private int mCountMax = 60;
	private final int COUNTDOWN_CODE = 0x01;
	private SMSVerifyUtil mSMSVerifyUtil;
	private String mPhoneNum;
	private String mVerify;
	private String mPassword;
	private Dialog mLoadDialog;
	/**
	 * These local codes share mHandler's switch with COUNTDOWN_CODE, 4098 and the SMSVerifyUtil
	 * result codes, so all of them must stay distinct.
	 */
	private final int FINDPASSORD_SUCCESS = 0x12;
	private final int FINDPASSORD_FAIL = 0x13;
	private final int SENDVERIFY_SUCCESS = 0x14;
	private final int SENDVERIFY_FAIL = 0x15;

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case COUNTDOWN_CODE:
				// Trace: getVerifyCode shows 60 and posts the first tick. Each tick decrements and
				// reposts while the value is at least 1, so the label runs 59 down to 1. The tick
				// that reaches 0 re-enables the button, resets the count to 60 and restores the
				// label and border, about 60 seconds after the request.
				mCountMax--;
				mBtnVerifycode.setText(mCountMax
						+ getString(R.string.account_second));
				if (mCountMax >= 1) {
					mCountDownMessage = new Message();
					mCountDownMessage.what = COUNTDOWN_CODE;
					mHandler.sendMessageDelayed(mCountDownMessage, 1000);
				} else {
					mBtnVerifycode.setClickable(true);
					mCountMax = 60;
					mBtnVerifycode
							.setText(getString(R.string.account_get_verifyCode));
					mBtnVerifycode
							.setBackgroundResource(R.drawable.shape_border_004982);

				}
				break;
			// This case is reached only after virifySMS accepts the typed code, and only then is
			// the reset request sent.
			case SMSVerifyUtil.Handler_VerifySMSCode_Success:
				findPassword();
				break;

			case FINDPASSORD_SUCCESS:
				if (mLoadDialog != null && mLoadDialog.isShowing()) {
					mLoadDialog.dismiss();
				}
				ToastOpt.CreateToast(FindPasswordActivity.this,
						getString(R.string.account_find_password_success));
				// The result intent carries the phone number, the new password as typed and
				// pagetype 3 back to the caller. It is only passed to setResult, so naming
				// LoginActivity here starts nothing.
				Intent intent = new Intent(FindPasswordActivity.this,
						LoginActivity.class);
				intent.putExtra("phoneNum", mPhoneNum);
				intent.putExtra("password", mPassword);
				intent.putExtra("pagetype", 3);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case FINDPASSORD_FAIL:
				if (mLoadDialog != null && mLoadDialog.isShowing()) {
					mLoadDialog.dismiss();
				}
				ToastOpt.CreateToast(FindPasswordActivity.this,
						getString(R.string.account_find_password_fail));
				break;
			case SMSVerifyUtil.Handler_VerifySMSCode_Failure:
				if (mLoadDialog != null && mLoadDialog.isShowing()) {
					mLoadDialog.dismiss();
				}
				ToastOpt.CreateToast(FindPasswordActivity.this,
						getString(R.string.account_verify_wrong));
				break;
			case SENDVERIFY_SUCCESS:
				if (mLoadDialog != null && mLoadDialog.isShowing()) {
					mLoadDialog.dismiss();
				}
				// The server accepted the send request, so the SMS is requested and the countdown
				// begins only at this point.
				getVerifyCode();
				break;
			case SENDVERIFY_FAIL:
				if (mLoadDialog != null && mLoadDialog.isShowing()) {
					mLoadDialog.dismiss();
				}
				ToastOpt.CreateToast(FindPasswordActivity.this,
						getString(R.string.account_verify_send_error));
				// A rejected send request closes the screen after the toast.
				finish();
				break;
			// Network-level failures from either HTTP callback arrive here with their text.
			case 4098:
				if (mLoadDialog != null && mLoadDialog.isShowing()) {
					mLoadDialog.dismiss();
				}
				ToastOpt.CreateToast(FindPasswordActivity.this, msg.obj.toString());
				break;
			}

		}
	};
	private IHttpRequestListener mResetPasswordCallBack = new IHttpRequestListener() {

		@Override
		public void onSuccess(String value) {
			LogUtil.logI(value);
			JSONObject jsonobj;
			try {
				// A reply that is not JSON or lacks an integer error_code is only logged. No
				// message is posted, so a shown dialog stays up.
				jsonobj = new JSONObject(value);
				int errorcode = jsonobj.getInt("error_code");
				if (0 == errorcode) {
					Message message = new Message();
					message.what = FINDPASSORD_SUCCESS;
					message.obj = mResetPasswordCallBack;
					mHandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = FINDPASSORD_FAIL;
					message.obj = mResetPasswordCallBack;
					mHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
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
	private IHttpRequestListener verifyCallBack = new IHttpRequestListener() {

		public void onSuccess(String value) {
			LogUtil.logI(value);
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(value);
				// error_code 0 is the only success; any other value leads to SENDVERIFY_FAIL,
				// which closes the screen.
				int error_code = jsonobj.getInt("error_code");
				if (0 == error_code) {
					Message message = new Message();
					message.what = SENDVERIFY_SUCCESS;
					message.obj = verifyCallBack;
					mHandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = SENDVERIFY_FAIL;
					message.obj = verifyCallBack;
					mHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onFailure(String value) {
			Message message = new Message();
			message.what = 4098;
			message.obj = value;
			mHandler.sendMessage(message);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_find_password);
		initView();
		initTextWatcher();
		initIntent();
	}

	private void findPassword() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("action", "reset_user_pwd");
		// mVerify holds the intent value or the value from the latest code-button tap. The typed
		// SMS code is read again from the field at send time, and the password is sent only as its
		// MD5 string.
		param.put("user_name", mPhoneNum);
		param.put("verify", mVerify);
		param.put("code", mEtVerify.getText().toString());
		param.put("v", "2");
		param.put("password", StringUtil.cvtStringToMD5(mPassword));

		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
				TelroFenDefines.HttpUrl_EBook, param, mResetPasswordCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);

	}

	private void initIntent() {
		Intent intent = getIntent();
		// Missing extras leave mPhoneNum and mVerify null; a later code-button tap replaces
		// mVerify.
		if (intent != null) {
			if (intent.hasExtra("phoneNum")) {
				mPhoneNum = intent.getStringExtra("phoneNum");
			}
			if (intent.hasExtra("verify")) {
				mVerify = intent.getStringExtra("verify");
			}
		}
	}

	private void initView() {
		updateTitle(getString(R.string.account_find_password));
		updateLeftImageView(R.drawable.ic_arrow_left);
		mTvLogin = (TextView) findViewById(R.id.findpassword_tv_login);
		mBtnVerifycode = (TextView) findViewById(R.id.findPassword_btn_verifycode);
		mEtVerify = (EditText) findViewById(R.id.findPassword_et_verify);
		mEtPassword = (EditText) findViewById(R.id.findpassword_et_password);
		mIvPasswordDel = (ImageView) findViewById(R.id.findpassword_iv_password_del);
		mTvLogin.setOnClickListener(this);
		mBtnVerifycode.setOnClickListener(this);
		mIvPasswordDel.setOnClickListener(this);
		mLoadDialog = CmnUi.createCanelableProgressDialog(this);
	}

	private void initTextWatcher() {

		mEtPassword.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// The clear icon appears only when the field holds a non-blank character, so
			// whitespace-only input keeps it hidden.
			public void afterTextChanged(Editable s) {
				String msg = mEtPassword.getText().toString();
				if (TextUtils.isEmpty(msg.trim())) {
					mIvPasswordDel.setVisibility(View.GONE);
				} else {
					mIvPasswordDel.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onLeftImageViewClicked(View view) {
		super.onLeftImageViewClicked(view);
		finish();
	}

	private void getVerifyCode() {
		// mHandler is passed to initSdk, and its switch handles SMSVerifyUtil's verify result
		// codes. Assigning mSMSVerifyUtil here is also what lets the login check pass its null
		// test.
		mSMSVerifyUtil = SMSVerifyUtil.getInstance();
		mSMSVerifyUtil.initSdk(this, mHandler, TelroFenDefines.SMS_APPKEY,
				TelroFenDefines.SMS_APPSECRET);
		mSMSVerifyUtil.getSMS(mPhoneNum);
		mBtnVerifycode.setText(mCountMax + getString(R.string.account_second));
		mBtnVerifycode.setBackgroundResource(R.drawable.shape_border_909090);
		// The button stays disabled until the countdown reaches 0, so a new code cannot be
		// requested meanwhile.
		mBtnVerifycode.setClickable(false);
		mCountDownMessage = new Message();
		mCountDownMessage.what = COUNTDOWN_CODE;
		mHandler.sendMessageDelayed(mCountDownMessage, 1000);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.findPassword_btn_verifycode:
			// Each tap makes a new random int, possibly negative, which replaces any verify value
			// from the intent. It is sent with the SMS request and later with the reset request.
			Random randomNum = new SecureRandom();
			mVerify = "" + randomNum.nextInt();
			UtilMedic.sendVerifyCode(mPhoneNum, mVerify, verifyCallBack);
			break;
		case R.id.findpassword_tv_login:

			// The checks run in order and stop at the first failure: empty code, code shorter than
			// 4 or no SMS requested yet, empty password, password under 6 characters, then no
			// network. For example, code 12345 with password abc fails at the length check with
			// account_password_TooShort.
			String verifyCode = mEtVerify.getText().toString();
			mPassword = mEtPassword.getText().toString();
			if (TextUtils.isEmpty(verifyCode)) {
				ToastOpt.CreateToast(this,
						getString(R.string.account_verify_isNull));
				break;
			}
			if (verifyCode.length() < 4 || mSMSVerifyUtil == null) {
				ToastOpt.CreateToast(this,
						getString(R.string.account_verify_wrong));
				break;
			}
			if (TextUtils.isEmpty(mPassword)) {
				Toast.makeText(this,
						getString(R.string.account_passwordIsNull),
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (mPassword.length() < 6) {
				ToastOpt.CreateToast(this,
						getString(R.string.account_password_TooShort));
				break;
			}
			if (!UtilMedic.isNetworkAvailable(this)) {
				ToastOpt.CreateToast(this, getString(R.string.net_error));
				break;
			}
			if (mLoadDialog != null && !mLoadDialog.isShowing()) {
				mLoadDialog.show();
			}
			LogUtil.logI(mPhoneNum);
			// The SMS code is checked before any reset request is made; findPassword runs only
			// from the success code in mHandler.
			mSMSVerifyUtil.virifySMS(mPhoneNum, verifyCode);

			break;
		case R.id.findpassword_iv_password_del:
			mEtPassword.setText("");
			break;
		default:
			break;
		}
	}
}
