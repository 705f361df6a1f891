/*
 * Shows the details of one journal article chosen earlier, and lets the user download and open its
 * PDF, visit its link, add it to a shelf or share it. onCreate reads the selected article and the
 * user from DataStoreOpt, then starts the detail request and the shelf-status check. A successful
 * detail response triggers the PDF link lookup, and the result of that lookup sets the download
 * button's text. Every request and download listener posts to mHandler, which finds the source by
 * comparing msg.obj with the listener or dialog instance; download events travel as local
 * broadcasts through mBroadcastReceiver first. The download button's text also serves as its
 * state: onClick picks its action by comparing that text with string resources.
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
import com.mob.sharesdk.ShareDialog;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Util.UtilMedic;
import com.telrofen.xtmedic.base.AppDefines;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;
import com.telrofen.xtmedic.vo.Resource.GuideArticleInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Public and static, so other classes can read it. It is assigned the link of the file queued
     * from this screen's download prompt.
     */
    public static String CurrentUrl = "";//当前下载文件的url

    private ScrollView mScrollView = null;
    private TextView mAbsLabelTV = null;
    private View mAbsLineView = null;
    /**
     * Article selected before this screen opened, taken from the data store. Its id drives the
     * detail and shelf queries, and the object is written back to the same store key after the PDF
     * lookup succeeds.
     */
    private GuideArticleInfo mGuideArticleInfo = null;
    /**
     * Starts as an empty instance and is replaced by the object Gson parses from the detail
     * response. The title, DOI, author and id used by later requests and by the file name all come
     * from it.
     */
    private GuideArticleInfo mArticleDetailInfo = new GuideArticleInfo();

    // 登录用户信息
    private User mUser = null;
    /**
     * An empty string means no user is logged in. While it is empty, shelf queries are skipped and
     * the shelf button sends the user to login instead.
     */
    private String mUserId = "";

    private TextView mTitleTV = null;
    private TextView mAuthorTV = null;
    private TextView mIssnTV = null;
    private TextView mKeyWordsTV = null;

    private ImageButton mBackIBtn = null;
    private ImageButton mBookShelfIBtn = null;
    private ImageButton mShareIBtn = null;
    private TextView mTitleBarTV = null;

    private Button mDownloadBtn = null;
    private LinearLayout mDownloadLoadingLL = null;
    private TextView mAbsTV = null;

    /**
     * Set only by the PDF link callback, to the cache dir plus the cleaned title plus ".pdf".
     * updateDownloadBtn checks whether this file exists to choose between open and download.
     */
    private String mFilePath = "";//文件路径
    /**
     * Empty until the link lookup finds an entry. An empty value makes the button read "no
     * download" and makes downloadDialog show a not-found toast instead of the prompt.
     */
    private String mFileUrl = "";//文件下载链接
    /**
     * Size in bytes from the response's file_size. A value of 0 also stands for unknown size in
     * the prompt text.
     */
    private long mFileSize = 0;//文件大小

    // 是否下载
    private boolean bDownloaded = false;

    // 判断是否下载可用
    private boolean bDownloadAvailable = false;

    // 是否已经被收藏
    private boolean bCollected = false;

    // 是否为pdf文件
    private boolean bPdf = false;

    //收藏的文献集合
    private ArrayList<String> mCollectedArticleArrayList = new ArrayList<String>();

    //加载对话框
    private Dialog mLoadingDialog = null;
    /**
     * Asks whether to start the download. It is rebuilt on every tap, and the handler matches the
     * reply by this instance.
     */
    private Dialog mDownLoadAskDialog = null;
    /**
     * Shown after a successful download to offer opening the file; confirming it runs openPdf.
     */
    private Dialog mOpenDialog = null;

    //下载对话框
    private Dialog mDownLoadDialog = null;

    /**
     * Progress window fed by progress broadcasts. It is hidden when a PDF download succeeds or,
     * for the current link, fails.
     */
    private ProgressDialog mProgressDialog = null;

    //进度条
    private ProgressBar mPdfProgressBar = null;
    /**
     * Hidden while the link lookup runs, and shown again once the lookup ends either way.
     */
    private LinearLayout mPdfLinearLayout = null;//Pdf下载按钮

    /**
     * Created on the main thread as an Activity field, so all view updates after network or
     * download events run here. The request listeners only set fields and post messages.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 4097 and 4098 come from the request listeners, 4099 to 4101 from mBroadcastReceiver,
            // and 17 from the ask dialogs built with this handler. Any other code, such as the 0
            // of an unmatched broadcast, falls through with no effect.
            switch (msg.what) {
                case 4097://列表数据获取成功
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }
                    // The detail response leads straight into the PDF link lookup, because the
                    // lookup needs the DOI and the file name needs the title from the detail.
                    if (msg.obj == mArticleDetailCallBack) {
                        updateDetailInfos();
                        getPdfDownload();
                    } else if (msg.obj == mGetPdfDownloadCallBack) {//pdf下载链接
                        mPdfLinearLayout.setVisibility(View.VISIBLE);
                        mDownloadLoadingLL.setVisibility(View.GONE);
                        updateDownloadBtn();
                        // Stores the selected article back under the key initData read it from;
                        // the store is created before it is updated.
                        DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Guide_Article", "Object");
                        DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Guide_Article", mGuideArticleInfo);
                    } else if (msg.obj == mExistShelfCallBack) {
                        // bCollected was already set by the listener before this message was
                        // posted, so only the icon needs updating here.
                        mBookShelfIBtn.setImageResource(bCollected ? R.drawable.selections_book_bookshelf_selected : R.drawable.selections_book_bookshelf_unselected);
                    } else if (msg.obj == mSetShelfCallBack) {
                        // The flag flips only after the server reports error_code "0". For
                        // example, false before a tap sends type "0"; on success the flag becomes
                        // true and the "added" toast shows.
                        bCollected = !bCollected;
                        if (bCollected) {
                            collectArticle();
                        } else {
                            unCollectArticle();
                        }
                    }
                    break;

                // Any failed request lands here, including the shelf calls, since every onFailure
                // uses 4098. It rebuilds the download area from whatever link state exists.
                case 4098://列表数据获取失败
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }
                    mPdfLinearLayout.setVisibility(View.VISIBLE);
                    mDownloadLoadingLL.setVisibility(View.GONE);
                    updateDownloadBtn();
                    break;

                case 4099://文件下载成功
                    if (mDownLoadDialog != null && mDownLoadDialog.isShowing()) {
                        mDownLoadDialog.hide();
                    }
                    if (msg.obj == mPdfDownLoadCallback) {

                        Bundle data = msg.getData();
                        String url = data.getString("url");
                        // Downloads queued from another article's screen broadcast here too. Only
                        // the one matching mFileUrl gets the open prompt, while the progress
                        // window is hidden in either case.
                        if (url.equals(mFileUrl)) {
                            String strDownloadSuccess = mArticleDetailInfo.getTitle() + getResources().getString(R.string.resource_download_success);
                            updateDownloadBtn();
                            mOpenDialog = CmnUi.createNormalAskDialog(ArticleDetailActivity.this, mHandler, strDownloadSuccess);
                            if (mOpenDialog != null && !mOpenDialog.isShowing()) {
                                mOpenDialog.show();
                            }
                        }
                        mProgressDialog.hide();
                    }
                    break;

                case 4100://文件下载失败
                    if (mDownLoadDialog != null && mDownLoadDialog.isShowing()) {
                        mDownLoadDialog.hide();
                    }
                    // Matched by URL, as on success, so a failure for another link leaves this
                    // screen unchanged.
                    if (msg.obj == mPdfDownLoadCallback && msg.getData().getString("url").equals(mFileUrl)) {
                        // 恢复为可重新下载（失败提示由HomeActivity给出）
                        mPdfProgressBar.setVisibility(View.GONE);
                        mDownloadBtn.setText(getResources().getString(R.string.resource_search_download_total));
                        mProgressDialog.hide();
                    }
                    break;

                case 4101://下载进度
                    if (msg.obj == mPdfDownLoadCallback) {
                        String status;
                        Bundle data = msg.getData();
                        String url = data.getString("url");
                        int progress = data.getInt("progress");
                        int current = data.getInt("current");
                        int total = data.getInt("total");

                        // For this link, status is formetFileSize(current) + "/" +
                        // formetFileSize(total) and the button reads downloading. For a different
                        // link, this file shows as waiting at 0 of mFileSize, and the bar is reset
                        // to 0.
                        if (url.equals(mFileUrl)) {
                            status = FileOpt.formetFileSize(current) + "/" + FileOpt.formetFileSize(total);
                            mDownloadBtn.setText(getResources().getString(R.string.resource_file_downloading));
                        } else {
                            status = getResources().getString(R.string.resource_file_waiting) + FileOpt.formetFileSize(0) + "/" + FileOpt.formetFileSize(mFileSize);
                            progress = 0;
                        }

                        mProgressDialog.updateProgress(progress, status);
                    }
                    break;

                case 17://询问对话框回调
                    // Both ask dialogs post code 17; msg.obj tells which one was confirmed.
                    if (msg.obj == mDownLoadAskDialog) {
                        String status = getResources().getString(R.string.resource_file_waiting) + FileOpt.formetFileSize(0) + "/" + FileOpt.formetFileSize(mFileSize);
                        mProgressDialog.updateProgress(0, status);
                        mProgressDialog.show(17);
                        HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(mFileUrl, mFilePath, mPdfDownLoadCallback);
                        httpDownLoadInfo.setProgressed(true);
                        // Queues the job on the shared download thread. The updateDownloadBtn call
                        // right after reads the queue state to switch the button to downloading or
                        // waiting.
                        HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
                        updateDownloadBtn();
                        CurrentUrl = mFileUrl;
                        // Starting a download also shelves the article for a logged-in user who
                        // has not collected it yet. The request sends type "0" because bCollected
                        // is false here.
                        if (!bCollected && !TextUtils.isEmpty(mUserId)) {
                            addOrDelShelf();
                        }
                        if (mDownLoadAskDialog != null && mDownLoadAskDialog.isShowing()) {
                            mDownLoadAskDialog.hide();
                        }
                    } else if (msg.obj == mOpenDialog) {
                        openPdf();
                        if (mOpenDialog != null && mOpenDialog.isShowing()) {
                            mOpenDialog.hide();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Turns local download broadcasts back into handler messages. Progress becomes 4101 with url,
     * progress, current and total; success becomes 4099 and failure 4100, each carrying only the
     * url. obj is set to mPdfDownLoadCallback only when the name extra is "Pdf"; otherwise the
     * handler's obj checks skip the message.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BroadCast_DownLoad")) {

                Message message = new Message();
                String state = intent.getStringExtra("state");
                if (state.equals("BroadCast_DownLoad_Progress")) {
                    message.what = 4101;
                    if (intent.getStringExtra("name").equals("Pdf")) {
                        message.obj = mPdfDownLoadCallback;
                    }
                    Bundle data = new Bundle();
                    data.putString("url", intent.getStringExtra("url"));
                    data.putInt("progress", intent.getIntExtra("progress", 0));
                    data.putInt("current", intent.getIntExtra("current", 0));
                    data.putInt("total", intent.getIntExtra("total", 0));
                    message.setData(data);
                } else if (state.equals("BroadCast_DownLoad_Success")) {
                    message.what = 4099;
                    if (intent.getStringExtra("name").equals("Pdf")) {
                        message.obj = mPdfDownLoadCallback;
                    }
                    Bundle data = new Bundle();
                    data.putString("url", intent.getStringExtra("url"));
                    message.setData(data);
                } else if (state.equals("BroadCast_DownLoad_Failure")) {
                    message.what = 4100;
                    if (intent.getStringExtra("name").equals("Pdf")) {
                        message.obj = mPdfDownLoadCallback;
                    }
                    Bundle data = new Bundle();
                    data.putString("url", intent.getStringExtra("url"));
                    message.setData(data);
                }

                // An unknown state still sends a message, with what left at 0, which the handler's
                // switch ignores.
                mHandler.sendMessage(message);
            }
        }
    };

    /**
     * Parses the detail response with Gson into mArticleDetailInfo and posts 4097 tagged with this
     * listener. If there is no content key, the previous value is kept and 4097 is still posted. A
     * JSON error is routed to onFailure with the parse-error text.
     */
    private IHttpRequestListener mArticleDetailCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String json) {
            try {
                JSONObject jsonobject = new JSONObject(json);
                if (jsonobject.has("content")) {
                    Gson gson = new Gson();
                    mArticleDetailInfo = gson.fromJson(jsonobject.optString("content"), GuideArticleInfo.class);
                }
                Message msg = new Message();
                msg.what = 4097;
                msg.obj = mArticleDetailCallBack;
                mHandler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(getResources().getString(R.string.data_parse_err));
            }
        }

        @Override
        public void onFailure(String json) {
            Message msg = new Message();
            msg.what = 4098;
            // obj carries the error text, not a listener, so the handler only acts on the code.
            msg.obj = json;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Picks the download link from the content array and fills mFileUrl, mFilePath, mFileSize and
     * bPdf before posting 4097. A missing content array or file_size key raises JSONException,
     * which goes to onFailure.
     */
    private IHttpRequestListener mGetPdfDownloadCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String json) {
            try {
                JSONObject jsonobject = new JSONObject(json);
                JSONArray pdfDownloadArray = jsonobject.getJSONArray("content");
                JSONObject pdfDownloadObject = null;

                // Each entry overwrites mFileUrl. For entries [page.html, doc.pdf], the first sets
                // bPdf false and the second sets it true and stops. If no entry ends in .pdf,
                // mFileUrl keeps the last url and the button offers "visit". An empty array leaves
                // mFileUrl unchanged.
                for (int i = 0; i < pdfDownloadArray.length(); i++) {
                    pdfDownloadObject = (JSONObject) pdfDownloadArray.get(i);
                    mFileUrl = pdfDownloadObject.getString("url");

                    if (mFileUrl.endsWith(".pdf")) {
                        bPdf = true;
                        // The path depends on the detail title, so this callback must follow the
                        // detail response; toFileName keeps slashes out of the name.
                        mFilePath = TelroFenDefines.Const_Cache_Dir + toFileName(mArticleDetailInfo.getTitle()) + ".pdf";
                        String fileSize = pdfDownloadObject.getString("file_size");
                        if (!TextUtils.isEmpty(fileSize)) {
                            mFileSize = Long.parseLong(fileSize);
                        } else {
                            mFileSize = 0;
                        }
                        break;// 取第一个PDF链接
                    } else {
                        bPdf = false;
                    }
                }

                // bDownloadAvailable always ends equal to bPdf.
                if (!bPdf) {
                    bDownloadAvailable = false;
                } else {
                    bDownloadAvailable = true;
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
        public void onFailure(String json) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = json;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Reads whether the article is already on the user's shelf. Content "0" clears bCollected, "1"
     * sets it, and any other value leaves it as is. The message is posted only when error_code is
     * "0".
     */
    private IHttpRequestListener mExistShelfCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String json) {
            try {
                JSONObject jsonobject = new JSONObject(json);
                if (jsonobject.has("error_code") && jsonobject.optString("error_code").equals("0")) {
                    if (jsonobject.has("content")) {
                        String strIsExist = jsonobject.optString("content");
                        if ("0".equals(strIsExist)) {
                            bCollected = false;
                        } else if ("1".equals(strIsExist)) {
                            bCollected = true;
                        }
                    }
                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mExistShelfCallBack;
                    mHandler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(getResources().getString(R.string.data_parse_err));
            }
        }

        @Override
        public void onFailure(String json) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = json;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Confirms a shelf add or remove. A non-zero error_code sends the response's msg text to
     * onFailure, so bCollected stays unchanged.
     */
    private IHttpRequestListener mSetShelfCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String json) {
            try {
                JSONObject jsonobject = new JSONObject(json);
                if (jsonobject.has("error_code") && jsonobject.optString("error_code").equals("0")) {
                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mSetShelfCallBack;
                    mHandler.sendMessage(msg);
                } else {
                    onFailure(jsonobject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(getResources().getString(R.string.data_parse_err));
            }
        }

        @Override
        public void onFailure(String json) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = json;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * The download thread's callbacks do no view work. Each one is rebroadcast locally with name
     * "Pdf" and reaches mHandler through mBroadcastReceiver.
     */
    private IHttpDownLoadListener mPdfDownLoadCallback = new IHttpDownLoadListener() {

        @Override
        public void onSuccess(String url, String path) {
            Intent intent = new Intent("BroadCast_DownLoad");
            intent.putExtra("state", "BroadCast_DownLoad_Success");
            intent.putExtra("name", "Pdf");
            intent.putExtra("url", url);
            intent.putExtra("filePath", path);
            LocalBroadcastManager.getInstance(ArticleDetailActivity.this).sendBroadcast(intent);
        }

        @Override
        public void onFailure(String url, String error) {
            Intent intent = new Intent("BroadCast_DownLoad");
            intent.putExtra("state", "BroadCast_DownLoad_Failure");
            intent.putExtra("name", "Pdf");
            intent.putExtra("url", url);
            // Failure sends this screen's mFilePath, while success sends the path the download
            // thread reported.
            intent.putExtra("filePath", mFilePath);
            LocalBroadcastManager.getInstance(ArticleDetailActivity.this).sendBroadcast(intent);
        }

        @Override
        public void onProgress(String url, int progress, int current, int total) {
            Intent intent = new Intent("BroadCast_DownLoad");
            intent.putExtra("state", "BroadCast_DownLoad_Progress");
            intent.putExtra("name", "Pdf");
            intent.putExtra("url", url);
            intent.putExtra("progress", progress);
            intent.putExtra("current", current);
            intent.putExtra("total", total);
            LocalBroadcastManager.getInstance(ArticleDetailActivity.this).sendBroadcast(intent);
        }
    };

    /**
     * Order matters here. initData must set mGuideArticleInfo and mUserId before the two queries
     * read them, and initView must bind the views and register the receiver before any response
     * arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide_article_detail);

        initData();
        initView();
        queryDetailInfo();
        queryBookIsExistShelf();
    }

    private void initData() {
        // Reads the same key that the PDF link callback writes back to.
        mGuideArticleInfo = (GuideArticleInfo) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Guide_Article");

        mUser = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
        if (mUser != null) {
            // Concatenation turns the id into text; for example, an id of 42 becomes "42".
            mUserId = "" + mUser.getId();
        }
    }

    private void initView() {
        mBackIBtn = (ImageButton) findViewById(R.id.activity_guide_article_detail_imgbtn_back);
        mTitleBarTV = (TextView) findViewById(R.id.activity_guide_article_detail_textview_titleBar);
        mTitleBarTV.setText(getResources().getString(R.string.resource_article_detail_title));
        mBookShelfIBtn = (ImageButton) findViewById(R.id.activity_guide_article_detail_imgbtn_bookshelf);
        mShareIBtn = (ImageButton) findViewById(R.id.activity_guide_article_detail_imgbtn_share);
        mScrollView = (ScrollView) findViewById(R.id.activity_guide_article_content);
        // Hidden until updateDetailInfos shows it after the detail arrives.
        mScrollView.setVisibility(View.GONE);
        mAbsLabelTV = (TextView) findViewById(R.id.activit_guide_article_detail_textview_abs_label);
        mAbsLineView = findViewById(R.id.activit_guide_article_detail_textview_abs_line);
        mTitleTV = (TextView) findViewById(R.id.activity_guide_article_detail_textview_title);
        mAuthorTV = (TextView) findViewById(R.id.activity_guide_article_detail_textview_author);
        mIssnTV = (TextView) findViewById(R.id.activity_guide_article_detail_textview_issn);
        mKeyWordsTV = (TextView) findViewById(R.id.activity_guide_article_detail_textview_keywords);

        mAbsTV = (TextView) findViewById(R.id.activity_guide_article_detail_textview_abs);

        //按钮
        mDownloadBtn = (Button) findViewById(R.id.activity_guide_article_detail_btn_download);

        mDownloadLoadingLL = (LinearLayout) findViewById(R.id.activity_guide_article_detail_linearlayout_loading);
        mPdfLinearLayout = (LinearLayout) findViewById(R.id.activity_guide_article_detail_layout_pdf);
        mPdfProgressBar = (ProgressBar) findViewById(R.id.activity_guide_article_detail_progressbar_pdf);

        // The download area starts as a loading indicator until the link lookup ends.
        mPdfLinearLayout.setVisibility(View.GONE);
        mDownloadLoadingLL.setVisibility(View.VISIBLE);

        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
        mDownLoadDialog = CmnUi.createUnCanelableProgressDialog(this);
        mProgressDialog = new ProgressDialog(this);

        mDownloadBtn.setOnClickListener(this);
        mPdfLinearLayout.setOnClickListener(this);
        mBackIBtn.setOnClickListener(this);
        mBookShelfIBtn.setOnClickListener(this);
        mShareIBtn.setOnClickListener(this);

        //广播
        IntentFilter intentFilter = new IntentFilter("BroadCast_DownLoad");
        // Registered here and unregistered in onDestroy, so download broadcasts reach this screen
        // for its whole lifetime.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.mBroadcastReceiver, intentFilter);
    }

    private void updateDetailInfos() {
        mScrollView.setVisibility(View.VISIBLE);
        if (mArticleDetailInfo != null) {
            mTitleTV.setText(mArticleDetailInfo.getTitle());
            // Author text has every "@" removed; for example, "Zhang@Li" becomes "ZhangLi".
            mAuthorTV.setText(getResources().getString(R.string.resource_detail_author) + mArticleDetailInfo.getAuthor().replace("@", ""));
            mIssnTV.setText("ISSN:" + mArticleDetailInfo.getIssn());
            mKeyWordsTV.setText(getResources().getString(R.string.resource_detail_keywords) + mArticleDetailInfo.getKeywords_plus());
            mAbsTV.setText(mArticleDetailInfo.getAbstract());
            // The abstract label and its divider line follow the abstract text, and are hidden
            // when it is empty.
            if (TextUtils.isEmpty(mAbsTV.getText().toString())) {
                mAbsLabelTV.setVisibility(View.GONE);
                mAbsLineView.setVisibility(View.GONE);
            } else {
                mAbsLabelTV.setVisibility(View.VISIBLE);
                mAbsLineView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses the button text from the link state. No url gives "no download". A non-PDF url gives
     * "visit". A PDF already on disk gives "open". A PDF in the queue gives downloading (state 0)
     * or waiting (state 1) and shows the bar. Otherwise the button offers a download.
     */
    private void updateDownloadBtn() {
        mPdfProgressBar.setVisibility(View.GONE);
        if (!mFileUrl.isEmpty()) {
            if (bPdf) {
                File fileTmp = new File(mFilePath);
                if (fileTmp.exists()) {
                    bDownloaded = true;
                    mDownloadBtn.setText(R.string.resource_search_download_open);
                } else {
                    if ((HttpDownLoadThread.getInstance().isDownloadingByFilePath(mFilePath) == 0)) {
                        mDownloadBtn.setText(getResources().getString(R.string.resource_file_downloading));
                        mPdfProgressBar.setVisibility(View.VISIBLE);
                    } else if ((HttpDownLoadThread.getInstance().isDownloadingByFilePath(mFilePath) == 1)) {
                        mDownloadBtn.setText(getResources().getString(R.string.resource_file_waiting));
                        mPdfProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        mDownloadBtn.setText(getResources().getString(R.string.resource_search_download_total));
                    }
                }
            } else {
                mDownloadBtn.setText(R.string.resource_search_download_visit);
            }
        } else {
            mDownloadBtn.setText(R.string.resource_search_download_no);
        }
    }

    /**
     * An empty id sends no request, so the detail stays hidden and the download area keeps
     * loading.
     */
    private void queryDetailInfo() {
        if (!TextUtils.isEmpty(mGuideArticleInfo.getId())) {
            if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("api_type", "articles");
            param.put("a_id", mGuideArticleInfo.getId());
            // Goes through mManager from the base class instead of HttpRequestThread. The wrapper
            // forwards to mArticleDetailCallBack so the handler's obj check still matches that
            // listener.
            mManager.getHttp(TelroFenDefines.HttpUrl_Med, new IHttpRequestListener() {
                @Override
                public void onSuccess(String content) {
                    mArticleDetailCallBack.onSuccess(content);
                }

                @Override
                public void onFailure(String content) {
                    mArticleDetailCallBack.onFailure(content);
                }
            }, param);
        }
    }

    private void getPdfDownload() {
        // Without a DOI no lookup is made. mFileUrl stays as it was (empty on first load), so the
        // button normally reads "no download".
        if (TextUtils.isEmpty(mArticleDetailInfo.getDOI())) {
            bDownloadAvailable = false;
            mPdfLinearLayout.setVisibility(View.VISIBLE);
            mDownloadLoadingLL.setVisibility(View.GONE);
            updateDownloadBtn();
        } else {
            // Fixed request values; only the DOI varies per article.
            HashMap param = new HashMap();
            param.put("action", "get_pdf_download");
            param.put("school_bh", "zshos");
            param.put("url", mArticleDetailInfo.getDOI());
            param.put("type", "1");
            param.put("db_id", "58");

            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_Zshos, param, mGetPdfDownloadCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    /**
     * Runs only for a logged-in user; otherwise the shelf icon keeps its layout default.
     */
    private void queryBookIsExistShelf() {
        if (!TextUtils.isEmpty(mUserId)) {//用户已经登录
            HashMap param = new HashMap();
            param.put("action", "get_is_exist");
            param.put("user_id", mUserId);
            param.put("docid", mGuideArticleInfo.getId());
            param.put("v", "2");

            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, mExistShelfCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    /**
     * The same request both adds and removes, and the type value is derived from bCollected.
     * Without a user id, it shows a toast and opens login instead.
     */
    private void addOrDelShelf() {
        if (TextUtils.isEmpty(mUserId)) {
            ToastOpt.CreateToast(this, getResources().getString(R.string.toast_shelf_tips));
            UtilMedic.goToLogin(this);
        } else {
            HashMap param = new HashMap();
            param.put("action", "set_doc_shelf");
            param.put("user_id", mUserId);
            param.put("doc_id", mArticleDetailInfo.getId());
            param.put("author", mArticleDetailInfo.getAuthor());
            param.put("coverurl", "");
            param.put("title", mArticleDetailInfo.getTitle());
            param.put("resourceurl", mFileUrl);
            // "1" is sent while the article is collected, "0" while it is not.
            param.put("type", bCollected ? "1" : "0");
            param.put("model", "2");
            param.put("v", "2");

            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, mSetShelfCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mDownloadBtn || view == mPdfLinearLayout) {
            // The button text is the state. Each branch matches one text that updateDownloadBtn or
            // the handler sets, so two of these string resources with equal values would send taps
            // to the first matching branch.
            if (mDownloadBtn.getText().toString().equals(getResources().getString(R.string.resource_search_download_total))) {
                downloadDialog();
            } else if ((mDownloadBtn.getText().toString().equals(getResources().getString(R.string.resource_search_download_open)))) {
                File file = new File(mFilePath);
                if (file.exists()) {
                    UtilMedic.jumpPdf(mFilePath, mArticleDetailInfo.getTitle(), this);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.resource_file_notexit), Toast.LENGTH_SHORT).show();
                }
            } else if (mDownloadBtn.getText().toString().equals(getResources().getString(R.string.resource_search_download_visit))) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("IntentParam_User1", mFileUrl);
                intent.putExtra("IntentParam_User2", getResources().getString(R.string.resource_article_original));
                this.startActivity(intent);
            } else if (mDownloadBtn.getText().toString().equals(getResources().getString(R.string.resource_file_downloading))
                    || mDownloadBtn.getText().toString().equals(getResources().getString(R.string.resource_file_waiting))
                    ) {
                // While a download is queued or running, a tap just reopens the progress window.
                mProgressDialog.show(17);
            }
        } else if (view == mBackIBtn) {
            finish();
        } else if (view == mBookShelfIBtn) {
            addOrDelShelf();
        } else if (view == mShareIBtn) {
            shareBook();
        }
    }

    /**
     * Shares the article title and author together with the app download link.
     */
    private void shareBook() {
        ShareDialog.getInstance().updateContext(this);
        ShareDialog.getInstance().updateData(
                mArticleDetailInfo.getTitle(),
                mArticleDetailInfo.getAuthor(),
                AppDefines.App_Download,
                AppDefines.App_Download,
                "",
                TelroFenDefines.Share_app_img
        );
        ShareDialog.getInstance().show();
    }

    private void downloadDialog() {
        // Checks mUser rather than mUserId, so a user missing from the store goes to login before
        // any prompt.
        if (mUser == null) {
            UtilMedic.goToLogin(this);
        } else {
            if (!mFileUrl.isEmpty()) {
                // The prompt shows the formatted size, or the unknown-size text when mFileSize is
                // 0.
                mDownLoadAskDialog = CmnUi.createNormalAskDialog(this, mHandler,
                        getResources().getString(R.string.resource_download_size) + (mFileSize == 0 ? getResources().getString(R.string.resource_download_size_unknow) : FileOpt.formetFileSize(mFileSize)) + "，" + getResources().getString(R.string.resource_download_now));
                if (mDownLoadAskDialog != null && !mDownLoadAskDialog.isShowing()) {
                    mDownLoadAskDialog.show();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.resource_file_notexit), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called only from the handler after the server confirms the add; icon and toast follow the
     * flipped bCollected.
     */
    private void collectArticle() {
        mBookShelfIBtn.setImageResource(R.drawable.selections_book_bookshelf_selected);
        ToastOpt.CreateToast(this, getResources().getString(R.string.resource_add_shelf_success));
    }

    /**
     * Counterpart of collectArticle, run after a confirmed removal.
     */
    private void unCollectArticle() {
        mBookShelfIBtn.setImageResource(R.drawable.selections_book_bookshelf_unselected);
        ToastOpt.CreateToast(this, getResources().getString(R.string.resource_remove_shelf_success));
    }

    /**
     * Replaces both slash kinds with "_"; for example, "A/B\C" becomes "A_B_C". A null title
     * becomes "null" through String.valueOf.
     */
    private static String toFileName(String title) {
        return String.valueOf(title).replace('/', '_').replace('\\', '_');
    }

    /**
     * Rechecks the file on disk because it may be gone by the time the open prompt is confirmed.
     */
    private void openPdf() {
        File file = new File(mFilePath);
        if (file.exists()) {
            UtilMedic.jumpPdf(mFilePath, mArticleDetailInfo.getTitle(), this);
        } else {
            Toast.makeText(this, getResources().getString(R.string.resource_file_notexit), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }
}
