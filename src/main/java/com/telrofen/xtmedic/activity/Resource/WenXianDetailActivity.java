/*
 * Shows the detail page for one literature item that an earlier screen left in the shared data
 * store, and lets the user download its PDF, open it, add or remove it from a shelf, or share it.
 * onCreate reads the stored item and the logged-in user, then queues three HTTP requests: full
 * detail, shelf status and download link. Each request listener and the download listener reports
 * back through mHandler, the download one by way of a local broadcast. mHandler tells the replies
 * apart by comparing msg.obj with the listener instances, then updates the views. The file URL,
 * local path, size and PDF flag set by the download-link reply decide the download button's text,
 * and onClick in turn reads that text to choose its action.
 */
package com.telrofen.xtmedic.activity.Resource;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.FileOpt;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.ProgressDialog;
import com.gallabex.cmnobject.ui.RotateTextView;
import com.mob.sharesdk.ShareDialog;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Util.UtilMedic;
import com.telrofen.xtmedic.base.AppDefines;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;
import com.telrofen.xtmedic.vo.Resource.WenXianResourceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shared fields are written by the request listeners and read in mHandler and onClick, so the
 * download button's text also serves as the page's download state.
 */
public class WenXianDetailActivity extends BaseActivity implements View.OnClickListener {
	private ScrollView mScrollView = null;
	private TextView mAbsLabelTV = null;
	private View mAbsLineView = null;


	private User mUser = null;
	private String mUserId = "";

	private TextView mTitleTV = null;
	private TextView mAuthorTV = null;
	private TextView mSourceTV = null;
	private TextView mKeyWordsTV = null;

	private ImageButton mBackIBtn = null;
	private ImageButton mBookShelfIBtn = null;
	private ImageButton mShareIBtn = null;
	private TextView mTitleBarTV = null;
	private Button mDownloadBtn = null;
	private LinearLayout mDownloadLoadingLL = null;
	private TextView mAbsTV = null;
	private RotateTextView mLabelTV = null;

	private LinearLayout mRecordlayout = null;
	private TextView mRecord1TV = null;
	private TextView mRecord2TV = null;
	private TextView mRecord3TV = null;
	private TextView mRecord4TV = null;

	/**
	 * Summary item read from the data store in initData. Its id and url drive the detail and
	 * download-link requests.
	 */
	private WenXianResourceInfo mWenXianResourceInfo = null;
	/**
	 * Filled from the detail reply. It starts as an empty instance, so it is non-null before that
	 * reply arrives, for example when the shelf button is pressed early.
	 */
	private WenXianResourceInfo mWenXianDetailInfo = new WenXianResourceInfo();
	/**
	 * Local cache path, set by the download-link reply only when a PDF link is found. A non-PDF
	 * link sets it back to "".
	 */
	private String mFilePath = "";
	private String mFileUrl = "";
	private long mFileSize = 0;
	/**
	 * Set to true whenever the local file is found by updateDownloadBtn or updateDownloadBtntxt.
	 */
	private boolean bDownloaded = false;
	private boolean bDownloadAvailable = false;

	private boolean bCollected = false;
	private boolean bPdf = false;
	private ArrayList<String> mCollectedWenXianArrayList = new ArrayList<String>();
	private Dialog mLoadingDialog = null;
	private Dialog mDownLoadAskDialog = null;
	private Dialog mDownLoadDialog = null;
	private Dialog mOpenDialog = null;


	private ProgressDialog mProgressDialog = null;
	private ProgressBar mPdfProgressBar = null;

	private LinearLayout mPdfLinearLayout = null;

	/**
	 * Static and public, so other classes can read it. It holds the URL of the last download this
	 * screen queued.
	 */
	public static String CurrentUrl = "";

	/**
	 * Every UI update happens here. Messages with what 4097 carry the successful listener as obj,
	 * and 4098 carries an error text. The 4099, 4100 and 4101 messages come from
	 * mBroadcastReceiver, and 17 is handled for the two ask dialogs.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
				case 4097: {
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.hide();
					}
					// Replies are routed by identity against the listener fields, so each listener
					// must keep putting itself in msg.obj.
					if (msg.obj == mWenXianDetailCallBack) {
						updateWenXianInfos();
					} else if (msg.obj == mGetPdfDownloadCallBack) {
						mPdfLinearLayout.setVisibility(View.VISIBLE);
						mDownloadLoadingLL.setVisibility(View.GONE);
						updateDownloadBtn();
						// The item, now with its link fetched, is written back to the same data
						// store key it was read from in initData.
						DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_WenXian", "Object");
						DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_WenXian", mWenXianResourceInfo);
					}
					else if (msg.obj == mExistShelfCallBack) {
						mBookShelfIBtn.setImageResource(bCollected ? R.drawable.selections_book_bookshelf_selected : R.drawable.selections_book_bookshelf_unselected);
					} else if (msg.obj == mSetShelfCallBack) {
						// The flip happens only after the server accepted the change, so
						// bCollected always matches the last confirmed request. addOrDelShelf sent
						// the value from before this flip.
						bCollected = !bCollected;
						if (bCollected) {
							collectWenXian();
						} else {
							unCollectWenXian();
						}
					}
					break;
				}
				// Any failure reply, including one from the detail request, reveals the download
				// panel so the page never stays on the loading view.
				case 4098: {
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.hide();
					}
					mPdfLinearLayout.setVisibility(View.VISIBLE);
					mDownloadLoadingLL.setVisibility(View.GONE);
					updateDownloadBtn();
					break;
				}
				// Broadcasts from other downloaders arrive with a null obj and are ignored here.
				case 4101: {
					if (msg.obj == mPdfDownLoadCallback) {
						Bundle bundle = msg.getData();
						String url = bundle.getString("url");
						int progress = bundle.getInt("progress");
						int currentSize = bundle.getInt("current");
						int totalSize = bundle.getInt("total");
						String progressText = "";

						// A progress report for another URL means this file is still queued. For
						// example, with mFileSize 1048576 the dialog shows 0 and the waiting text
						// followed by "0/" and the formatted 1048576.
						if (url.equals(mFileUrl)) {
							progressText = FileOpt.formetFileSize(currentSize) + "/" + FileOpt.formetFileSize(totalSize);
							mDownloadBtn.setText(getResources().getString(R.string.resource_file_downloading));
						} else {
							progress = 0;
							progressText = getResources().getString(R.string.resource_file_waiting) + FileOpt.formetFileSize(0) + "/" + FileOpt.formetFileSize(mFileSize);
						}
						mProgressDialog.updateProgress(progress, progressText);

					}
					break;
				}
				case 4099: {
					if (mDownLoadDialog != null && mDownLoadDialog.isShowing()) {
						mDownLoadDialog.hide();
					}
					// The progress dialog is hidden for any PDF success, but the button refresh
					// and the open prompt apply only when the URL is this page's file.
					if (msg.obj == mPdfDownLoadCallback) {
						String url = msg.getData().getString("url");
						if (url.equals(mFileUrl)) {
							String askText = mWenXianResourceInfo.getTitle() + getResources().getString(R.string.resource_download_success);
							updateDownloadBtn();

							// The open dialog's confirmation comes back as a what 17 message whose
							// obj is mOpenDialog, and that message leads to openPdf.
							mOpenDialog = CmnUi.createNormalAskDialog(WenXianDetailActivity.this, mHandler, askText);
							if (mOpenDialog != null && !mOpenDialog.isShowing()) {
								mOpenDialog.show();
							}
						}
						mProgressDialog.hide();
					}
					break;
				}
				case 4100: {
					if (mDownLoadDialog != null && mDownLoadDialog.isShowing()) {
						mDownLoadDialog.hide();
					}
					if (msg.obj == mPdfDownLoadCallback && msg.getData().getString("url").equals(mFileUrl)) {
						// 恢复为可重新下载（失败提示由HomeActivity给出）
						mPdfProgressBar.setVisibility(View.GONE);
						mDownloadBtn.setText(getResources().getString(R.string.resource_search_download_total));
						mProgressDialog.hide();
					}
					break;
				}
				// Case 17 is matched by comparing msg.obj against the two ask dialogs created with
				// this handler.
				case  17:{
					if(msg.obj ==  mDownLoadAskDialog){
						String progressText = getResources().getString(R.string.resource_file_waiting) + FileOpt.formetFileSize(0) + "/" + FileOpt.formetFileSize(mFileSize);
						mProgressDialog.updateProgress(0,progressText);
						mProgressDialog.show(17);
						// Progress reporting is enabled so that mPdfDownLoadCallback.onProgress
						// feeds the 4101 case.
						HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(mFileUrl, mFilePath, mPdfDownLoadCallback);
						httpDownLoadInfo.setProgressed(true);
						HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
						// Run after queueing, so the path now counts as queued or downloading and
						// the button shows the matching text.
						updateDownloadBtn();

						//自动加入书架
						if(!bCollected && !TextUtils.isEmpty(mUserId)) {
							addOrDelShelf();
						}

						//记录当前下载的url
						CurrentUrl = mFileUrl;

						if (mDownLoadAskDialog != null && mDownLoadAskDialog.isShowing()) {
							mDownLoadAskDialog.hide();
						}
					}else if(msg.obj == mOpenDialog){
						openPdf();
						if (mOpenDialog != null && mOpenDialog.isShowing()) {
							mOpenDialog.hide();
						}
					}
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Turns download broadcasts into handler messages. obj is set to mPdfDownLoadCallback only
	 * when the "name" extra is "Pdf". For a state not listed, the message still goes out with what
	 * 0, and mHandler ignores it.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("BroadCast_DownLoad")) {
				Message msg = new Message();

				String state = intent.getStringExtra("state");

				if (state.equals("BroadCast_DownLoad_Progress")) {
					msg.what = 4101;

					// The getStringExtra calls on state and name need both extras to be present,
					// as mPdfDownLoadCallback always adds them.
					if (intent.getStringExtra("name").equals("Pdf"))
						msg.obj = mPdfDownLoadCallback;

					Bundle bundle = new Bundle();
					bundle.putString("url", intent.getStringExtra("url"));
					bundle.putInt("progress", intent.getIntExtra("progress", 0));
					bundle.putInt("current", intent.getIntExtra("current", 0));
					bundle.putInt("total", intent.getIntExtra("total", 0));
					msg.setData(bundle);
				} else if (state.equals("BroadCast_DownLoad_Success")) {
					msg.what = 4099;

					if (intent.getStringExtra("name").equals("Pdf"))
						msg.obj = mPdfDownLoadCallback;

					Bundle bundle = new Bundle();
					bundle.putString("url", intent.getStringExtra("url"));
					msg.setData(bundle);
				} else if (state.equals("BroadCast_DownLoad_Failure")) {
					msg.what = 4100;

					if (intent.getStringExtra("name").equals("Pdf"))
						msg.obj = mPdfDownLoadCallback;

					Bundle bundle = new Bundle();
					bundle.putString("url", intent.getStringExtra("url"));
					msg.setData(bundle);
				}
				mHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Parses the detail reply. Only the first entry of the "content" array is used, and its own
	 * "content" field is a JSON string decoded with Gson.
	 */
	private IHttpRequestListener mWenXianDetailCallBack = new IHttpRequestListener() {

		@Override
		public void onSuccess(String data) {
			try {
				JSONObject jsonObject = new JSONObject(data);

				if (jsonObject.has("error_code")) {
					String errorCode = jsonObject.optString("error_code");
					if (errorCode.equals("0")) {
						if (jsonObject.has("content")) {
							JSONArray array = jsonObject.optJSONArray("content");
							if (array != null) {
								if (array.length() > 0) {
									JSONObject objectTemp = array.getJSONObject(0);
									if (objectTemp.has("content")) {
										Gson gson = new Gson();
										mWenXianDetailInfo = gson.fromJson(objectTemp.optString("content"), WenXianResourceInfo.class);
									}
								}
							}
						}
					}
				}

				// The 4097 message is posted even when error_code is not "0" or the array is
				// empty. In that case updateWenXianInfos shows the unchanged mWenXianDetailInfo.
				Message msg = new Message();
				msg.what = 4097;
				msg.obj = mWenXianDetailCallBack;
				mHandler.sendMessage(msg);

			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error is reported as a failure with a generic message, so the handler
				// still dismisses the loading dialog.
				onFailure(getResources().getString(R.string.data_parse_err));
			}
		}

		@Override
		public void onFailure(String errorMsg) {
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = errorMsg;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Picks the download link. Entries are scanned in order and the first URL ending in ".pdf"
	 * wins, which sets the path, the size and bPdf.
	 */
	private IHttpRequestListener mGetPdfDownloadCallBack = new IHttpRequestListener() {

		@Override
		public void onSuccess(String data) {
			try {
				JSONObject jsonObject = new JSONObject(data);

				if (jsonObject.has("error_code")) {
					String errorCode = jsonObject.optString("error_code");
					if (errorCode.equals("0")) {

						JSONArray contentArray = jsonObject.getJSONArray("content");

						// Example: content [{url:"a.htm"}, {url:"b.pdf", file_size:"2048"}] first
						// stores "a.htm" with bPdf false. It then stores "b.pdf" with bPdf true
						// and mFileSize 2048, and stops. With no PDF, mFileUrl keeps the last
						// entry's URL, so the button offers to visit it.
						for (int i = 0; i < contentArray.length(); i++) {
							JSONObject obj = (JSONObject) contentArray.get(i);//对JsonArray遍历
							mFileUrl = obj.getString("url");
							if (!TextUtils.isEmpty(mFileUrl) && mFileUrl.endsWith(".pdf")) {
								bPdf = true;
								// The title becomes the file name, so two items with the same
								// title share one cache file.
								mFilePath = TelroFenDefines.Const_Cache_Dir + toFileName(mWenXianResourceInfo.getTitle()) + ".pdf";
								String sizeTxt = obj.getString("file_size");
								if (!TextUtils.isEmpty(sizeTxt)) {
									// An empty file_size is stored as 0, which downloadDialog
									// shows as an unknown size.
									mFileSize = Long.parseLong(sizeTxt);
								} else {
									mFileSize = 0;
								}
								break;// 取第一个PDF链接
							} else {
								bPdf = false;
								mFilePath = "";
							}
						}
						if (!bPdf) {
							bDownloadAvailable = false;

						} else {
							bDownloadAvailable = true;
						}
					} else {
						bDownloadAvailable = false;
					}
				} else {
					bDownloadAvailable = false;
				}

				Message msg = new Message();
				msg.what = 4097;
				msg.obj = mGetPdfDownloadCallBack;
				mHandler.sendMessage(msg);

			} catch (JSONException e) {
				e.printStackTrace();
				onFailure(getResources().getString(R.string.data_parse_err));
			}
		}

		@Override
		public void onFailure(String errorMsg) {
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = errorMsg;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Reads whether the item is on the shelf. A content value of "0" or "1" sets bCollected, and
	 * any other value leaves it unchanged. No message is posted unless error_code is "0".
	 */
	private IHttpRequestListener mExistShelfCallBack = new IHttpRequestListener() {

		@Override
		public void onSuccess(String data) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.has("error_code")) {
					String errorCode = jsonObject.optString("error_code");
					if (errorCode.equals("0")) {
						if (jsonObject.has("content")) {
							String resultTemp = jsonObject.optString("content");

							if("0".equals(resultTemp))
								bCollected = false;
							else if("1".equals(resultTemp))
								bCollected = true;
						}

						Message msg = new Message();
						msg.what = 4097;
						msg.obj = mExistShelfCallBack;
						mHandler.sendMessage(msg);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				onFailure(getResources().getString(R.string.data_parse_err));
			}
		}

		@Override
		public void onFailure(String errorMsg) {
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = errorMsg;
			mHandler.sendMessage(msg);
		}
	};


	/**
	 * The handler toggles bCollected only after a reply with error_code "0". Any other reply is
	 * sent to onFailure with the server's "msg" text.
	 */
	private IHttpRequestListener mSetShelfCallBack = new IHttpRequestListener() {

		@Override
		public void onSuccess(String data) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.has("error_code") && jsonObject.optString("error_code").equals("0")) {
					Message msg = new Message();
					msg.what = 4097;
					msg.obj = mSetShelfCallBack;
					mHandler.sendMessage(msg);
				} else {
					onFailure(jsonObject.optString("msg"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				onFailure(getResources().getString(R.string.data_parse_err));
			}
		}

		@Override
		public void onFailure(String errorMsg) {
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = errorMsg;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Does not touch views. Each event is re-sent as a local "BroadCast_DownLoad" broadcast tagged
	 * "Pdf", and mBroadcastReceiver turns it into a handler message.
	 */
	private IHttpDownLoadListener mPdfDownLoadCallback = new IHttpDownLoadListener() {
		@Override
		public void onSuccess(String url, String filePath) {
			Intent intent = new Intent("BroadCast_DownLoad");
			intent.putExtra("state", "BroadCast_DownLoad_Success");
			intent.putExtra("name", "Pdf");
			intent.putExtra("url", url);
			intent.putExtra("filePath", filePath);
			LocalBroadcastManager.getInstance(WenXianDetailActivity.this).sendBroadcast(intent);
		}

		@Override
		public void onFailure(String url, String errorCode) {
			Intent intent = new Intent("BroadCast_DownLoad");
			intent.putExtra("state", "BroadCast_DownLoad_Failure");
			intent.putExtra("name", "Pdf");
			intent.putExtra("url", url);
			// The failure event has no file path argument, so the path of the current page is sent
			// instead.
			intent.putExtra("filePath", mFilePath);
			LocalBroadcastManager.getInstance(WenXianDetailActivity.this).sendBroadcast(intent);
		}

		@Override
		public void onProgress(String url, int progress, int currentSize, int totalSize) {
			Intent intent = new Intent("BroadCast_DownLoad");
			intent.putExtra("state", "BroadCast_DownLoad_Progress");
			intent.putExtra("name", "Pdf");
			intent.putExtra("url", url);
			intent.putExtra("progress", progress);
			intent.putExtra("current", currentSize);
			intent.putExtra("total", totalSize);
			LocalBroadcastManager.getInstance(WenXianDetailActivity.this).sendBroadcast(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_wenxian_detail);

		// The order matters. initData must load the item and user before the queries read them,
		// and initView must bind the views and register the receiver before any reply can reach
		// the handler.
		initData();
		initView();
		queryWenXianDetail();
		queryBookIsExistShelf();
		getPdfDownload();
	}

	private void initData() {
		// The item is expected under this key. queryWenXianDetail and getPdfDownload read it
		// without a null check.
		mWenXianResourceInfo = (WenXianResourceInfo) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_WenXian");
		mUser = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
		// mUserId stays "" when nobody is logged in, and the shelf methods test for that.
		if (mUser != null)
			mUserId = "" + mUser.getId();
	}

	private void initView() {
		mBackIBtn = (ImageButton) findViewById(R.id.activity_resource_wenxian_detail_imgbtn_back);

		mTitleBarTV = (TextView) findViewById(R.id.activity_resource_wenxian_detail_textview_titleBar);
		mTitleBarTV.setText(getResources().getString(R.string.resource_search_wenxian));
		mBookShelfIBtn = (ImageButton) findViewById(R.id.activity_resource_wenxian_detail_imgbtn_bookshelf);
		mShareIBtn = (ImageButton) findViewById(R.id.activity_resource_wenxian_detail_imgbtn_share);
		mScrollView = (ScrollView) findViewById(R.id.activity_resource_wenxian_content);
		// Hidden until the detail reply fills it in updateWenXianInfos.
		mScrollView.setVisibility(View.GONE);
		mAbsLabelTV = (TextView) findViewById(R.id.activit_resource_wenxian_detail_textview_abs_label);
		mAbsLineView = findViewById(R.id.activit_resource_wenxian_detail_textview_abs_line);
		mTitleTV = (TextView) findViewById(R.id.activity_resource_wenxian_detail_textview_title);
		mAuthorTV = (TextView) findViewById(R.id.activity_resource_wenxian_detail_textview_author);
		mSourceTV = (TextView) findViewById(R.id.activity_resource_wenxian_detail_textview_source);
		mKeyWordsTV = (TextView) findViewById(R.id.activity_resource_wenxian_detail_textview_keywords);
		mAbsTV = (TextView) findViewById(R.id.activity_resource_wenxian_detail_textview_abs);
		mLabelTV = (RotateTextView) findViewById(R.id.activity_resource_wenxian_detail_textview_label);

		mRecordlayout = (LinearLayout) findViewById(R.id.activity_resource_wenxian_detail_layout_record);
		mRecord1TV = (TextView) findViewById(R.id.activity_resource_wenxian_detail_textview_record1);
		mRecord2TV = (TextView) findViewById(R.id.activity_resource_wenxian_detail_textview_record2);
		mRecord3TV = (TextView) findViewById(R.id.activity_resource_wenxian_detail_textview_record3);
		mRecord4TV = (TextView) findViewById(R.id.activity_resource_wenxian_detail_textview_record4);

		mDownloadBtn = (Button) findViewById(R.id.activity_resource_wenxian_detail_btn_download);
		mDownloadLoadingLL = (LinearLayout) findViewById(R.id.activity_resource_wenxian_detail_linearlayout_loading);

		mPdfLinearLayout = (LinearLayout) findViewById(R.id.activity_resource_wenxian_detail_layout_pdf);
		mPdfProgressBar = (ProgressBar) findViewById(R.id.activity_resource_wenxian_detail_progressbar_pdf);

		// The loading view shows until the download-link reply or any failure swaps it for the PDF
		// panel.
		mDownloadLoadingLL.setVisibility(View.VISIBLE);
		mPdfLinearLayout.setVisibility(View.GONE);

		mLoadingDialog = CmnUi.createCanelableProgressDialog(WenXianDetailActivity.this);
		mDownLoadDialog = CmnUi.createUnCanelableProgressDialog(WenXianDetailActivity.this);
		mProgressDialog = new ProgressDialog(this);

		mDownloadBtn.setOnClickListener(this);
		mPdfLinearLayout.setOnClickListener(this);
		mBackIBtn.setOnClickListener(this);
		mBookShelfIBtn.setOnClickListener(this);
		mShareIBtn.setOnClickListener(this);

		IntentFilter intentFilter = new IntentFilter("BroadCast_DownLoad");
		// Paired with the unregister call in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * Renders mWenXianDetailInfo. It trims the abstract, maps the source type to a corner label,
	 * lists up to four record sources, and hides the abstract header when there is no abstract.
	 */
	private void updateWenXianInfos(){

		mScrollView.setVisibility(View.VISIBLE);

		mTitleTV.setText(mWenXianDetailInfo.getTitle());
		mAuthorTV.setText(getResources().getString(R.string.resource_detail_author) + mWenXianDetailInfo.getAuthor());
		mSourceTV.setText(getResources().getString(R.string.resource_detail_qi) + mWenXianDetailInfo.getQk_ch() + "(" + mWenXianDetailInfo.getYears() + "年" + mWenXianDetailInfo.getQi() + "期" + ")");
		mKeyWordsTV.setText(getResources().getString(R.string.resource_detail_keywords) + mWenXianDetailInfo.getKeywords_cn());

		String absTxt = mWenXianDetailInfo.getAbs_cn();
		// Only the text before the first CRLF is shown. "Intro\r\nDetails" becomes "Intro".
		if(!TextUtils.isEmpty(absTxt) && absTxt.contains("\r\n")){
			absTxt = absTxt.substring(0, absTxt.indexOf("\r\n"));
			mAbsTV.setText(absTxt);
		}else{
			mAbsTV.setText(mWenXianDetailInfo.getAbs_cn());
		}

		// Type ids not listed, and "0", give an empty label, which hides the corner label below.
		String typeId = mWenXianDetailInfo.getSource_type();
		String typeTxt = "";
		if ("0".equals(typeId))
			typeTxt = "";
		else if("1".equals(typeId))
			typeTxt = getResources().getString(R.string.resource_wenxian_sourcename_ktxm);
		else if("2".equals(typeId))
			typeTxt = getResources().getString(R.string.resource_wenxian_sourcename_zyjx);
		else if("3".equals(typeId))
			typeTxt = getResources().getString(R.string.resource_wenxian_sourcename_cbzz);
		else if("4".equals(typeId))
			typeTxt = getResources().getString(R.string.resource_wenxian_sourcename_qklw);
		else if("5".equals(typeId))
			typeTxt = getResources().getString(R.string.resource_wenxian_sourcename_sqzl);
		else if("6".equals(typeId))
			typeTxt = getResources().getString(R.string.resource_wenxian_sourcename_hylw);
		else if("7".equals(typeId))
			typeTxt = getResources().getString(R.string.resource_wenxian_sourcename_kjcg);
		else if("8".equals(typeId))
			typeTxt = getResources().getString(R.string.resource_wenxian_sourcename_xwlw);
		else if("193".equals(typeId))
			typeTxt = getResources().getString(R.string.resource_wenxian_sourcename_wwqklw);
		else if("198".equals(typeId))
			typeTxt = getResources().getString(R.string.resource_wenxian_sourcename_gwzl);
		else if("212".equals(typeId))
			typeTxt = getResources().getString(R.string.resource_wenxian_sourcename_sslw);
		else if("213".equals(typeId))
			typeTxt = getResources().getString(R.string.resource_wenxian_sourcename_bslw);
		else if("228".equals(typeId))
			typeTxt = getResources().getString(R.string.resource_wenxian_sourcename_wwhylw);
		else if("229".equals(typeId))
			typeTxt = getResources().getString(R.string.resource_wenxian_sourcename_bg);
		else if("230".equals(typeId))
			typeTxt = getResources().getString(R.string.resource_wenxian_sourcename_bz);
		else
			typeTxt = "";

		String sourceTxt = "";

		// Labels longer than four characters are cut to their first three. A six-character label
		// shows three characters, while a four-character one is shown whole.
		if(typeTxt.length()>4){
			sourceTxt = typeTxt.substring(0,3);
		}else{
			sourceTxt=typeTxt;
		}

		if (!TextUtils.isEmpty(sourceTxt)){
			mLabelTV.setText(sourceTxt);
			mLabelTV.setDegrees(45);
		}
		else {
			findViewById(R.id.activity_resource_wenxian_detail_imageview_label).setVisibility(View.GONE);
			mLabelTV.setVisibility(View.GONE);
		}

		// Spaces and trailing semicolons are removed first. "1; 3;;" becomes "1;3", which splits
		// into two entries and shows two records.
		String fromTemp = mWenXianDetailInfo.getFrom_id().replace(" ", "").replaceAll(";+$", "");
		if (!TextUtils.isEmpty(fromTemp)) {
			mRecordlayout.setVisibility(View.VISIBLE);
			if (fromTemp.contains(";")) {
				String[] fromArray = fromTemp.split(";");
				String recordTemp1 = getStrFromNum(fromArray[0]);
				String recordTemp2 = getStrFromNum(fromArray[1]);
				mRecord1TV.setText(recordTemp1);
				mRecord2TV.setText(recordTemp2);

				mRecord1TV.setVisibility(View.VISIBLE);
				mRecord2TV.setVisibility(View.VISIBLE);

				// Entries after the fourth are ignored.
				if (fromArray.length > 2) {
					String recordTemp3 = getStrFromNum(fromArray[2]);
					mRecord3TV.setText(recordTemp3);
					mRecord3TV.setVisibility(View.VISIBLE);

					if (fromArray.length > 3) {
						String recordTemp4 = getStrFromNum(fromArray[3]);
						mRecord4TV.setText(recordTemp4);
						mRecord4TV.setVisibility(View.VISIBLE);
					} else
						mRecord4TV.setVisibility(View.GONE);
				} else {
					mRecord3TV.setVisibility(View.GONE);
					mRecord4TV.setVisibility(View.GONE);
				}
			} else {
				String record = getStrFromNum(fromTemp);
				// A non-numeric single value maps to "", so the whole record row is hidden.
				if (record.isEmpty())
					mRecordlayout.setVisibility(View.GONE);
				else
					mRecord1TV.setText(getStrFromNum(fromTemp));

				mRecord1TV.setVisibility(View.VISIBLE);
				mRecord2TV.setVisibility(View.GONE);
				mRecord3TV.setVisibility(View.GONE);
				mRecord4TV.setVisibility(View.GONE);
			}
		} else {
			mRecordlayout.setVisibility(View.GONE);
			mRecord1TV.setVisibility(View.GONE);
			mRecord2TV.setVisibility(View.GONE);
			mRecord3TV.setVisibility(View.GONE);
			mRecord4TV.setVisibility(View.GONE);
		}

		if(TextUtils.isEmpty(mAbsTV.getText().toString())){
			mAbsLabelTV.setVisibility(View.GONE);
			mAbsLineView.setVisibility(View.GONE);
		}else{
			mAbsLabelTV.setVisibility(View.VISIBLE);
			mAbsLineView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the button text from the current link state. An empty URL gives the no-file text and a
	 * non-PDF URL gives the visit text. For a PDF it checks, in order: the file is on disk (open),
	 * isDownloadingByFilePath returns 0 (downloading), returns 1 (waiting), otherwise download.
	 */
	private void updateDownloadBtn() {
		mPdfProgressBar.setVisibility(View.GONE);

		if (!mFileUrl.isEmpty()) {
			if (bPdf) {
				File fileTmp = new File(mFilePath);
				if (fileTmp.exists()) {
					bDownloaded = true;
					mDownloadBtn.setText(R.string.resource_search_download_open);
				} else if (HttpDownLoadThread.getInstance().isDownloadingByFilePath(mFilePath) == 0) {
					mDownloadBtn.setText(getResources().getString(R.string.resource_file_downloading));
					mPdfProgressBar.setVisibility(View.VISIBLE);

				} else if (HttpDownLoadThread.getInstance().isDownloadingByFilePath(mFilePath) == 1) {
					mDownloadBtn.setText(getResources().getString(R.string.resource_file_waiting));
					mPdfProgressBar.setVisibility(View.VISIBLE);
				} else
					mDownloadBtn.setText(getResources().getString(R.string.resource_search_download_total));
			} else {
				mDownloadBtn.setText(R.string.resource_search_download_visit);
			}
		} else
			mDownloadBtn.setText(R.string.resource_search_download_no);
	}

	/**
	 * With an empty id no request is sent, so the scroll view stays hidden and only the toast
	 * appears.
	 */
	private void queryWenXianDetail() {
		if(TextUtils.isEmpty(mWenXianResourceInfo.getId()))
			ToastOpt.CreateToast(WenXianDetailActivity.this, getResources().getString(R.string.resource_detail_err));
		else{
			if (mLoadingDialog != null && !mLoadingDialog.isShowing())
				mLoadingDialog.show();

			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("action", "get_discovery_doc_detail");
			hm.put("id", mWenXianResourceInfo.getId());
			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_Zshos, hm, mWenXianDetailCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}

	/**
	 * Without a source URL no request is made. The panel appears at once and, since mFileUrl is
	 * still "", shows the no-file text.
	 */
	private void getPdfDownload() {
		if(TextUtils.isEmpty(mWenXianResourceInfo.getUrl())) {
			bDownloadAvailable = false;
			mPdfLinearLayout.setVisibility(View.VISIBLE);
			mDownloadLoadingLL.setVisibility(View.GONE);
			updateDownloadBtn();
		}else{
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("action", "get_pdf_download");
			hm.put("school_bh", "zshos");
			hm.put("url", mWenXianResourceInfo.getUrl());
			hm.put("type", "1");
			hm.put("db_id", "88");
			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_Zshos, hm, mGetPdfDownloadCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}

	/**
	 * Adds the item's id and the current user id, which may be "", as the request parameters.
	 */
	private void queryBookIsExistShelf(){
		if(!TextUtils.isEmpty(mUserId) || !TextUtils.isEmpty(mWenXianResourceInfo.getId())) {
			HashMap hm = new HashMap<>();
			hm.put("action", "get_is_exist");
			hm.put("user_id", mUserId);
			hm.put("docid", mWenXianResourceInfo.getId());
			hm.put("v", "2");
			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, hm, mExistShelfCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}

	/**
	 * The type parameter carries bCollected before the change: "0" when not on the shelf, "1" when
	 * on it. The detail fields stay empty if the detail reply has not arrived yet.
	 */
	private void addOrDelShelf(){
		if(TextUtils.isEmpty(mUserId)){
			ToastOpt.CreateToast(this,getResources().getString(R.string.toast_shelf_tips));
			UtilMedic.goToLogin(this);
		}else {
			HashMap hm = new HashMap<>();
			hm.put("action", "set_doc_shelf");
			hm.put("user_id", mUserId);
			hm.put("doc_id", mWenXianDetailInfo.getId());
			hm.put("author", mWenXianDetailInfo.getAuthor());
			hm.put("coverurl", "");
			hm.put("title", mWenXianDetailInfo.getTitle());
			hm.put("resourceurl", mFileUrl);
			hm.put("type", bCollected ? "1" : "0");
			hm.put("model","1");
			hm.put("v", "2");
			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, hm, mSetShelfCallBack);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}

	@Override
	public void onClick(View v) {
		// The action follows the current button text, so the texts set in updateDownloadBtn and
		// the 4100 case must match these resource strings exactly.
		if (v == mDownloadBtn || v == mPdfLinearLayout) {
			String btnTxt = mDownloadBtn.getText().toString();

			if (btnTxt.equals(getResources().getString(R.string.resource_search_download_total))) {
				downloadDialog();
			} else if (btnTxt.equals(getResources().getString(R.string.resource_search_download_open))) {
				File file = new File(mFilePath);
				if (file.exists()) {
					UtilMedic.jumpPdf(mFilePath, mWenXianResourceInfo.getTitle(), this);

				} else {
					Toast.makeText(this,getResources().getString(R.string.resource_file_notexit),Toast.LENGTH_SHORT).show();
				}
			}else if (btnTxt.equals(getResources().getString(R.string.resource_search_download_visit))){
				Intent intent = new Intent(this,WebViewActivity.class);
				intent.putExtra("IntentParam_User1", mFileUrl);
				intent.putExtra("IntentParam_User2", getResources().getString(R.string.resource_article_original));
				startActivity(intent);
			}else if(btnTxt.equals(getResources().getString(R.string.resource_file_downloading)) || btnTxt.equals(getResources().getString(R.string.resource_file_waiting))) {
				// While a download is queued or running, tapping reopens the progress dialog
				// instead of starting another.
				mProgressDialog.show(17);
			}
		} else if (v == mBackIBtn) {
			finish();
		} else if (v == mBookShelfIBtn) {
			addOrDelShelf();
		} else if (v == mShareIBtn) {
			shareBook();
		}
	}

	/**
	 * Builds the share text from the detail title and the English journal name, plus the app
	 * download link, and shows the shared share dialog after passing it this activity.
	 */
	private void shareBook(){
		ShareDialog.getInstance().updateContext(this);
		String shareTxt = getString(R.string.share_recommend_document) + ":《" + mWenXianDetailInfo.getTitle() + "》\n" +
				getString(R.string.share_document_periodical) + mWenXianDetailInfo.getQk_en();

		ShareDialog.getInstance().updateData(shareTxt,
				getString(R.string.share_app_download_title) + ":" + AppDefines.App_Download, AppDefines.App_Download, AppDefines.App_Download, "",
				TelroFenDefines.Share_app_img);
		ShareDialog.getInstance().show();
	}

	/**
	 * A logged-out user is sent to login. Otherwise the user is asked to confirm with the size
	 * shown, and the confirmation arrives in mHandler as a what 17 message whose obj is
	 * mDownLoadAskDialog.
	 */
	private void downloadDialog(){
		if(mUser == null)
			UtilMedic.goToLogin(this);
		else {
			if (!mFileUrl.isEmpty()) {
				mDownLoadAskDialog = CmnUi.createNormalAskDialog(WenXianDetailActivity.this, mHandler,
						getResources().getString(R.string.resource_download_size) +
								(mFileSize == 0 ? getResources().getString(R.string.resource_download_size_unknow) : FileOpt.formetFileSize(mFileSize))
								+ "，" + getResources().getString(R.string.resource_download_now));

				if (mDownLoadAskDialog != null && !mDownLoadAskDialog.isShowing()) {
					mDownLoadAskDialog.show();
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.resource_file_notexit), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Called only after the server confirmed the change, to set the shelf icon and the toast.
	 */
	private void collectWenXian() {
		mBookShelfIBtn.setImageResource(R.drawable.selections_book_bookshelf_selected);
		ToastOpt.CreateToast(this, getResources().getString(R.string.resource_add_shelf_success));
	}

	private void unCollectWenXian() {
		mBookShelfIBtn.setImageResource(R.drawable.selections_book_bookshelf_unselected);
		ToastOpt.CreateToast(this, getResources().getString(R.string.resource_remove_shelf_success));
	}

	/**
	 * Sets only the open or download text from whether the file is on disk, without the queue
	 * checks that updateDownloadBtn makes.
	 */
	private void updateDownloadBtntxt() {
		if (fileIsExists()) {
			bDownloaded = true;
			mDownloadBtn.setText(R.string.resource_search_download_open);
		} else
			mDownloadBtn.setText(R.string.resource_search_download_total);
	}

	/**
	 * 打开PDF文件
	 */
	private void openWenXianPdf() {
		// Opens the file through CmnObjectFuncs. Nothing happens when the file is missing.
		File file = new File(mFilePath);
		if (file.exists()) {
			CmnObjectFuncs.openFile(WenXianDetailActivity.this, file);
		}
	}

	/**
	 * Returns false both when the file at mFilePath is missing and when building or checking the
	 * File throws.
	 */
	public boolean fileIsExists() {
		try {
			File f = new File(mFilePath);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Replaces both kinds of slash so the title cannot add folders to the path. "A/B" becomes
	 * "A_B", and a null title gives "null".
	 */
	private static String toFileName(String title) {
		return String.valueOf(title).replace('/', '_').replace('\\', '_');
	}

	/**
	 * Maps a numeric source code to a display name. Codes 4, 10, 11 and 12 and any numeric code
	 * not listed share one label, and an empty or non-numeric input gives "".
	 */
	private String getStrFromNum(String fromNum){
		String srtFrom = "";
		if(!TextUtils.isEmpty(fromNum) && fromNum.matches("[0-9]+")){
			if ("1".equals(fromNum))
				srtFrom = "ISI";
			else if("2".equals(fromNum)){
				srtFrom = "EI";
			}else if("3".equals(fromNum)){
				srtFrom = "PubMed";
			}else if("4".equals(fromNum)|| "10".equals(fromNum) || "11".equals(fromNum)|| "12".equals(fromNum))
				srtFrom = "CNKI";
			else if("5".equals(fromNum)){
				srtFrom = getResources().getString(R.string.resource_wenxian_from_wp);
			}else if("6".equals(fromNum)){
				srtFrom = getResources().getString(R.string.resource_wenxian_from_wf);
			}else if("7".equals(fromNum)){
				srtFrom = "CSCD";
			}else if("8".equals(fromNum)){
				srtFrom = "CSSCI";
			}else if("100".equals(fromNum)){
				srtFrom = mContext.getResources().getString(R.string.resource_wenxian_from_cxdzs);
			}else
				srtFrom = "CNKI";
		}
		return srtFrom;
	}

	/**
	 * Used by the open prompt shown after a download finishes. It opens the file with the item
	 * title, or shows a toast if the file is gone.
	 */
	private void openPdf(){
		File file = new File(mFilePath);
		if (file.exists()) {
			UtilMedic.jumpPdf(mFilePath, mWenXianResourceInfo.getTitle(), this);

		} else {
			Toast.makeText(this,getResources().getString(R.string.resource_file_notexit),Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further broadcasts from reaching mHandler after this screen is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
	}
}
