/*
 * Shows a PDF and lets the user email it. onCreate reads the file path and title from the
 * launching Intent, then hands the path to a PdfFragment placed in content_frame. Tapping the
 * right title icon queries the user's saved mail addresses over HTTP. mQueryMyMail parses the
 * reply into mEmailArrayList and posts message 4097, or 4098 on failure, to mHandler. mHandler
 * then shows a picker popup when addresses exist, or starts sending straight away; a pick in the
 * popup joins the addresses and posts message 7, which also sends.
 */
package com.telrofen.xtmedic.activity.pdf;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.MailInfo;
import com.telrofen.xtmedic.vo.Account.User;
import com.telrofen.xtmedic.widget.ListViewPopupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfReadActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "PdfReadActivity";

	/**
	 * Intent extra keys read in initData; the same literal "filepath" is reused as the fragment
	 * argument key in openPdfWithFragment.
	 */
	public static final String FILE_PATH = "filepath";
	public static final String PDF_TITLE = "title";
	private PdfFragment fragment;
	private String mFilePath = "";
	private String mTitle = "";

	private static Context context;

	private ListViewPopupView mListViewPopupView = null;

	private String emailStr = "";
	private String emailTitle = "";
	private String emailPdf = "";
	/**
	 * Refilled by mQueryMyMail on each successful query and handed to the picker popup, which
	 * reads it when building its list.
	 */
	private List<MailInfo> mEmailArrayList = new ArrayList<MailInfo>();

	/**
	 * Shown before each mail query and dismissed by mHandler on whatever message arrives next.
	 */
	private Dialog mLoadingDialog = null;// 用户加载进度条

	private User mUser; // 获取用户缓存对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_read);
		// The dialog is built first, initData then fills mFilePath, and only after that can
		// openPdfWithFragment pass the path to the fragment.
		initView();
		context = this;
		initData();
		openPdfWithFragment();
	}

	private void initView() {
		mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
	}

	private void initData() {
		// Null when no user is cached; queryMyMail checks this and shows a login toast instead of
		// sending a request.
		mUser = (User) DataStoreOpt.getInstance().getDataStore(
				TelroFenDefines.USER_KEY);

		Intent intent = getIntent();
		// Missing extras leave the field initializers in place, so the title and path are never
		// null here.
		if (intent != null) {
			if(intent.hasExtra(FILE_PATH)){
				mFilePath = intent.getStringExtra(FILE_PATH);
			}
			if(intent.hasExtra(PDF_TITLE)){
				mTitle = intent.getStringExtra(PDF_TITLE);
			}

		}
		updateTitle(mTitle);

		updateLeftImageView(R.drawable.ic_arrow_left);
		updateRightImageView(R.drawable.ic_account_mail);
		((TextView) findViewById(R.id.title_textview_right_word)).setText(R.string.title_mail);
	}

	

	@Override
	public void onRightImageViewClicked(View view) {
		super.onRightImageViewClicked(view);
		// The mail icon starts the address query; the email itself is sent later, from mHandler.
		queryMyMail();
	}

	@Override
	public void onClick(View view) {
	}
	

	/**
	 * Builds a fresh popup on each call over the current address list; the chosen addresses are
	 * stored in emailStr before the send is triggered.
	 */
	private void showEmailList() {
		mListViewPopupView = new ListViewPopupView(PdfReadActivity.this,
				getString(R.string.resource_email_choose), mEmailArrayList,
				new ListViewPopupView.OnclickListener() {

					@Override
					public void onClick(List<MailInfo> mails) {
						// Join the chosen addresses with ';'
						String addresses = "";
						int size = mails.size();
						// Puts ';' between entries but not after the last, so picks a, b and c
						// give "a;b;c" and a single pick gives "a".
						for (int i = 0; i < size; i++) {
							if (i != mails.size() - 1) {
								addresses = addresses + mails.get(i).getEmailAddress()
										+ ";";
							} else {
								addresses = addresses + mails.get(i).getEmailAddress();
							}
						}

						emailStr = addresses;
						// Routes the send back through mHandler (case 7) rather than calling
						// sendEmail directly from the popup callback.
						mHandler.sendEmptyMessage(7);
					}
				});
		mListViewPopupView.show();

	}

	private List<MailInfo> mListMail = new ArrayList<MailInfo>();

	private void queryMyMail() {
		if (mUser == null) {
			ToastOpt.CreateToast(PdfReadActivity.this,
					getString(R.string.toast_login));
		} else {
			// Guards against calling show on a dialog that is already visible when the icon is
			// tapped repeatedly.
			if (null != mLoadingDialog && (!mLoadingDialog.isShowing())) {
				mLoadingDialog.show();
			}

			HashMap<String, String> param = new HashMap<String, String>();
			param.put("action", "query_UserMailList");
			param.put("v", "2");
			param.put("userid", mUser.getId() + "");

			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
					TelroFenDefines.HttpUrl_EBook, param, mQueryMyMail);

			// The request is queued on the shared request thread; its outcome comes back through
			// mQueryMyMail, which passes results to mHandler instead of touching the UI itself.
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}

	/**
	 * A Handler built with no Looper binds to the thread that constructs it, here the thread
	 * creating the activity, so its cases run on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, including 7, ends the loading dialog first.
			if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case 4097:
				if (mEmailArrayList != null && mEmailArrayList.size() > 0) {
					showEmailList();
				} else {
					CmnObjectFuncs.sendEmail(PdfReadActivity.this, emailStr,
							emailTitle, emailPdf, mFilePath);
				}
				break;
			case 4098:
				ToastOpt.CreateToast(PdfReadActivity.this, msg.obj.toString());
				break;
			case 7:
				CmnObjectFuncs.sendEmail(PdfReadActivity.this, emailStr,
						emailTitle, emailPdf, mFilePath);
				break;
			}
		}
	};
	
	private IHttpRequestListener mQueryMyMail = new IHttpRequestListener() {

		@Override
		public void onSuccess(String responseInfo) {
			try {
				JSONObject jsonObject = new JSONObject(responseInfo);
				// The value is discarded, but a missing or non-integer error_code throws
				// JSONException and so becomes a failure.
				jsonObject.getInt("error_code");
				String contentstr = jsonObject.getString("content");
				// The content field holds a JSON array encoded as a string, so it is parsed a
				// second time.
				JSONArray arrays = new JSONArray(contentstr);
				if (arrays != null) {
					mListMail.clear();
					// Cleared before refilling so that repeated queries do not append duplicate
					// addresses.
					mEmailArrayList.clear();
					for (int i = 0; i < arrays.length(); i++) {
						JSONObject mailJson = arrays.optJSONObject(i);
						MailInfo mail = new MailInfo();
						// A missing key leaves that MailInfo field unset rather than failing the
						// whole parse.
						if (mailJson.has("email")) {
							mail.setEmailAddress(mailJson.optString("email"));
						}
						if (mailJson.has("username")) {
							mail.setUsername(mailJson.optString("username"));
						}
						mEmailArrayList.add(mail);
					}
				}
				

				Message message = new Message();
				message.what = 4097;
				message.obj = mQueryMyMail;
				mHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error takes the same path as a network failure: message 4098 and a
				// toast.
				onFailure(getString(R.string.data_parse_error));
			}
			
		}

		@Override
		public void onFailure(String msg) {
			Message message = new Message();
			message.what = 4098;
			message.obj = msg;
			mHandler.sendMessage(message);
		}
	};
	
	@Override
	public void onLeftImageViewClicked(View view) {
		super.onLeftImageViewClicked(view);
		 finish();
	}
	/**
	 * The fragment gets the path through its arguments Bundle; replace swaps out any fragment
	 * already in content_frame.
	 */
	public void openPdfWithFragment() {
		FragmentManager fragmentManager;

		fragment = new PdfFragment();

		Bundle args = new Bundle();
		args.putString("filepath", mFilePath);
		fragment.setArguments(args);
		fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment)
				.commit();

	}

	

	

}
