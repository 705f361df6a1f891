/*
 * Registration screen that checks a phone number and password on the device, asks the server
 * whether the number is already registered, and then either offers an already-registered dialog or
 * opens MsgVerifyActivity for code verification. The network callback does not touch the UI
 * itself; it posts message codes to mHandler, which dismisses the loading dialog and acts on the
 * code. When verification succeeds, the result Intent from MsgVerifyActivity is passed straight
 * back to this screen's caller and the screen closes.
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

import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Util.UtilMedic;
import com.telrofen.xtmedic.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mIvUserDel;
	private ImageView mIvPassowrdDel;
	private EditText mEtPhoneNum;
	private TextView mEtPassword;
	private TextView mTvRegister;
	private Dialog mLoadingDialog = null;
	private Dialog mLoginDialog = null;
	/**
	 * Request code for MsgVerifyActivity; onActivityResult matches on it.
	 */
	private int VERIFY_CODE=1;

	/**
	 * Updated from the input fields on each register tap, so the handler and the Intents it builds
	 * always use the values that were validated.
	 */
	String mPhoneNum;
	String mPassWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_register);
		initView();
		initTextWatcher();
		// Must run after initView, because it writes into mEtPhoneNum.
		initIntent();
	}

	private void initIntent(){
		Intent intent =getIntent();
		if(intent!=null && intent.hasExtra("phoneNum")){
			mPhoneNum=intent.getStringExtra("phoneNum");
		}
		// With no "phoneNum" extra, mPhoneNum is still null, and TextView treats null text as
		// empty, so the field starts blank.
		mEtPhoneNum.setText(mPhoneNum);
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
		mEtPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String msg = mEtPassword.getText().toString();
				if (TextUtils.isEmpty(msg.trim())) {
					mIvPassowrdDel.setVisibility(View.GONE);
				} else {
					mIvPassowrdDel.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void initView() {
		updateTitle(getResources().getString(R.string.account_register));
		updateLeftImageView(R.drawable.ic_arrow_left);

		mEtPhoneNum = (EditText) findViewById(R.id.register_et_phoneNum);
		mEtPassword = (EditText) findViewById(R.id.register_et_password);
		mTvRegister=(TextView)findViewById(R.id.tv_register);

		mIvUserDel = (ImageView) findViewById(R.id.register_iv_username_del);
		mIvPassowrdDel = (ImageView) findViewById(R.id.register_iv_password_del);

		mIvUserDel.setOnClickListener(this);
		mIvPassowrdDel.setOnClickListener(this);
		mTvRegister.setOnClickListener(this);

		// Created once here and reused for each request; onClick and the handler check it for null
		// before use.
		mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
	}

	@Override
	public void onLeftImageViewClicked(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_iv_username_del:
				mEtPhoneNum.setText("");
				break;
			case R.id.register_iv_password_del:
				mEtPassword.setText("");
				break;
			case R.id.tv_register:
				/*判断是否注册，验证通过则进行注册*/
				mPhoneNum = mEtPhoneNum.getText().toString();
				mPassWord = mEtPassword.getText().toString();
				// Checks run in a fixed order and stop at the first failure with its own toast:
				// empty phone, empty password, invalid phone, then short password.
				if(TextUtils.isEmpty(mPhoneNum)){
					ToastOpt.CreateToast(RegisterActivity.this,getString(R.string.account_phoneIsNull));
					return;
				}
				if(TextUtils.isEmpty(mPassWord)){
					ToastOpt.CreateToast(RegisterActivity.this,getString(R.string.account_passwordIsNull));
					return;
				}
				// The phone must be exactly 11 characters and also pass UtilMedic.isPhoneNumber,
				// so "12345" fails on length alone.
				if(mPhoneNum.length()!=11 || !UtilMedic.isPhoneNumber(mPhoneNum)){
					ToastOpt.CreateToast(RegisterActivity.this,getString(R.string.account_correct_phoneNum));
					return;
				}
				// Passwords need at least 6 characters; "abc12" has 5 and is rejected.
				if(mPassWord.length()<6){
					ToastOpt.CreateToast(RegisterActivity.this,getString(R.string.account_password_TooShort));
					return;
				}

				// The loading dialog is shown before the request and dismissed at the top of
				// handleMessage, whatever message arrives.
				if (mLoadingDialog != null) {
					mLoadingDialog.show();
				}
				/*判断是否可以注册*/
				UtilMedic.checkIsRegister(mPhoneNum,mIsRegisterCallBack);

				break;
		}
	}

	/**
	 * The handler is built with the no-argument constructor in a field initializer, so it is bound
	 * to the activity's creating thread, and UI work from the HTTP callback happens there. Codes 1
	 * and 2 come from mIsRegisterCallBack, and 4098 comes from onFailure. The ask dialog is handed
	 * this handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			switch (msg.what) {
				case 1:
					mLoginDialog = CmnUi.createNormalAskDialog(RegisterActivity.this,mHandler,getResources().getString(R.string.account_already_register));
					mLoginDialog.show();
					break;
				case 2:
                    Intent intent=new Intent(RegisterActivity.this,MsgVerifyActivity.class);
                    intent.putExtra("phoneNum",mPhoneNum);
                    intent.putExtra("password",mPassWord);
					// Started for a result so that a successful verification comes back through
					// onActivityResult under VERIFY_CODE.
					startActivityForResult(intent,VERIFY_CODE);
					break;
				case 17:
					// Returns only the phone number to the caller, marked RESULT_OK.
					Intent intent2=new Intent();
					intent2.putExtra("phoneNum",mPhoneNum);
					setResult(RESULT_OK,intent2);
					finish();
					break;
				case 18:
					mLoginDialog.dismiss();
					break;
				case 4098:// 请求失败
					ToastOpt.CreateToast(RegisterActivity.this,msg.obj.toString());
					break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLoadingDialog != null) {
			// Dismissed here so the dialog window is not left attached to a destroyed activity.
			mLoadingDialog.dismiss();
		}
	}

	/*判断是否注册*/
	private IHttpRequestListener mIsRegisterCallBack=new IHttpRequestListener() {
		@Override
		public void onSuccess(String value) {
			try {
				JSONObject object=new JSONObject(value);
				// The server reply must be JSON with an integer "content": 1 means taken, 0 means
				// free. Any other value, a missing key or malformed JSON all go to onFailure with
				// the parse-error string.
				int isRegisterCode=object.getInt("content");
				if(isRegisterCode==1){//此usernam已注册
					Message message=new Message();
					message.what= 1;
					message.obj=mIsRegisterCallBack;
					mHandler.sendMessage(message);
				}else if(isRegisterCode==0){//此username未注册
					Message message=new Message();
					message.what= 2;
					message.obj=mIsRegisterCallBack;
					mHandler.sendMessage(message);
				}else{
					onFailure(getString(R.string.data_parse_error));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onFailure(getString(R.string.data_parse_error));
			}
		}

		@Override
		public void onFailure(String value) {
			Message message=new Message();
			message.what=4098;
			message.obj=value;
			// The message text, either from the server layer or the parse-error string, becomes
			// msg.obj and is shown as a toast by case 4098.
			mHandler.sendMessage(message);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==VERIFY_CODE && resultCode==RESULT_OK){//验证码验证通过，结束界面并返回结果
		    setResult(RESULT_OK,data);
			finish();
		}
	}
}
