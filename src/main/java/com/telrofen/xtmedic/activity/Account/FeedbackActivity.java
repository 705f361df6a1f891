/*
 * Lets the user send free-text feedback and a reply email address to the server, and closes the
 * screen once the server accepts it. The send button in the title bar reads both fields.
 * sendOption validates them and queues a request on the shared HttpRequestThread.
 * mSendOptionCallback turns the JSON reply into a Message for mHandler, which dismisses the
 * progress dialog and shows a toast. Code 4097 means success and finishes the activity; 4098
 * carries a failure text and leaves the screen open.
 */
package com.telrofen.xtmedic.activity.Account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.gallabex.cmnobject.bll.func.StringUtil;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
	private EditText mEdMail;
	private EditText mEtOption;
	private Dialog mLoaddingDialog;
	/**
	 * This handler is created while the activity is constructed on the main thread, so the
	 * no-argument Handler binds to the main looper and the callback's Messages are handled on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Any message ends the pending request, so the dialog is dismissed before the code is
			// examined, even for unknown codes.
			if (mLoaddingDialog != null){
				mLoaddingDialog.dismiss();
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case 4097:
				ToastOpt.CreateToast(FeedbackActivity.this,
						msg.obj.toString());
				FeedbackActivity.this.finish();
				break;
			case 4098:
				ToastOpt.CreateToast(FeedbackActivity.this,
						msg.obj.toString());
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_feedback);

		initView();
	}

	private void initView() {
		updateTitle(getString(R.string.about_feedback));
		updateLeftImageView(R.drawable.ic_arrow_left);
		updateRightTextView(getString(R.string.feedback_send));
		mEtOption = (EditText) findViewById(R.id.feedback_et_option);
		mEdMail = (EditText) findViewById(R.id.feedback_et_mail);
		mLoaddingDialog = CmnUi.createCanelableProgressDialog(this);
	}

	public void onLeftImageViewClicked(View view) {
		super.onLeftImageViewClicked(view);
		// Hides the soft keyboard through the feedback field's window token, so the keyboard is
		// closed along with the screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(mEtOption.getWindowToken(),0);
		finish();
	}

	public void onRightTextViewClicked(View view) {
		super.onRightTextViewClicked(view);
		String str_option = mEtOption.getText().toString();
		String str_mail = mEdMail.getText().toString();
		sendOption(str_option, str_mail);
	}

	private void sendOption(String option, String mail) {
		// The checks run in order (feedback text, then email present, then email format) and stop
		// at the first failure, each with its own toast and no request. For example, empty
		// feedback with a valid email shows only option_isnull.
		if (TextUtils.isEmpty(option)) {
			ToastOpt
					.CreateToast(this, getString(R.string.option_isnull));
			return;
		}
		if (TextUtils.isEmpty(mail)) {
			ToastOpt
					.CreateToast(this, getString(R.string.mail_isnull));
			return;
		}
		if (!StringUtil.isEmail(mail)) {
			ToastOpt
					.CreateToast(this, getString(R.string.mail_isWrong));
			return;
		}
		// The guard only avoids re-showing a visible dialog; a second tap while a request is
		// pending still queues another request.
		if (mLoaddingDialog != null && !mLoaddingDialog.isShowing()) {
			mLoaddingDialog.show();
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("action", "get_account");
		param.put("feed_back_content", option);
		param.put("email_address", mail);

		// The server reply is delivered later to mSendOptionCallback, not handled here.
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
				TelroFenDefines.HttpUrl_EBook, param, mSendOptionCallback);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	private void initData() {

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private IHttpRequestListener mSendOptionCallback = new IHttpRequestListener() {
		public void onSuccess(String value) {
			try {
				JSONObject jsonObject = new JSONObject(value);
				// A reply without error_code posts no message, so the dialog stays up. error_code
				// 0 is success, and any other value is reported with the generic data_parse_error
				// text.
				if (jsonObject.has("error_code")) {
					int errorCode = jsonObject.getInt("error_code");
					if (errorCode == 0) {
						Message message = new Message();
						message.what = 4097;
						message.obj = FeedbackActivity.this.getString(R.string.option_send_success);
						mHandler.sendMessage(message);
					} else {
						onFailure(FeedbackActivity.this.getString(R.string.data_parse_error));
					}
				}

			} catch (Exception e) {
				// Malformed JSON or a non-integer error_code ends here and is reported the same
				// way as a rejected reply.
				e.printStackTrace();
				onFailure(FeedbackActivity.this.getString(R.string.data_parse_error));
			}
		}

		@Override
		public void onFailure(String value) {

			// Posts 4098 with the given text, so network failures and rejected replies both reach
			// the handler as a toast without closing the screen.
			Message message = new Message();
			message.what = 4098;
			message.obj = value;
			mHandler.sendMessage(message);

		}
	};

}
