/*
 * Runs the account login screen, covering phone and password login and QQ, Sina Weibo and WeChat
 * login through OAuth. The login button first asks the server whether the phone is registered. A
 * registered phone is then logged in; an unregistered one gets a prompt to register. Each HTTP
 * callback only posts a Message to mHandler, and mHandler makes every UI change: it hides the
 * loading dialog, shows toasts and opens RegisterActivity or MyMechanismActivity. mPhoneNum,
 * mPassWord and mUser are shared between these steps. Register, forgot-password and institution
 * screens report back through onActivityResult, which either logs in again automatically or
 * finishes the login.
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

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.LogUtil;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.func.StringUtil;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.mob.sharesdk.OauthUtil;
import com.mob.sharesdk.OnOauthDoneListener;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Util.UtilMedic;
import com.telrofen.xtmedic.activity.HomeActivity;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,Handler.Callback {
	private EditText mEtPhoneNum,mEtPassword;
	private TextView mTvRegister,mTvForgetPass,mTvLogin;
	private ImageView mTvLoginQQ,mTvLoginSina,mTvLoginWechat;
	private ImageView mIvUserDel,mIvPassowrdDel;
	private int mPageType;
	/**
	 * Credentials of the current attempt; mHandler's case 1, the institution screen extras and the
	 * username saved by mLoginCallBack all read these, so they must be set before any request is
	 * sent.
	 */
	private String mPhoneNum,mPassWord;
	/**
	 * Created in initView and shown before each request; mHandler hides it on every message it
	 * handles.
	 */
	private Dialog mLoadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_login);

		// The order matters: initView fills the view fields the other two use, and initDate runs
		// after the watchers so its setText calls already update the delete icons.
		initView();
		initTextWatcher();
		initDate();
	}

	/**
	 * Restores the last saved phone and password. A successful account login saves an empty
	 * password, so afterwards the password box normally starts empty.
	 */
	private void initDate() {
		mPhoneNum=SharedPrefsUtil.getValue(this, TelroFenDefines.LOGIN_USERNAME, "");
		mPassWord=SharedPrefsUtil.getValue(this, TelroFenDefines.LOGIN_PASSWORD, "");
		mEtPhoneNum.setText(mPhoneNum);
		mEtPassword.setText(mPassWord);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("pagetype")) {
			mPageType = intent.getIntExtra("pagetype", 0);
		}
		if(intent.hasExtra("phoneNum")){
			mPhoneNum = intent.getStringExtra("phoneNum");
		}
		if(intent.hasExtra("password")){
			mPassWord = intent.getStringExtra("password");
		}
		
		mEtPhoneNum.setText(mPhoneNum);
		mEtPassword.setText(mPassWord);
		
		if(!TextUtils.isEmpty(mPassWord)){
			mLoadingDialog.show();
			login(mPhoneNum,mPassWord);
		}
		
	}
	/**
	 * Only afterTextChanged does work. A delete icon shows only while its field's trimmed text is
	 * non-empty, so a field holding just spaces keeps its icon hidden.
	 */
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
            	String msg=mEtPhoneNum.getText().toString();
            	if(TextUtils.isEmpty(msg.trim())){
            		mIvUserDel.setVisibility(View.GONE);
            	}else{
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
            	String msg=mEtPassword.getText().toString();
            	if(TextUtils.isEmpty(msg.trim())){
            		mIvPassowrdDel.setVisibility(View.GONE);
            	}else{
            		mIvPassowrdDel.setVisibility(View.VISIBLE);
            	}
            }  
		});
		
	}
	private void initView() {
		updateTitle(getResources().getString(
				R.string.account_login));
		
		updateRightTextView(getResources().getString(
				R.string.account_cancel));
		mEtPhoneNum=(EditText)findViewById(R.id.login_et_phoneNum);
		mEtPassword=(EditText)findViewById(R.id.login_et_password);
		mTvLogin=(TextView)findViewById(R.id.tv_login);
		mTvRegister=(TextView)findViewById(R.id.tv_register);
		mTvForgetPass=(TextView)findViewById(R.id.tv_forget_password);
		mIvUserDel=(ImageView)findViewById(R.id.login_iv_username_del);
		mIvPassowrdDel=(ImageView)findViewById(R.id.login_iv_password_del);
		mTvLoginQQ=(ImageView)findViewById(R.id.login_tv_qq);
		mTvLoginSina=(ImageView)findViewById(R.id.login_tv_sina);
		mTvLoginWechat=(ImageView)findViewById(R.id.login_tv_weChat);
		
		// Every clickable view routes to onClick, which dispatches on the view id.
		mTvLogin.setOnClickListener(this);
		mTvRegister.setOnClickListener(this);
		mTvForgetPass.setOnClickListener(this);
		mIvUserDel.setOnClickListener(this);
		mIvPassowrdDel.setOnClickListener(this);
		mTvLoginQQ.setOnClickListener(this);
		mTvLoginSina.setOnClickListener(this);
		mTvLoginWechat.setOnClickListener(this);
		
		mLoadingDialog=CmnUi.createCanelableProgressDialog(this);
	}

	@Override
	public void onRightTextViewClicked(View v) {
		onFinish();
	}
	
	/**
	 * Opens HomeActivity only when this screen was started with extra "IntentParam_User1" equal to
	 * "Activity". In every case the activity then finishes.
	 */
	private void onFinish(){
		Intent intent=getIntent();
		if(intent!=null){
			if(intent.hasExtra("IntentParam_User1")){
				String activity=intent.getStringExtra("IntentParam_User1");
				if(!TextUtils.isEmpty(activity)){
					if(activity.equals("Activity")){
						Intent intent1=new Intent(this, HomeActivity.class);
						startActivity(intent1);
					}
				}
			}
		}
		finish();
	}

	/**
	 * Sends the MD5 of the password, not the text itself, with action "login" and v=2. The queued
	 * request's reply goes to mLoginCallBack.
	 */
	private void login(String userName,String passWord){
		HashMap<String,String> param = new HashMap<String,String>();
		param.put("action", "login");
		param.put("v", "2");
		param.put("user_id", userName);
		param.put("password", StringUtil.cvtStringToMD5(passWord));
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
				TelroFenDefines.HttpUrl_EBook, param, mLoginCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}
	
	/**
	 * Message code for a wrong-credentials reply, sent to mHandler with the text to show.
	 */
	private final int HANDLER_PASSOWRD_IS_ERROR=5;
	/**
	 * Request code shared by RegisterActivity and ForgetPasswordActivity, so both return through
	 * the same auto-login branch of onActivityResult.
	 */
	private final int REGISTERCODE=1;
	/**
	 * Request code for MyMechanismActivity; its RESULT_OK completes the login.
	 */
	private int MECHANISM_CODE=2;
	private Dialog mGoRegisterDialog;
	/**
	 * Set by mHandler's case 4097 and by a successful account login; onActivityResult reads it to
	 * set the push alias.
	 */
	private User mUser;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register:
			Intent mIntent = new Intent(this,RegisterActivity.class);
			startActivityForResult(mIntent,REGISTERCODE);
			break;
		case R.id.login_iv_username_del:
			mEtPhoneNum.setText("");
			break;
		case R.id.login_iv_password_del:
			mEtPassword.setText("");
			break;
		case R.id.tv_login:
			
			// Checks run in this order: empty phone, empty password, then 11 characters plus
			// UtilMedic.isPhoneNumber, then a password of at least 6 characters. For example, a
			// 10-character phone gets the correct-phone toast even when the password is also too
			// short.
			mPhoneNum=mEtPhoneNum.getText().toString();
			mPassWord=mEtPassword.getText().toString();
			if(TextUtils.isEmpty(mPhoneNum)){
				ToastOpt.CreateToast(this, getString(R.string.account_phoneIsNull));
				return;
			}
			if(TextUtils.isEmpty(mPassWord)){
				ToastOpt.CreateToast(this, getString(R.string.account_passwordIsNull));
				return;
			}
			if(mPhoneNum.length()==11&&UtilMedic.isPhoneNumber(mPhoneNum)){
				if(mPassWord.length()<6){
					ToastOpt.CreateToast(this, getString(R.string.account_password_TooShort));
					return;
				}
				if(mLoadingDialog!=null)mLoadingDialog.show();
				// The registration check comes first; mIsRegisterCallBack turns its reply into
				// message 1 (log in) or 2 (ask to register).
				UtilMedic.checkIsRegister(mPhoneNum, mIsRegisterCallBack);
			}else{
				ToastOpt.CreateToast(this, getString(R.string.account_correct_phoneNum));
			}
			break;
		case R.id.tv_forget_password:
			Intent mIntent1 = new Intent(this,ForgetPasswordActivity.class);
			// 从登录找回密码
			startActivityForResult(mIntent1,REGISTERCODE);
			break;
		case R.id.login_tv_qq:
			mLoadingDialog.show();
			// On success the "name", "icon" and "id" fields feed thridLogin with type "2". A
			// missing key throws and is only printed, so no request is sent.
			OauthUtil.oauth(QQ.NAME,new OnOauthDoneListener() {

				@Override
				public void onOauthSuccess(JSONObject userInfo) {
					mLoadingDialog.dismiss();
					try {
						String name= userInfo.getString("name");
						String icon= userInfo.getString("icon");
						String id= userInfo.getString("id");
						thridLogin("2", name, icon, id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onOauthFailure(JSONObject userInfo) {
					mLoadingDialog.dismiss();
				}
			});
			break;
		case R.id.login_tv_sina:
			mLoadingDialog.show();
			// Sends type "4". Success does not dismiss the loading dialog here; mHandler hides it
			// when the third-party login reply arrives.
			OauthUtil.oauth(SinaWeibo.NAME,new OnOauthDoneListener() {
				@Override
				public void onOauthSuccess(JSONObject userInfo) {
					try {
						String name= userInfo.getString("name");
						String icon= userInfo.getString("icon");
						String id= userInfo.getString("id");
						thridLogin("4", name, icon, id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onOauthFailure(JSONObject userInfo) {
					mLoadingDialog.dismiss();
				}
			});
			break;
		case R.id.login_tv_weChat:
			mLoadingDialog.show();
			// Also sends type "4", with the same dialog handling as the Sina branch.
			OauthUtil.oauth(Wechat.NAME,new OnOauthDoneListener() {
				
				@Override
				public void onOauthSuccess(JSONObject userInfo) {
					try {
						String name= userInfo.getString("name");
						String icon= userInfo.getString("icon");
						String id= userInfo.getString("id");
						thridLogin("4", name, icon, id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onOauthFailure(JSONObject userInfo) {
					mLoadingDialog.dismiss();
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog so it is not left attached to the window of a destroyed activity.
		super.onDestroy();
		if(mLoadingDialog!=null){
			mLoadingDialog.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String ph=null;
		String pw=null;
		LogUtil.logI(requestCode+"requestCode1"+"resultCode"+resultCode);
		if(requestCode == REGISTERCODE&&resultCode==RESULT_OK){
			if(data!=null){
				if(data.hasExtra("phoneNum")){
					ph=data.getStringExtra("phoneNum");
				}
				if(data.hasExtra("password")){
					pw=data.getStringExtra("password");
				}
				mEtPhoneNum.setText(ph);
				mEtPassword.setText(pw);
				mPhoneNum=ph;
				mPassWord=pw;
				
				if(!TextUtils.isEmpty(pw)){
					mLoadingDialog.show();
					UtilMedic.login(ph,pw, mLoginCallBack);
				}
			}
		}else if(requestCode==MECHANISM_CODE&&resultCode==RESULT_OK){
			
			//用户已填写所在机构
			setResult(RESULT_OK);
			onFinish();
			Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_LONG).show();
			// Sets shared flags in DataStoreOpt that mark account, resource, literature and book
			// data as logged in.
			DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.LOGIN_SUCCESS_ACCOUNT, "true");
			DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.LOGIN_SUCCESS_RESOURCE, "true");
			DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.LOGIN_SUCCESS_LITERATURE, "true");	
			DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.LOGIN_SUCCESS_BOOK, "true");
			
			//**********登录成功时,设置消息推送
			boolean mMsgSwitch=SharedPrefsUtil.getValue(mContext, "msgSwitch", false);//是否开启推送
			if(mUser!=null&&mMsgSwitch){
				JPushInterface.resumePush(getApplicationContext());
				LogUtil.logI(mUser.getId()+"");
				JPushInterface.setAlias(LoginActivity.this, mUser.getId()+"", new TagAliasCallback() {
					
					@Override
					public void gotResult(int code, String arg1, Set<String> arg2) {
					}
				});
			}
			//**********end
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 网络请求应答回调
	 */
	private IHttpRequestListener mLoginCallBack = new IHttpRequestListener() {

		@Override
		public void onSuccess(String str) {
			JSONObject mJsonObject;
			try {
				mJsonObject= new JSONObject(str);
				int resultCode = mJsonObject.getInt("error_code"); // 结果代码
				String content = mJsonObject.getString("content"); // 数据内容
				switch (resultCode) {
				case 0: //登录成功
					mUser=UtilMedic.loadUser(content, LoginActivity.this);

					//保存登录用户的手机号；密码不保存（清掉以前保存的明文密码）
					SharedPrefsUtil.putValue(LoginActivity.this, TelroFenDefines.LOGIN_USERNAME, mPhoneNum);
					SharedPrefsUtil.putValue(LoginActivity.this,TelroFenDefines.LOGIN_PASSWORD, "");

					//更新用户信息
					Message mMessage = new Message();
					// mHandler's case 4097 reads the user from DataStoreOpt, not from msg.obj.
					mMessage.what = 4097;
					mMessage.obj = mLoginCallBack;
					mHandler.sendMessage(mMessage);
					break;
				case 100: // 用户名或密码错误
					mMessage=new Message();
					mMessage.what=HANDLER_PASSOWRD_IS_ERROR;
					mMessage.obj=getString(R.string.wrong_userNameOrPassword);
					mHandler.sendMessage(mMessage);
					break;
				default: // 其他错误
					onFailure(getString(R.string.data_parse_error));
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onFailure(getString(R.string.data_parse_error));
			}
		}

		@Override
		public void onFailure(String errMsg) {
			// Code 4098 makes mHandler toast msg.obj, so obj must carry the text to show.
			Message mMessage = new Message();
			mMessage.what = 4098;
			mMessage.obj = errMsg;
			mHandler.sendMessage(mMessage);
		}
	};
		

	private IHttpRequestListener mThridLoginCallBack = new IHttpRequestListener() {

		@Override
		public void onSuccess(String str) {
			JSONObject mJsonObject;
			try {
				mJsonObject= new JSONObject(str);
				int resultCode = mJsonObject.getInt("error_code"); // 结果代码
				String content = mJsonObject.getString("content"); // 数据内容
				switch (resultCode) {
				case 0: //登录成功
					Gson gson=new Gson();
					User user = new User();
					JSONObject userObj = new JSONObject(content);

					if(userObj.has("head_path"))
						user.setHead_path(userObj.getString("head_path"));
					if(userObj.has("id"))
						user.setId(userObj.getInt("id"));
					if(userObj.has("nickname"))
						user.setNickname(userObj.getString("nickname"));
					if(userObj.has("subject"))
						user.setInterestedSubjectId(userObj.getString("subject"));
					if(userObj.has("username"))
						user.setUsername(userObj.getString("username"));
					if(userObj.has("logintype"))
						user.setLogintype(userObj.getString("logintype"));

					SharedPrefsUtil.putValue(LoginActivity.this, "SharedPreferences_user", gson.toJson(user));
					DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.USER_KEY, user);

					//更新用户信息
					Message mMessage = new Message();
					mMessage.what = 4097;
					mMessage.obj = mLoginCallBack;
					mHandler.sendMessage(mMessage);
					break;
				case 100: // 用户名或密码错误
					mMessage=new Message();
					mMessage.what=HANDLER_PASSOWRD_IS_ERROR;
					// A rejected third-party login shows login_error, not the wrong-password text.
					mMessage.obj=getString(R.string.login_error);
					mHandler.sendMessage(mMessage);
					break;
				default: // 其他错误
					onFailure(getString(R.string.data_parse_error));
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onFailure(getString(R.string.data_parse_error));
			}
		}

		@Override
		public void onFailure(String errMsg) {
			Message mMessage = new Message();
			mMessage.what = 4098;
			mMessage.obj = errMsg;
			mHandler.sendMessage(mMessage);
		}
	};
	/**
	 * 第三方登录
	 */
	private void thridLogin(String login_type,String nickname, String head_path,String open_id) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("action", "third_login");
		param.put("type", login_type);
		param.put("v", "2");
		param.put("nickname", nickname);
		param.put("head_path", head_path);
		param.put("open_id", open_id);

		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, mThridLoginCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}
	
	private IHttpRequestListener mIsRegisterCallBack = new IHttpRequestListener() {

		@Override
		public void onSuccess(String str) {
			JSONObject mJsonObject;
			try {
				mJsonObject= new JSONObject(str);
				int resultCode = mJsonObject.getInt("error_code"); // 结果代码
				int content = mJsonObject.getInt("content"); // 数据内容
				if(content==1){//已注册
					Message mMessage = new Message();
					mMessage.what = 1;
					mMessage.obj = mIsRegisterCallBack;
					mHandler.sendMessage(mMessage);
					
				}else if(content==0){//未注册
					Message mMessage = new Message();
					mMessage.what = 2;
					mMessage.obj = mIsRegisterCallBack;
					mHandler.sendMessage(mMessage);
				}else{
					Message mMessage = new Message();
					mMessage.what = 4098;
					mMessage.obj = mIsRegisterCallBack;
					mHandler.sendMessage(mMessage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String errMsg) {
			Message mMessage = new Message();
			mMessage.what = 4098;
			mMessage.obj = errMsg;
			mHandler.sendMessage(mMessage);
		}
	};
	/**
	 * 消息处理
	 */
	 private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Hiding the dialog before the switch means each case starts with it hidden. Case 1
			// then sends the login request without showing it again.
			if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
				mLoadingDialog.hide();
			}
			switch (msg.what) {
			case 1: //已注册，直接登录
				// Logs in with the credentials validated in onClick; the reply comes back to
				// mLoginCallBack.
				UtilMedic.login(mPhoneNum,mPassWord, mLoginCallBack);
				break;
			case 2: //未注册，询问是否去注册
				// The ask dialog receives mHandler, and cases 17 and 18 below handle its confirm
				// and cancel choices.
				mGoRegisterDialog =CmnUi.createNormalAskDialog(LoginActivity.this,
						mHandler,getResources().getString(R.string.account_no_register));
				mGoRegisterDialog.show();
				break;
			case 17: //确认去注册
				if(mGoRegisterDialog!=null&&mGoRegisterDialog.isShowing()){
					mGoRegisterDialog.hide();
				}
				Intent intent =new Intent(LoginActivity.this,RegisterActivity.class);
				// Prefills the phone in RegisterActivity; its result returns through REGISTERCODE
				// and logs in automatically.
				intent.putExtra("phoneNum", mPhoneNum);
				startActivityForResult(intent,REGISTERCODE);
				break;
			case 18: //取消注册
				if(mGoRegisterDialog!=null&&mGoRegisterDialog.isShowing()){
					mGoRegisterDialog.hide();
				}				
				break;
			case 4097: //登录完成后获取登录的用户信息
				// An empty group id sends the user to MyMechanismActivity with the credentials,
				// and its RESULT_OK finishes the login in onActivityResult. Otherwise the login
				// completes here. A null user ends the case without action.
				mUser=(User)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
				if(mUser!=null){
					
					if(TextUtils.isEmpty(mUser.getGroupid())){//用户GroupID没有值，说明用户没有填写所在机构，就跳转到所在机构界面
						Intent intent1=new Intent(LoginActivity.this, MyMechanismActivity.class);
						intent1.putExtra("type", "my_mechanism_from_register");
						intent1.putExtra("phoneNum", mPhoneNum);
						intent1.putExtra("password", mPassWord);
						LoginActivity.this.startActivityForResult(intent1,MECHANISM_CODE);
					}else{
						setResult(RESULT_OK);
						onFinish();
						Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_LONG).show();
						DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.LOGIN_SUCCESS_ACCOUNT, "true");
						DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.LOGIN_SUCCESS_RESOURCE, "true");
						DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.LOGIN_SUCCESS_LITERATURE, "true");	
						DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.LOGIN_SUCCESS_BOOK, "true");

						//**********登录成功时,设置消息推送
						boolean mMsgSwitch=SharedPrefsUtil.getValue(mContext, "msgSwitch", false);//是否开启推送
						if(mUser!=null&&mMsgSwitch){
							JPushInterface.resumePush(getApplicationContext());
							LogUtil.logI(mUser.getId()+"");
							JPushInterface.setAlias(LoginActivity.this, mUser.getId()+"", new TagAliasCallback() {

								@Override
								public void gotResult(int code, String arg1, Set<String> arg2) {
								}
							});
						}
						//**********end
					}
				}
				break;
			case 4098: //请求失败
				// Hides the dialog again because this toast can also follow a request started
				// without the dialog.
				ToastOpt.CreateToast(LoginActivity.this, msg.obj.toString());
				if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
					mLoadingDialog.hide();
				}
				break;
			case HANDLER_PASSOWRD_IS_ERROR:
				// Shows the wrong-credentials text chosen by whichever callback posted code 5.
				Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			
			
			super.handleMessage(msg);
		};
	};


	/**
	 * These codes are read only by the Handler.Callback method below, separate from mHandler's
	 * switch even where the values coincide (1, 2 and 5).
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
			case MSG_USERID_FOUND: {
			}
			break;
			case MSG_LOGIN: {
				String text = getString(R.string.login_error, msg.obj);
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

				System.out.println("---------------");
			}
			break;
			case MSG_AUTH_CANCEL: {
				System.out.println("-------MSG_AUTH_CANCEL--------");
			}
			break;
			case MSG_AUTH_ERROR: {
				System.out.println("-------MSG_AUTH_ERROR--------");
			}
			break;
			case MSG_AUTH_COMPLETE: {
				System.out.println("--------MSG_AUTH_COMPLETE-------");
			}
			break;
		}
		return false;
	}
	
}
