/*
 * Shows the detail page of one article. It loads the record, its citation counts, a full-text
 * link, the user's shelf flag and the download permission state from several endpoints, and folds
 * them into one download button whose label also decides what a tap does. Every request callback
 * only parses JSON into fields of this activity and posts a message. mHandler then updates the
 * views, matching msg.obj against the callback or dialog that caused the message. PDF downloads
 * run in a shared queue whose callbacks send local broadcasts; mBroadcastReceiver turns these back
 * into handler messages, which are filtered by mFileUrl. The detail response must arrive before
 * the PDF lookup and the citation query, because both read the DOI it fills in.
 */
package com.telrofen.xtmedic.activity.Resource;

import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.FileOpt;
import com.gallabex.cmnobject.bll.func.LogUtil;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpListener;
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
import com.telrofen.xtmedic.vo.Resource.PubMedDetailInfo;
import com.telrofen.xtmedic.vo.Resource.PubMedResourceInfo;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for every tappable view it wires up in initView, so onClick
 * tells the source apart by comparing the view reference.
 */
public class PubMedDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Written with mFileUrl whenever a download is queued from this screen. Because it is public
     * static, the value outlives this activity instance and is shared by all of them.
     */
    public static String CurrentUrl = "";
    private LinearLayout mDownloadBgLL;
    /**
     * Permission status codes. parsePermissionStatusValue accepts exactly these strings and maps
     * anything else to mPerOtherErr, and updateDownloadBtn branches on them. mPermissionStatus
     * starts as "" for a logged-in user, which updateDownloadBtn treats as not yet fetched, and as
     * mPerNoUser otherwise.
     */
    private String mPerNoUser = "0";
    private String mPerUserWithoutAudit = "1";
    private String mPerUserWithoutGroupid = "2";
    private String mPerNoWenXianInfo = "3";
    private String mPerNoWenXianGroupid = "4";
    private String mPerWithoutPlace = "5";
    private String mPerOtherErr = "6";
    private String mPerApplyFullText = "7";
    private String mPerUserApply = "81";
    private String mPerPubmedApply = "80";
    private String mPerRefuseByUser = "90";
    private String mPerRefuseByPubmed = "91";
    private String mPerDownloadFullText = "10";
    private String mPerNoNeedToApply = "11";

    private ScrollView mScrollView = null;
    private TextView mAbsLabelTV = null;
    private View mAbsLineView = null;

    private User mUser = null;
    private String mUserId = "";
    private TextView mTitleTV = null;
    private TextView mAuthorTV = null;
    private TextView mSourceTV = null;
    private TextView mTimesTV = null;
    private ImageButton mBackIBtn = null;
    private ImageButton mBookShelfIBtn = null;
    private ImageButton mShareIBtn = null;
    private TextView mTitleBarTV = null;
    private Button mDownloadBtn = null;
    private TextView mCheckDetailTV = null;
    private LinearLayout mDownloadLoadingLL = null;
    private TextView mAbsTV = null;
    private PubMedResourceInfo mPubMedResourceInfo = null;
    /**
     * Single holder for the article shown. initData may seed its title and author from the list
     * item, and the detail, citation and PDF callbacks then overwrite fields in place, so the
     * views read whatever arrived last.
     */
    private PubMedDetailInfo mPubMedDetailInfo = new PubMedDetailInfo();
    /**
     * mFilePath, mFileUrl and mFileSize are set together by mGetPdfDownloadCallBack. mFileUrl
     * stays "" until a link is found, and updateDownloadBtn and downloadDialog both treat "" as no
     * file to fetch.
     */
    private String mFilePath = "";
    private String mFileUrl = "";
    private long mFileSize = 0;
    private boolean bDownloaded = false;
    private boolean bDownloadAvailable = false;
    /**
     * Holds the raw status string from the permission endpoint, or one of the codes above. Its
     * value picks the branch in updateDownloadBtn and is passed on to AuditDetailActivity.
     */
    private String mPermissionStatus = "";
    private boolean bCollected = false;//判断是书架是否收藏
    private boolean bPdf = false;//判断是否是pdf文件
    private ArrayList<String> mCollectedPubMedArrayList = new ArrayList<String>();
    private Dialog mLoadingDialog = null;
    /**
     * mHandler's case 17 recognises these two dialogs by reference. Each new dialog replaces the
     * field, and a message from any older dialog object then matches neither branch.
     */
    private Dialog mDownLoadAskDialog = null;
    private Dialog mOpenDialog = null;
    private Dialog mDownLoadDialog = null;
    private ProgressDialog mProgressDialog = null;
    private ProgressBar mPdfProgressBar = null;
    private LinearLayout mPdfLinearLayout = null;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity. That is the main thread, and all view changes requested by the
     * callbacks happen there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 4097 is posted by each request callback when it succeeds and 4098 when it fails.
            // 4099, 4100 and 4101 come from the download broadcasts, and 17 is matched against the
            // ask dialogs created with this handler.
            switch (msg.what) {
                case 4097: {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }
                    // The same code 4097 is shared by all five request callbacks, so the sender is
                    // identified by comparing msg.obj with the callback fields.
                    if (msg.obj == mPubMedDetailCallBack) {
                        // Renders the detail first, then queues the PDF lookup and the citation
                        // query, because both depend on the DOI this response just stored.
                        // getPdfDownload returns early and redraws the button at once when the DOI
                        // is empty.
                        updatePubMedInfos();
                        getPdfDownload();
                        queryQuoteTimes();
                    } else if (msg.obj == mQuoteTimesCallBack) {
                        updatePubMedInfos();
                    } else if (msg.obj == mGetPdfDownloadCallBack) {
                        updateDownloadBtn();
                    } else if (msg.obj == mExistShelfCallBack) {
                        // bCollected was set by mExistShelfCallBack just before it posted this
                        // message, so the icon reflects the server's answer.
                        mBookShelfIBtn.setImageResource(bCollected ? R.drawable.selections_book_bookshelf_selected : R.drawable.selections_book_bookshelf_unselected);
                    } else if (msg.obj == mSetShelfCallBack) {
                        // addOrDelShelf sent type "1" if the item was collected and "0" if not. A
                        // success therefore means the state flipped. For example, bCollected
                        // false, then a successful add, leaves bCollected true and shows the
                        // selected icon with the added toast.
                        bCollected = !bCollected;
                        if (bCollected) {
                            collectPubMed();
                        } else {
                            unCollectPubMed();
                        }
                    }
                    break;
                }
                // Shared by every request failure. The error text in msg.obj is not shown here.
                // The branch only reveals the download area and recomputes the button from
                // whatever state is held.
                case 4098: {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.hide();
                    }
                    mPdfLinearLayout.setVisibility(View.VISIBLE);
                    mDownloadLoadingLL.setVisibility(View.GONE);
                    updateDownloadBtn();
                    break;
                }
                // Both dialogs reach this case. The branch taken depends only on which dialog
                // object is in msg.obj.
                case 17: {
                    if (msg.obj == mDownLoadAskDialog) {
                        // Shows the progress dialog at zero before the first progress broadcast
                        // arrives. For example, with mFileSize 2097152 the text is the waiting
                        // label followed by zero over the formatted total.
                        String tips = getResources().getString(R.string.resource_file_waiting) + (FileOpt.formetFileSize((0L))) + "/" + FileOpt.formetFileSize(mFileSize);
                        mProgressDialog.updateProgress(0, tips);
                        mProgressDialog.show(17);
                        // setProgressed(true) is set on the request, and mPdfDownLoadCallback's
                        // onProgress turns progress callbacks into progress broadcasts.
                        HttpDownLoadInfo downLoadInfo = new HttpDownLoadInfo(mFileUrl, mFilePath, mPdfDownLoadCallback);
                        downLoadInfo.setProgressed(true);
                        HttpDownLoadThread.getInstance().appendQueue(downLoadInfo);
                        // Re-reads the queue state for mFilePath so the label can switch to the
                        // downloading or waiting text. After that, a logged-in user who has not
                        // shelved the item gets it added automatically.
                        updateDownloadBtn();
                        //开始下载 加入书架
                        if (!bCollected && !TextUtils.isEmpty(mUserId)) {
                            //当没有加入书架 又是就去下载后 加入书架
                            addOrDelShelf();
                        }
                        // Recorded after queuing, so CurrentUrl names the last file requested from
                        // any instance of this screen.
                        CurrentUrl = mFileUrl;
                        //隐藏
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
                //Pdf文件下载  更新Dialog的状态显示
                case 4101: {
                    // Broadcasts whose name extra is not "Pdf" arrive with a null obj and are
                    // ignored here.
                    if (msg.obj == mPdfDownLoadCallback) {
                        Bundle bundle = msg.getData();
                        String url = bundle.getString("url");
                        int progress = bundle.getInt("progress");
                        int current = bundle.getInt("current");
                        int total = bundle.getInt("total");
                        String tips = "";
                        // Broadcasts are app-wide, so another instance may be downloading. Only
                        // progress for this screen's URL shows real numbers and relabels the
                        // button. Any other URL shows this file as waiting at zero.
                        if (url.equals(mFileUrl)) {
                            tips = (FileOpt.formetFileSize(current)) + "/" + FileOpt.formetFileSize(total);
                            mDownloadBtn.setText(getResources().getString(R.string.resource_file_downloading));
                        } else {
                            // The percentage passed to updateProgress is reset because the
                            // incoming value belongs to a different file.
                            progress = 0;
                            tips = (getResources().getString(R.string.resource_file_waiting)) + (FileOpt.formetFileSize((0L))) + "/" + FileOpt.formetFileSize(mFileSize);
                        }
                        mProgressDialog.updateProgress(progress, tips);
                    }
                    break;
                }
                case 4099: {
                    if (msg.obj == mPdfDownLoadCallback) {
                        Bundle bundle = msg.getData();
                        String url = bundle.getString("url");
                        if (url.equals(mFileUrl)) {
                            // The title is wrapped in the corner brackets that the share text also
                            // uses. For example, title X gives 《X》 followed by the success
                            // message.
                            String tips = ("\u300a" + mPubMedDetailInfo.getTitle() + "\u300b" + getResources().getString(R.string.resource_download_success));
                            //文件成功下载
                            updateDownloadBtn();
                            // Replaces mOpenDialog, so case 17 matches only this newest dialog and
                            // then calls openPdf.
                            mOpenDialog = CmnUi.createNormalAskDialog(PubMedDetailActivity.this, mHandler, tips);
                            if (mOpenDialog != null && !mOpenDialog.isShowing()) {
                                mOpenDialog.show();
                            }
                        }
                        // Hidden for any Pdf success, including one for another URL, since only
                        // one progress dialog is shared by this screen.
                        mProgressDialog.hide();
                    }
                    break;
                }
                case 4100: {
                    if (mDownLoadDialog != null && mDownLoadDialog.isShowing()) {
                        mDownLoadDialog.hide();
                    }
                    // The URL check keeps another instance's failed download from resetting this
                    // button. The label is set back to the download text, so the next tap in
                    // onClick reaches downloadDialog again.
                    if (msg.obj == mPdfDownLoadCallback && msg.getData().getString("url").equals(mFileUrl)) {
                        // 恢复为可重新下载（失败提示由HomeActivity给出）
                        mPdfProgressBar.setVisibility(View.GONE);
                        mDownloadBtn.setText(getResources().getString(R.string.resource_search_download_total));
                        mProgressDialog.hide();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Registered in initView and unregistered in onDestroy. It converts the three download states
     * into handler messages carrying the URL in a Bundle, so the handler can filter by mFileUrl.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Messages for any state other than the three below still get sent, with what left at
            // 0, and fall into the handler's default branch.
            if (action.equals("BroadCast_DownLoad")) {
                Message msg = new Message();
                String state = intent.getStringExtra("state");
                if (state.equals("BroadCast_DownLoad_Progress")) {
                    msg.what = 4101;
                    String name = intent.getStringExtra("name");
                    // Only Pdf downloads get the callback as obj. Every handler case compares obj
                    // with mPdfDownLoadCallback and skips the message otherwise.
                    if (name.equals("Pdf")) {
                        msg.obj = mPdfDownLoadCallback;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("url", intent.getStringExtra("url"));
                    bundle.putInt("progress", intent.getIntExtra("progress", 0));
                    bundle.putInt("current", intent.getIntExtra("current", 0));
                    bundle.putInt("total", intent.getIntExtra("total", 0));
                    msg.setData(bundle);
                } else if (state.equals("BroadCast_DownLoad_Success")) {
                    msg.what = 4099;
                    String name = intent.getStringExtra("name");
                    if (name.equals("Pdf")) {
                        msg.obj = mPdfDownLoadCallback;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("url", intent.getStringExtra("url"));
                    msg.setData(bundle);
                } else if (state.equals("BroadCast_DownLoad_Failure")) {
                    msg.what = 4100;
                    String name = intent.getStringExtra("name");
                    if (name.equals("Pdf")) {
                        msg.obj = mPdfDownLoadCallback;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("url", intent.getStringExtra("url"));
                    msg.setData(bundle);
                }
                mHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Parses the detail response. It looks for error_code "0", then
     * content[0].result_contents.backdata, a JSON string holding a list of records. The first
     * record is copied field by field into mPubMedDetailInfo, so the title and author seeded in
     * initData survive if the list is empty.
     */
    private IHttpRequestListener mPubMedDetailCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing or non-"0" error_code skips parsing but still falls through to the
                // success message. The page is then shown with the seeded data, and the follow-up
                // queries still run.
                if (jsonObject.has("error_code") && jsonObject.optString("error_code").equals("0")) {
                    if (jsonObject.has("content")) {
                        JSONArray contentJsonArray = jsonObject.optJSONArray("content");
                        if (contentJsonArray != null && contentJsonArray.length() > 0) {
                            JSONObject contentObj = contentJsonArray.getJSONObject(0);
                            if (contentObj.has("result_contents")) {
                                JSONObject resultContentObj = contentObj.optJSONObject("result_contents");
                                if (resultContentObj.has("backdata")) {
                                    Gson gson = new Gson();
                                    // The anonymous TypeToken subclass captures the generic list
                                    // type so Gson builds PubMedDetailInfo elements instead of
                                    // generic maps.
                                    Type listType = new TypeToken<ArrayList<PubMedDetailInfo>>() {
                                    }.getType();
                                    ArrayList<PubMedDetailInfo> list = gson
                                            .fromJson(resultContentObj.optString("backdata"), listType);
                                    if (list != null && list.size() > 0) {
                                        mPubMedDetailInfo.setTitle(list.get(0).getTitle());
                                        mPubMedDetailInfo.setAbs_en(list.get(0).getAbs_en());
                                        mPubMedDetailInfo.setAuthor(list.get(0).getAuthor());
                                        mPubMedDetailInfo.setDoi(list.get(0).getDoi());
                                        mPubMedDetailInfo.setFl1(list.get(0).getFl1());
                                        mPubMedDetailInfo.setJuan(list.get(0).getJuan());
                                        mPubMedDetailInfo.setKanname(list.get(0).getKanname());
                                        mPubMedDetailInfo.setLan(list.get(0).getLan());
                                        mPubMedDetailInfo.setPages(list.get(0).getPages());
                                        mPubMedDetailInfo.setQi(list.get(0).getQi());
                                        mPubMedDetailInfo.setSource(list.get(0).getSource());
                                        mPubMedDetailInfo.setUrl(list.get(0).getUrl());
                                        mPubMedDetailInfo.setYears(list.get(0).getYears());
                                        mPubMedDetailInfo.setLydoi(list.get(0).getLydoi());
                                        mPubMedDetailInfo.setDoiUrl(list.get(0).getDoiUrl());
                                    }
                                }
                            }
                        }
                    }
                }
                // Posted after any response that parses as JSON, whatever its error_code.
                Message msg = new Message();
                msg.what = 4097;
                msg.obj = mPubMedDetailCallBack;
                mHandler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
                this.onFailure(getResources().getString(R.string.data_parse_err));
            }
        }

        @Override
        public void onFailure(String error) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = error;
            mHandler.sendMessage(msg);
        }

    };
    /**
     * Fills in the citation counts. The tc_num key gates all three fields, so a response without
     * it leaves the previous values, and the handler re-renders the text either way.
     */
    private IHttpRequestListener mQuoteTimesCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("error_code") && jsonObject.optString("error_code").equals("0")) {
                    if (jsonObject.has("tc_num")) {
                        mPubMedDetailInfo.setTc_num(jsonObject.optString("tc_num"));
                        mPubMedDetailInfo.setIsiby(jsonObject.optString("isiby"));
                        mPubMedDetailInfo.setGoogleby(jsonObject.optString("googleby"));
                    }
                }
                Message msg = new Message();
                msg.what = 4097;
                msg.obj = mQuoteTimesCallBack;
                mHandler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
                this.onFailure(getResources().getString(R.string.data_parse_err));
            }
        }

        @Override
        public void onFailure(String error) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = error;
            mHandler.sendMessage(msg);
        }

    };
    /**
     * Looks for a full-text link. It scans content in order and stops at the first URL ending in
     * ".pdf". Example: [{url:"a.html"},{url:"b.pdf"}] leaves mFileUrl "b.pdf" and bPdf true, while
     * [{url:"a.html"}] leaves mFileUrl "a.html" and bPdf false, so the button offers the web page
     * instead.
     */
    private IHttpRequestListener mGetPdfDownloadCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("error_code") && jsonObject.optString("error_code").equals("0")) {
                    // getJSONArray throws JSONException when content is missing, which lands in
                    // the catch and posts 4098 instead of 4097.
                    JSONArray contentArray = jsonObject.getJSONArray("content");
                    // An empty array leaves mFileUrl and bPdf as they were. On the first call
                    // these are "" and false, so the button shows the no-download state.
                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject obj = (JSONObject) contentArray.get(i);
                        mFileUrl = obj.getString("url");
                        if (mFileUrl.endsWith(".pdf")) {
                            bPdf = true;
                            // The local file name comes from the title, so two articles with the
                            // same title share one cache file. toFileName replaces path separators
                            // so the name stays inside the cache directory.
                            mFilePath = TelroFenDefines.Const_Cache_Dir + toFileName(mPubMedDetailInfo.getTitle()) + ".pdf";
                            // An empty file_size becomes 0, and downloadDialog shows the
                            // unknown-size text for 0.
                            String temp = obj.getString("file_size");
                            if (!TextUtils.isEmpty(temp)) {
                                mFileSize = Long.parseLong(temp);
                            } else {
                                mFileSize = 0;
                            }
                            break;// 取第一个PDF链接
                        } else {
                            mFilePath = "";
                            bPdf = false;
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
                Message msg = new Message();
                msg.what = 4097;
                msg.obj = mGetPdfDownloadCallBack;
                mHandler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
                this.onFailure(getResources().getString(R.string.data_parse_err));
            }
        }

        @Override
        public void onFailure(String error) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = error;
            mHandler.sendMessage(msg);
        }

    };
    /**
     * Reads whether the article is already on the user's shelf: content "0" means no and "1" means
     * yes. Any other value leaves bCollected unchanged.
     */
    private IHttpRequestListener mExistShelfCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("error_code") && jsonObject.optString("error_code").equals("0")) {
                    if (jsonObject.has("content")) {
                        String result = jsonObject.optString("content");
                        if ("0".equals(result)) {
                            //未加入书架
                            bCollected = false;
                        } else if ("1".equals(result)) {
                            //已加入书架
                            bCollected = true;
                        }
                    }
                    // Posted only when error_code is "0". Other responses leave the icon as it is
                    // and produce no message at all.
                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mExistShelfCallBack;
                    mHandler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.onFailure(getResources().getString(R.string.data_parse_err));
            }
        }

        @Override
        public void onFailure(String error) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = error;
            mHandler.sendMessage(msg);
        }

    };
    /**
     * Confirms a shelf add or remove. Only error_code "0" posts 4097, which flips bCollected. Any
     * other code is passed as the server's msg text to onFailure.
     */
    private IHttpRequestListener mSetShelfCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("error_code") && jsonObject.optString("error_code").equals("0")) {
                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mSetShelfCallBack;
                    mHandler.sendMessage(msg);
                } else {
                    this.onFailure(jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.onFailure(getResources().getString(R.string.data_parse_err));
            }
        }

        @Override
        public void onFailure(String error) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = error;
            mHandler.sendMessage(msg);
        }

    };
    //Pdf文档下载的回调 更新进度
    private IHttpDownLoadListener mPdfDownLoadCallback = new IHttpDownLoadListener() {

        // These three methods touch no views. They publish the download state as local broadcasts,
        // and mBroadcastReceiver carries it back to mHandler.
        @Override
        public void onSuccess(String url, String filePath) {
            Intent intent = new Intent("BroadCast_DownLoad");
            intent.putExtra("state", "BroadCast_DownLoad_Success");
            intent.putExtra("name", "Pdf");
            intent.putExtra("url", url);
            intent.putExtra("filePath", filePath);
            LocalBroadcastManager.getInstance(PubMedDetailActivity.this).sendBroadcast(intent);
        }

        @Override
        public void onFailure(String url, String error) {
            Intent intent = new Intent("BroadCast_DownLoad");
            intent.putExtra("state", "BroadCast_DownLoad_Failure");
            intent.putExtra("name", "Pdf");
            intent.putExtra("url", url);
            // Puts this activity's own mFilePath in the extra, because the failure callback
            // receives no path.
            intent.putExtra("filePath", mFilePath);
            LocalBroadcastManager.getInstance(PubMedDetailActivity.this).sendBroadcast(intent);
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
            LocalBroadcastManager.getInstance(PubMedDetailActivity.this).sendBroadcast(intent);
        }
    };

    /**
     * initView must run before the two queries, because queryPubMedDetail may update views at once
     * when the article has no URL.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_resource_pubmed_detail);
        initData();
        initView();
        queryPubMedDetail();
        queryBookIsExistShelf();
    }

    /**
     * Reads the list item stored under the key passed as IntentParam_User1. When nothing is
     * stored, it starts from an empty item holding only the URL from IntentParam_User2. The stored
     * user decides between a user id and the not-logged-in status.
     */
    private void initData() {
        String tag = this.getIntent().getStringExtra("IntentParam_User1");
        mPubMedResourceInfo = (PubMedResourceInfo) DataStoreOpt.getInstance().getDataStore(tag);
        // With no stored item, title and author stay unset until the detail response fills them.
        if (mPubMedResourceInfo == null) {
            mPubMedResourceInfo = new PubMedResourceInfo();
            String url = this.getIntent().getStringExtra("IntentParam_User2");
            mPubMedResourceInfo.setUrl(url);
        } else {
            mPubMedDetailInfo.setTitle(mPubMedResourceInfo.getTitle());
            mPubMedDetailInfo.setAuthor(mPubMedResourceInfo.getAuthor());
        }
        //判断登陆
        mUser = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
        if (mUser != null) {
            // The id is turned into a string by concatenation. An empty mUserId is the
            // not-logged-in test used by the shelf and download code.
            mUserId = mUser.getId() + "";
        } else {
            mPermissionStatus = mPerNoUser;
        }
    }

    /**
     * Starts with the content hidden and the loading row shown in place of the download area. The
     * handler, updateDownloadBtn and queryPubMedDetail later swap these once data arrives.
     */
    private void initView() {
        this.mBackIBtn = (ImageButton) this.findViewById(R.id.activity_resource_pubmed_detail_imgbtn_back);
        this.mTitleBarTV = (TextView) this.findViewById(R.id.activity_resource_pubmed_detail_textview_title);
        mTitleBarTV.setText("PubMed");
        this.mBookShelfIBtn = (ImageButton) this.findViewById(R.id.activity_resource_pubmed_detail_imgbtn_bookshelf);
        this.mShareIBtn = (ImageButton) this.findViewById(R.id.activity_resource_pubmed_detail_imgbtn_share);

        mScrollView = (ScrollView) findViewById(R.id.activity_resource_pubmed_content);
        mScrollView.setVisibility(View.GONE);
        mAbsLabelTV = (TextView) this.findViewById(R.id.activit_resource_pubmed_detail_textview_abs_label);
        mAbsLineView = this.findViewById(R.id.activit_resource_pubmed_detail_textview_abs_line);
        this.mTitleTV = (TextView) this.findViewById(R.id.activit_resource_pubmed_detail_textview_title);
        this.mAuthorTV = (TextView) this.findViewById(R.id.activit_resource_pubmed_detail_textview_author);
        this.mSourceTV = (TextView) this.findViewById(R.id.activit_resource_pubmed_detail_textview_source);
        this.mTimesTV = (TextView) this.findViewById(R.id.activit_resource_pubmed_detail_textview_times);
        mAbsTV = (TextView) findViewById(R.id.activit_resource_pubmed_detail_textview_abs);

        //正文的Linearlayout
        mDownloadBtn = (Button) findViewById(R.id.activit_resource_pubmed_detail_btn_download);
        mDownloadBgLL = (LinearLayout) findViewById(R.id.activit_resource_pubmed_detail_ll_download_bg);
        mCheckDetailTV = (TextView) findViewById(R.id.activit_resource_pubmed_detail_tv_detail);
        mDownloadLoadingLL = (LinearLayout) this.findViewById(R.id.activity_resource_pubmed_detail_linearlayout_loading);
        mDownloadLoadingLL.setVisibility(View.VISIBLE);
        mPdfLinearLayout = (LinearLayout) findViewById(R.id.activity_resource_pubmed_detail_layout_pdf);
        mPdfLinearLayout.setVisibility(View.GONE);


        mPdfProgressBar = (ProgressBar) findViewById(R.id.activity_resource_pubmed_detail_progressbar_pdf);

        // The loading dialog is shown by queryPubMedDetail and hidden by the handler.
        // mProgressDialog shows download progress from the broadcasts.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
        mDownLoadDialog = CmnUi.createUnCanelableProgressDialog(this);
        mProgressDialog = new ProgressDialog(this);

        mDownloadBtn.setOnClickListener(this);

        mCheckDetailTV.setOnClickListener(this);
        mPdfLinearLayout.setOnClickListener(this);
        this.mBackIBtn.setOnClickListener(this);
        this.mBookShelfIBtn.setOnClickListener(this);
        this.mShareIBtn.setOnClickListener(this);
        //注册广播 进行更新UI
        IntentFilter intentFilter = new IntentFilter("BroadCast_DownLoad");
        // Must stay paired with the unregister call in onDestroy. Without it, download broadcasts
        // would not reach mHandler and the button would never leave its downloading label.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Makes the content visible and fills it from mPubMedDetailInfo. The citation line reads, for
     * example, the quote label followed by WoS(12)、Google Scholar(30) when isiby is 12 and
     * googleby is 30.
     */
    private void updatePubMedInfos() {
        mScrollView.setVisibility(View.VISIBLE);
        mTitleTV.setText(mPubMedDetailInfo.getTitle());
        mAuthorTV.setText(mPubMedDetailInfo.getAuthor());
        mSourceTV.setText(mPubMedDetailInfo.getSource());
        mTimesTV.setText(this.getResources().getString(R.string.resource_quote_times) + "WoS(" + mPubMedDetailInfo.getIsiby()
                + ")、Google Scholar(" + mPubMedDetailInfo.getGoogleby() + ")");
        mAbsTV.setText(mPubMedDetailInfo.getAbs_en());
        // The abstract header and divider are hidden when the abstract text is empty, so the page
        // shows no empty section.
        if (TextUtils.isEmpty(mAbsTV.getText().toString())) {
            mAbsLabelTV.setVisibility(View.GONE);
            mAbsLineView.setVisibility(View.GONE);
        } else {
            mAbsLabelTV.setVisibility(View.VISIBLE);
            mAbsLineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 从列表数据中更新
     */
    private void updatePubMedInfosForList() {
        // Used only when the article has no URL, so no detail request is made. Citation counts are
        // written as fixed zeros, and the caller makes the content visible.
        mTitleTV.setText(mPubMedResourceInfo.getTitle());
        mAuthorTV.setText(mPubMedResourceInfo.getAuthor());
        mSourceTV.setText(mPubMedResourceInfo.getSource());
        mTimesTV.setText(this.getResources().getString(R.string.resource_quote_times) + "WoS(0)、Google Scholar(0)");
    }

    /**
     * Turns mFileUrl, bPdf and mPermissionStatus into the button label, colour and visibility of
     * the detail link. The label set here is what onClick later compares, so every label change
     * also changes tap behaviour.
     */
    private void updateDownloadBtn() {
        mPdfProgressBar.setVisibility(View.GONE);
        // Resets the detail link first. Each branch below then decides whether it shows.
        showDetail(false);
        // With no link at all the button is greyed, but it is not made unclickable. A tap falls
        // through onClick because no label branch matches.
        if (mFileUrl.isEmpty()) {
            mDownloadBtn.setText(R.string.resource_search_download_no);
            mPdfLinearLayout.setVisibility(View.VISIBLE);
            mDownloadLoadingLL.setVisibility(View.GONE);
            mDownloadBgLL.setBackgroundResource(R.drawable.pub_rounded_bg_gray);
            mDownloadBtn.setTextColor(getResources().getColor(R.color.white));
            showDetail(false);
        } else {
            if (bPdf) {
                // Both statuses allow the file itself. The order of checks below prefers an
                // existing local file, then the queue state, and only then offers a fresh
                // download.
                if (mPerDownloadFullText.equals(mPermissionStatus) || mPerNoNeedToApply.equals(mPermissionStatus)) {
                    //可以在线阅读  可以成功下载
                    mDownloadBtn.setClickable(true);
                    File tempfile = new File(mFilePath);
                    if (mPerDownloadFullText.equals(mPermissionStatus)) {
                        showDetail(true);
                    } else if (mPerNoNeedToApply.equals(mPermissionStatus)) {
                        showDetail(false);
                    }
                    // A file already at mFilePath counts as downloaded even if it was saved for
                    // another article with the same title.
                    if (tempfile.exists()) {
                        bDownloaded = true;
                        mDownloadBtn.setText(R.string.resource_search_read);
                    } else if (HttpDownLoadThread.getInstance().isDownloadingByFilePath(mFilePath) == 0) {
                        mDownloadBtn.setText(getResources().getString(R.string.resource_file_downloading));
                        //显示正在下载的圈圈
                        mPdfProgressBar.setVisibility(View.VISIBLE);
                    } else if (HttpDownLoadThread.getInstance().isDownloadingByFilePath(mFilePath) == 1) {
                        mDownloadBtn.setText(getResources().getString(R.string.resource_file_waiting));
                        //显示正在下载的圈圈
                        mPdfProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        mDownloadBtn.setText(getResources().getString(R.string.resource_search_download_total));
                    }
                    mPdfLinearLayout.setVisibility(View.VISIBLE);
                    mDownloadLoadingLL.setVisibility(View.GONE);
                    mDownloadBgLL.setBackgroundResource(R.drawable.pub_rounded_bg_white_frame_gray_has_selector);
                    mDownloadBtn.setTextColor(getResources().getColor(R.color.textcolor_191919));
                } else if (mPerApplyFullText.equals(mPermissionStatus)) {
                    //可以去全文申请 按钮为申请
                    mDownloadBtn.setText(R.string.resource_download_apply);
                    mDownloadBtn.setClickable(true);
                    //显示mPdfLinearLayout
                    mPdfLinearLayout.setVisibility(View.VISIBLE);
                    mDownloadLoadingLL.setVisibility(View.GONE);
                    //button的颜色 不一样
                    mDownloadBgLL.setBackgroundResource(R.drawable.pub_rounded_bg_white_frame_gray_has_selector);
                    mDownloadBtn.setTextColor(getResources().getColor(R.color.textcolor_191919));
                    showDetail(true);
                } else if (mPerUserApply.equals(mPermissionStatus) || mPerPubmedApply.equals(mPermissionStatus)) {
                    //pubmed审核中 按钮为审核中
                    mDownloadBtn.setText(R.string.resource_download_check);
                    mDownloadBtn.setClickable(false);
                    //显示mPdfLinearLayout
                    mPdfLinearLayout.setVisibility(View.VISIBLE);
                    mDownloadLoadingLL.setVisibility(View.GONE);
                    //button的颜色 不一样
                    mDownloadBgLL.setBackgroundResource(R.drawable.pub_rounded_bg_gray);
                    mDownloadBtn.setTextColor(getResources().getColor(R.color.white));
                    showDetail(true);
                } else if (mPerRefuseByUser.equals(mPermissionStatus) || mPerRefuseByPubmed.equals(mPermissionStatus)) {
                    //pubmed拒绝申请  按钮为拒绝
                    mDownloadBtn.setText(R.string.resource_download_refuse);
                    mDownloadBtn.setClickable(true);
                    //显示mPdfLinearLayout
                    mPdfLinearLayout.setVisibility(View.VISIBLE);
                    mDownloadLoadingLL.setVisibility(View.GONE);
                    //button的颜色 不一样
                    mDownloadBgLL.setBackgroundResource(R.drawable.pub_rounded_bg_white_frame_gray_has_selector);
                    mDownloadBtn.setTextColor(getResources().getColor(R.color.textcolor_191919));
                    showDetail(true);
                } else if (mPerNoUser.equals(mPermissionStatus)) {
                    //用户未登陆 为登陆
                    mDownloadBtn.setText(R.string.resource_search_download_login);
                    mDownloadBtn.setClickable(true);
                    //显示mPdfLinearLayout
                    mPdfLinearLayout.setVisibility(View.VISIBLE);
                    mDownloadLoadingLL.setVisibility(View.GONE);
                    //button的颜色 不一样
                    mDownloadBgLL.setBackgroundResource(R.drawable.pub_rounded_bg_white_frame_gray_has_selector);
                    mDownloadBtn.setTextColor(getResources().getColor(R.color.textcolor_191919));
                    //未登录时只需要提示登录状态
                    showDetail(false);
                } else if (mPerUserWithoutAudit.equals(mPermissionStatus)
                        || mPerUserWithoutGroupid.equals(mPermissionStatus)
                        || mPerNoWenXianInfo.equals(mPermissionStatus)
                        || mPerNoWenXianGroupid.equals(mPermissionStatus)
                        || mPerWithoutPlace.equals(mPermissionStatus)
                        || mPerOtherErr.equals(mPermissionStatus)) {
                    mDownloadBtn.setText(R.string.resource_download_no_permission);
                    mDownloadBtn.setClickable(false);
                    //显示mPdfLinearLayout
                    mPdfLinearLayout.setVisibility(View.VISIBLE);
                    mDownloadLoadingLL.setVisibility(View.GONE);
                    mDownloadBgLL.setBackgroundResource(R.drawable.pub_rounded_bg_gray);
                    mDownloadBtn.setTextColor(getResources().getColor(R.color.white));

                    showDetail(false);
                } else {
                    //权限还没请求到
                    showDetail(false);
                    // Reached when the status is empty or still unfetched. The loading row stays
                    // up until queryDownloadPermissionStatus answers, and its callbacks call this
                    // method again. parsePermissionStatusValue maps any unknown answer to a known
                    // code, so this branch is not reached a second time.
                    mPdfLinearLayout.setVisibility(View.GONE);
                    mDownloadLoadingLL.setVisibility(View.VISIBLE);
                    mDownloadBgLL.setBackgroundResource(R.drawable.pub_rounded_bg_white_frame_gray_has_selector);
                    mDownloadBtn.setTextColor(getResources().getColor(R.color.textcolor_191919));
                    //请求权限状态
                    queryDownloadPermissionStatus();
                }
            } else {
                // A link that is not a PDF is offered as a page to visit. onClick opens it in
                // WebViewActivity.
                mDownloadBtn.setText(R.string.resource_search_download_visit);
                //显示mPdfLinearLayout
                mPdfLinearLayout.setVisibility(View.VISIBLE);
                mDownloadLoadingLL.setVisibility(View.GONE);
                mDownloadBgLL.setBackgroundResource(R.drawable.pub_rounded_bg_gray);
                mDownloadBtn.setTextColor(getResources().getColor(R.color.white));
                //当文件不能下载时  只需要提示无Pdf
                showDetail(false);
            }
        }
    }

    /**
     * 是否显示详细
     *
     * @param isShow
     */
    private void showDetail(boolean isShow) {
        if (isShow) {
            mCheckDetailTV.setVisibility(View.VISIBLE);
        } else {
            mCheckDetailTV.setVisibility(View.GONE);
        }
    }

    /**
     * An empty URL skips the network and shows the list data with a button computed from the empty
     * mFileUrl. Otherwise it shows the loading dialog and queues the detail request, whose
     * callback drives the rest of the loading chain.
     */
    private void queryPubMedDetail() {

        if (TextUtils.isEmpty(mPubMedResourceInfo.getUrl())) {
            updatePubMedInfosForList();
            updateDownloadBtn();
            mScrollView.setVisibility(View.VISIBLE);
            //正文的Linearlayout
            mPdfLinearLayout.setVisibility(View.VISIBLE);
            mDownloadLoadingLL.setVisibility(View.GONE);
            return;
        }

        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "get_pubmed_search_detail");
        params.put("url", mPubMedResourceInfo.getUrl());
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_Zshos, params, mPubMedDetailCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * The citation endpoint is keyed by DOI, so without a DOI nothing is queued and the citation
     * text keeps its current values.
     */
    private void queryQuoteTimes() {
        if (TextUtils.isEmpty(mPubMedDetailInfo.getDoi())) {
            //连Doi都没有得到 直接不可以下载
            bDownloadAvailable = false;
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "getMessage");
        params.put("control", "googleby");
        params.put("type", "api");
        params.put("doi", mPubMedDetailInfo.getDoi());
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_Googleby, params,
                mQuoteTimesCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * Sends the DOI in the url parameter together with fixed values for the other keys. With no
     * DOI it redraws the button at once; mFileUrl is still "", so the no-download state shows.
     */
    private void getPdfDownload() {
        if (TextUtils.isEmpty(mPubMedDetailInfo.getDoi())) {
            //连Doi都没有得到 直接不可以下载
            //可下之前会先判断能否下载 这里不能下载只需要将能否下载状态改为false  接着更新布局
            bDownloadAvailable = false;
            mPdfLinearLayout.setVisibility(View.VISIBLE);
            mDownloadLoadingLL.setVisibility(View.GONE);
            updateDownloadBtn();
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "get_pdf_download");
        params.put("school_bh", "zshos");
        params.put("url", mPubMedDetailInfo.getDoi());
        params.put("type", "1");
        params.put("db_id", "5");
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_Zshos, params,
                mGetPdfDownloadCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    private void queryBookIsExistShelf() {
        // Skipped for a logged-out user or an article without a URL. The exist query is keyed by
        // the list item's URL.
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mPubMedResourceInfo.getUrl())) return;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "get_is_exist");
        params.put("user_id", mUserId);
        params.put("docid", mPubMedResourceInfo.getUrl());
        params.put("v", "2");
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, params,
                mExistShelfCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * A logged-out tap shows a toast and opens login. Otherwise it sends the current bCollected as
     * type, and the handler flips the flag only after the server accepts.
     */
    private void addOrDelShelf() {
        if (TextUtils.isEmpty(mUserId)) {
            ToastOpt.CreateToast(this, this.getResources().getString(R.string.toast_shelf_tips));
            UtilMedic.goToLogin(this);
        } else {
            LogUtil.logI("TIANJIA");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", "set_doc_shelf");
            params.put("user_id", mUserId);
            // Uses the detail record's URL as doc_id, while queryBookIsExistShelf sends the list
            // item's URL as docid.
            params.put("doc_id", mPubMedDetailInfo.getUrl());
            params.put("author", mPubMedDetailInfo.getAuthor());
            params.put("coverurl", "");
            params.put("title", mPubMedDetailInfo.getTitle());
            params.put("resourceurl", mFileUrl);
            params.put("type", bCollected ? "1" : "0");
            params.put("model", "0");
            params.put("v", "2");
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, params,
                    mSetShelfCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    /**
     * 根据userid 和 文献url 查询权限状态
     */
    private void queryDownloadPermissionStatus() {
        // Sends a GET with the user id, article URL and DOI URL. On a 0 code the body is parsed
        // into mPermissionStatus. Any other code or a failure sets mPerOtherErr. Both paths redraw
        // the button and reveal the download area.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", mUserId);
        params.put("url", mPubMedDetailInfo.getUrl());
        params.put("doiUrl", mPubMedDetailInfo.getDoiUrl());
        mManager.get(TelroFenDefines.HttpUrl_EBook_java + "isCanApply.do", new IHttpListener() {

            @Override
            public void onSuccess(int code, String data) {
                if (code == 0) {
                    parsePermissionStatusValue(data);
                } else {
                    mPermissionStatus = mPerOtherErr;
                }
                // Runs after mPermissionStatus is final, so updateDownloadBtn takes a known branch
                // and does not query again.
                updateDownloadBtn();
                updateView();
            }

            @Override
            public void onFailure(String error) {
                mPermissionStatus = mPerOtherErr;
                updateDownloadBtn();
                updateView();
            }
        }, params);
    }

    /**
     * 根据userid 和 文献url 提交全文申请
     */
    private void queryDownloadPermission() {
        // Posts the apply request with the article fields. Only a 0 code with body "true" counts
        // as submitted. That case shows a tip dialog and re-fetches the status so the button can
        // move to the checking state. Other bodies, or a failure, show the apply-again toast.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", mUserId);
        params.put("url", mPubMedDetailInfo.getUrl());
        params.put("doiUrl", mPubMedDetailInfo.getDoiUrl());
        params.put("doi", mPubMedDetailInfo.getDoi());
        params.put("author", mPubMedDetailInfo.getAuthor());
        params.put("title", mPubMedDetailInfo.getTitle());
        mManager.post(TelroFenDefines.HttpUrl_EBook_java + "submitApply.do", new IHttpListener() {

            @Override
            public void onSuccess(int code, String data) {
                if (code == 0) {
                    if (!TextUtils.isEmpty(data)) {
                        if ("true".equals(data)) {
                            //申请请求已提交
                            CmnUi.showTipDialog(PubMedDetailActivity.this.getResources().getString(
                                    R.string.resource_apply_has_submit), PubMedDetailActivity.this);
                            //点击申请后 需要重新获取权限状态
                            queryDownloadPermissionStatus();
                        } else {
                            //重新申请
                            ToastOpt.CreateToast(PubMedDetailActivity.this, PubMedDetailActivity.this.getResources().getString(
                                    R.string.resource_apply_again));
                        }
                    } else {
                        //重新申请
                        ToastOpt.CreateToast(PubMedDetailActivity.this, PubMedDetailActivity.this.getResources().getString(
                                R.string.resource_apply_again));
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                ToastOpt.CreateToast(PubMedDetailActivity.this, PubMedDetailActivity.this.getResources().getString(
                        R.string.resource_apply_again));
            }
        }, params);
    }

    /**
     * Swaps the loading row for the download area after the permission query has answered.
     */
    private void updateView() {
        mPdfLinearLayout.setVisibility(View.VISIBLE);
        mDownloadLoadingLL.setVisibility(View.GONE);
    }

    /**
     * String.valueOf makes a null title into "null", so it never throws. Example: "A/B\C" becomes
     * "A_B_C", and the caller appends ".pdf".
     */
    private static String toFileName(String title) {
        return String.valueOf(title).replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    /**
     * 解析权限状态
     */
    private void parsePermissionStatusValue(String data) {
        // An empty body keeps the previous status. If that was "", the check below turns it into
        // mPerOtherErr.
        if (!TextUtils.isEmpty(data)) {
            mPermissionStatus = data;
        }
        // Only the fourteen known codes survive. For example, a body of "12" is not in the list
        // and becomes "6", which updateDownloadBtn shows as no permission.
        if (!Arrays.asList(mPerNoUser, mPerUserWithoutAudit, mPerUserWithoutGroupid, mPerNoWenXianInfo, mPerNoWenXianGroupid,
                mPerWithoutPlace, mPerOtherErr, mPerApplyFullText, mPerUserApply, mPerPubmedApply, mPerRefuseByUser,
                mPerRefuseByPubmed, mPerDownloadFullText, mPerNoNeedToApply).contains(mPermissionStatus)) {
            //无法识别的状态按其他错误处理 不再重复请求
            mPermissionStatus = mPerOtherErr;
        }
    }

    private void checkApply() {

    }

    /**
     * The download button and the area around it share one action, chosen by comparing the
     * button's current text with the label resources that updateDownloadBtn set. Labels with no
     * branch here, such as no-download or checking, do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == mDownloadBtn || v == mPdfLinearLayout) {
            if (mDownloadBtn.getText().toString().equals(getResources().getString(R.string.resource_search_download_total))) {
                downloadDialog();
            } else if (mDownloadBtn.getText().toString().equals(getResources().getString(R.string.resource_search_read))) {
                // The file is checked again at tap time, because it may have been removed since
                // the label was set.
                File file = new File(mFilePath);
                if (file.exists()) {
                    UtilMedic.jumpPdf(mFilePath, mPubMedDetailInfo.getTitle(), this);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.resource_file_notexit), Toast.LENGTH_SHORT).show();
                }
            } else if (mDownloadBtn.getText().toString().equals(getResources().getString(R.string.resource_search_download_visit))) {
                // Opens mFileUrl, which here is the non-PDF link found by the PDF lookup.
                Intent intent = new Intent(PubMedDetailActivity.this, WebViewActivity.class);
                intent.putExtra("IntentParam_User1", mFileUrl);
                intent.putExtra("IntentParam_User2", getResources()
                        .getString(R.string.resource_article_original));
                startActivity(intent);
            } else if (mDownloadBtn.getText().toString().equals(getResources().getString(R.string.resource_file_downloading))
                    || mDownloadBtn.getText().toString().equals(getResources().getString(R.string.resource_file_waiting))) {
                // Reopens the progress dialog for a download already in the queue rather than
                // starting another.
                mProgressDialog.show(17);
            } else if (mDownloadBtn.getText().toString().equals(getResources().getString(R.string.resource_search_download_login))) {
                UtilMedic.goToLogin(this);
            } else if(mDownloadBtn.getText().toString().equals(getResources().getString(R.string.resource_download_apply)) ||
            		mDownloadBtn.getText().toString().equals(getResources().getString(R.string.resource_download_refuse))){
            	// Used for both the apply and the refused labels, so a refused user can submit a
            	// new application.
            	queryDownloadPermission();
            }
        } else if (v == this.mBackIBtn) {
            this.finish();
        } else if (v == this.mBookShelfIBtn) {
            addOrDelShelf();
        } else if (v == this.mShareIBtn) {
            shareBook();
        } else if (v == this.mCheckDetailTV) {
            // Passes the detail record to AuditDetailActivity through the data store under a fixed
            // key, together with the current status.
            DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_PubMed", "Object");
            DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_PubMed", mPubMedDetailInfo);

            Intent intent = new Intent(PubMedDetailActivity.this, AuditDetailActivity.class);
            intent.putExtra("IntentParam_User1", mPermissionStatus);
            intent.putExtra("IntentParam_User2", "DataStoreId_SearchSelect_PubMed");
            startActivity(intent);
        }
    }

    /**
     * The shared text carries the title in corner brackets and the getKanname value labelled PMID,
     * with the app download link as both target and text.
     */
    private void shareBook() {
        ShareDialog.getInstance().updateContext(this);
        ShareDialog.getInstance().updateData(getString(R.string.share_recommend_pub) + ":\u300a" + mPubMedDetailInfo.getTitle() + "\u300b" + "\nPMID:" + mPubMedDetailInfo.getKanname()
                , getString(R.string.share_app_download_title) + "：" + AppDefines.App_Download, AppDefines.App_Download, AppDefines.App_Download,
                "", TelroFenDefines.Share_app_img);
        ShareDialog.getInstance().show();
    }

    private void downloadDialog() {
        // Checks mUser, which onResume does not refresh. A user stored after onCreate is only seen
        // here once onActivityResult with request code 4 has reloaded it.
        if (mUser == null) {
            UtilMedic.goToLogin(this);
        } else {
            if (!mFileUrl.isEmpty()) {
                // Asks before downloading. Example: with mFileSize 0 the text uses the
                // unknown-size string, and otherwise the formatted size. Confirming reaches
                // mHandler case 17, which queues the download.
                mDownLoadAskDialog = CmnUi.createNormalAskDialog(this, mHandler,
                        (this.getResources().getString(R.string.resource_download_size))
                                + (mFileSize == 0 ? this.getResources().getString(R.string.resource_download_size_unknow) : FileOpt.formetFileSize(mFileSize)) + "，"
                                + (this.getResources().getString(R.string.resource_download_now)));
                if (mDownLoadAskDialog != null && !mDownLoadAskDialog.isShowing()) {
                    mDownLoadAskDialog.show();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.resource_file_notexit), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called only from the handler after a successful shelf add, once bCollected has already
     * flipped to true.
     */
    private void collectPubMed() {
        mBookShelfIBtn.setImageResource(R.drawable.selections_book_bookshelf_selected);
        ToastOpt.CreateToast(this, getResources().getString(R.string.resource_add_shelf_success));
    }

    private void unCollectPubMed() {
        mBookShelfIBtn.setImageResource(R.drawable.selections_book_bookshelf_unselected);
        ToastOpt.CreateToast(this, getResources().getString(R.string.resource_remove_shelf_success));
    }

    /**
     * Checks for the file again, because the open dialog can be confirmed some time after the
     * download finished.
     */
    private void openPdf() {
        File file = new File(mFilePath);
        if (file.exists()) {
            UtilMedic.jumpPdf(mFilePath, mPubMedDetailInfo.getTitle(), this);
        } else {
            Toast.makeText(this, getResources().getString(R.string.resource_file_notexit), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finishes on back and returns false for every key, so no key event is reported as handled
     * here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Each time the screen comes to the front, it takes the user id from the stored user and
     * rechecks the shelf state. mUser itself is left unchanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        User user = (User) DataStoreOpt.getInstance().getDataStore(
                TelroFenDefines.USER_KEY);
        if (user != null) {
            mUserId = user.getId() + "";
            queryBookIsExistShelf();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in initView. Without this, later download broadcasts
        // would still post to this activity's handler after it is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 4 with RESULT_OK, it reloads the user and puts back the loading row. It
        // then re-fetches the permission status, whose callback calls updateDownloadBtn with the
        // new answer.
        super.onActivityResult(requestCode, resultCode, data);
        //登录页返回
        if (requestCode == 4
                && resultCode == Activity.RESULT_OK) {
            mUser = (User) DataStoreOpt.getInstance().getDataStore(
                    TelroFenDefines.USER_KEY);
            if (mUser != null) {
                mUserId = mUser.getId() + "";
            }
            //恢复按钮的状态
            mPdfLinearLayout.setVisibility(View.GONE);
            mDownloadLoadingLL.setVisibility(View.VISIBLE);
            queryDownloadPermissionStatus();
        }
    }
}
