/*
 * Shows the signed-in user's saved literature as a paged pull-to-refresh list, and swaps in a
 * pull-to-refresh scroll view holding an empty, login or error state. A reload from updateData or
 * a pull gesture goes through getLiteratureList, whose callback parses the JSON into mArrayList
 * and posts a result code to mHandler, where the view changes happen. Message 1 records the chosen
 * row in mLiteratureInfo and opens a bottom popup that leads to a type-specific detail screen or
 * to downloading or opening the row's PDF. PDF download events are re-sent as local broadcasts,
 * turned back into handler messages by mBroadcastReceiver, and used to refresh the popup label,
 * the list and the progress dialog. initView must run before any request, because the callbacks
 * touch the views and dialogs it creates.
 */
package com.telrofen.xtmedic.activity.BookShelf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.NoDataView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.FileOpt;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.ProgressDialog;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Util.UtilMedic;
import com.telrofen.xtmedic.activity.Account.LoginActivity;
import com.telrofen.xtmedic.activity.Resource.ArticleDetailActivity;
import com.telrofen.xtmedic.activity.Resource.PubMedDetailActivity;
import com.telrofen.xtmedic.activity.Resource.SearchActivity;
import com.telrofen.xtmedic.activity.Resource.WenXianDetailActivity;
import com.telrofen.xtmedic.adapter.BookShelf.LiteratureListAdapter;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;
import com.telrofen.xtmedic.vo.BookShelf.LiteratureInfo;
import com.telrofen.xtmedic.vo.Resource.GuideArticleInfo;
import com.telrofen.xtmedic.vo.Resource.PubMedResourceInfo;
import com.telrofen.xtmedic.vo.Resource.WenXianResourceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener handed to NoDataView, so the empty-state button lands in this
 * class's onClick.
 */
public class BookShelfLiteratureFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener{

    /**
     * Inflated once and kept for the fragment's lifetime, so a rebuilt view reuses the same
     * widgets and listeners.
     */
    private View mView = null;
    private LiteratureListAdapter mListAdapter = null;
    private PullToRefreshScrollView mPullToRefreshScrollView = null;
    private PullToRefreshListView mPullToRefreshListView = null;
    private NoDataView mNoDataView = null;
    private ListView mListView = null;

    /**
     * Holds every row loaded so far: a page 1 response clears it, later pages append to it, and
     * updateView copies the whole list into the adapter.
     */
    private ArrayList<LiteratureInfo> mArrayList = new ArrayList<LiteratureInfo>();
    private Dialog mLoadingDialog = null;
    /**
     * Replaced on each download click; case 17 in mHandler acts only when the message's obj is
     * this same instance.
     */
    private Dialog mDownLoadPdfDialog = null;
    private ProgressDialog mProgressDialog = null;

    private PopupWindow mPopupWindow = null;
    private TextView mPopUpCancleTextView = null;
    private TextView mPopUpDetailTextView = null;
    private TextView mPopUpPdfTextView = null;
    private ProgressBar mPopUpPdfProgressBar = null;
    private RelativeLayout mPopUpPdfLayout = null;

    /**
     * One-based page number sent to the server, 0 until updateData or a pull sets it. Only pull-up
     * on the list increments it; every other path resets it to 1.
     */
    private int mCurrentPage = 0;
    private User mUser = null;

    /**
     * Row chosen through message 1. The popup, the download request and mBroadcastReceiver all
     * read it, and the receiver drops broadcasts while it is still null.
     */
    private LiteratureInfo mLiteratureInfo = null;
    private LocalBroadcastManager mLocalBroadcastManager = null;// outlives the activity, so downloads can report after the fragment detaches


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept view may still belong to the previous container, so it is detached first;
        // otherwise adding it to the new container would fail because a view can have only one
        // parent.
        if (mView != null) {
            ViewGroup parent = (ViewGroup)mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }else{
            mView = inflater.inflate(R.layout.fragment_bookshelf_literature, container, false);
        }

        return mView;
    }

    /**
     * Keeps initData and initView to one run per fragment instance even when onActivityCreated
     * runs again for a rebuilt view, so the receiver is registered once. updateData still runs on
     * every call.
     */
    private boolean bInited = false;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(bInited == false){
            initData();
            initView();
            bInited = true;
        }

        updateData();
    }

    private void initData() {
    }

    /**
     * The list container shows rows and the scroll container hosts the empty or error state; at
     * any time mHandler and updateData make one visible and hide the other.
     */
    private void initView() {
        mListAdapter =  new LiteratureListAdapter(getActivity(), mHandler);

        mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.view_cmnobject_xlist_listview);
        mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);
        mPullToRefreshListView.setPullLoadEnabled(true);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        // With scroll loading off, the next page is fetched only by an explicit pull up, not by
        // reaching the end of the list.
        mPullToRefreshListView.setScrollLoadEnabled(false);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setAdapter(mListAdapter);

        mNoDataView = (NoDataView) mView.findViewById(R.id.has_nodata);
        mPullToRefreshScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.view_cmnobject_xlist_scrollview);
        // The NoDataView is moved into the inner ScrollView, and fillViewport stretches it to full
        // height, so the empty state itself can be pulled to reload.
        mPullToRefreshScrollView.removeView(mNoDataView);
        ScrollView mScrollView = mPullToRefreshScrollView.getRefreshableView();
        mScrollView.setFillViewport(true);
        mScrollView.addView(mNoDataView);
        mPullToRefreshScrollView.setPullLoadEnabled(true);
        mPullToRefreshScrollView.setScrollLoadEnabled(true);
        mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);

        mLoadingDialog = CmnUi.createCanelableProgressDialog(getActivity());
        mProgressDialog = new ProgressDialog(getActivity());
        // Registered once because of bInited and unregistered in onDestroy, so registration and
        // removal match one-to-one.
        IntentFilter filter = new IntentFilter("BroadCast_DownLoad");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Re-reads the user from the shared DataStoreOpt on each call, so a login or logout elsewhere
     * takes effect on the next reload.
     */
    private void updateData(){
        mUser = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
        if(mUser == null){
            // getString needs an attached fragment; when detached, the logged-out state is simply
            // not drawn.
            if(isAdded()) {
                mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                mNoDataView.updateData(getString(R.string.account_login), this, R.drawable.ic_no_bookshelf, getString(R.string.bookshelf_unlogin));
                mPullToRefreshListView.setVisibility(View.GONE);
            }
        }else{
            // Hidden again by message 4097 or 4098, whichever the request produces.
            mLoadingDialog.show();
            mCurrentPage = 1;
            getLiteratureList();
        }
    }

    /**
     * Rebuilds the adapter from scratch each time, so the list always mirrors mArrayList in full,
     * including appended pages.
     */
    private void updateView() {
        mListAdapter.removeAll();
        mListAdapter.addItemArrayList(mArrayList);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the popup and looks up its views only on first use; later calls reuse them and just
     * rebind the listeners and reposition it.
     */
    private void showPopupWindow(View parent) {
        if (mPopupWindow == null) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.popup_bookshelf_book, null);
            mPopupWindow = new PopupWindow(view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

            mPopUpCancleTextView = (TextView) view.findViewById(R.id.popup_bookshelf_book_textview_cancel);
            mPopUpDetailTextView = (TextView) view.findViewById(R.id.popup_bookshelf_book_textview_detail);
            mPopUpPdfTextView = (TextView) view.findViewById(R.id.popup_bookshelf_book_textview_pdf);
            mPopUpPdfProgressBar = (ProgressBar) view.findViewById(R.id.popup_bookshelf_book_progressbar_pdf);
            mPopUpPdfLayout = (RelativeLayout) view.findViewById(R.id.popup_bookshelf_book_layout_pdf);
        }
        mPopUpDetailTextView.setText(getResources().getString(R.string.bookshelf_literature_detail));
        mPopUpCancleTextView.setOnClickListener(mOnClickListener);
        mPopUpDetailTextView.setOnClickListener(mOnClickListener);
        mPopUpPdfTextView.setOnClickListener(mOnClickListener);
        mPopUpPdfLayout.setOnClickListener(mOnClickListener);

        // 要为popWindow设置一个背景才有效
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Base_Widget_AppCompat_ListPopupWindow);
        // Anchored at the bottom centre of the fragment's root view.
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Runs after showing so the PDF row matches the current row's file and download state.
        updatePopupWindow();
    }

    /**
     * The PDF label text doubles as state for the click handler and for case 4101. No PDF path
     * hides the row; an existing file gives "read"; a queued or active download shows the progress
     * bar with its label; anything else offers "download".
     */
    private void updatePopupWindow(){
        if(mLiteratureInfo.getPdfPath().isEmpty() == false){
            File file = new File(mLiteratureInfo.getPdfPath());
            if(file.exists()){
                mPopUpPdfTextView.setText(getResources().getString(R.string.bookshelf_book_readpdf));
                mPopUpPdfProgressBar.setVisibility(View.GONE);
            }else{
                // Example: tapping download queues the file, so the first refresh finds Waiting
                // and shows the waiting label; once transfer starts the same check returns
                // Downloading, and after success file.exists() wins.
                if(HttpDownLoadThread.getInstance().isDownloadingByFilePath(mLiteratureInfo.getPdfPath()) == HttpDownLoadThread.Downloading){
                    mPopUpPdfProgressBar.setVisibility(View.VISIBLE);
                    mPopUpPdfTextView.setText(getString(R.string.resource_file_downloading));
                }else if (HttpDownLoadThread.getInstance().isDownloadingByFilePath(mLiteratureInfo.getPdfPath()) == HttpDownLoadThread.Waiting) {
                    mPopUpPdfProgressBar.setVisibility(View.VISIBLE);
                    mPopUpPdfTextView.setText(getString(R.string.resource_file_waiting));
                }else {
                    mPopUpPdfProgressBar.setVisibility(View.GONE);
                    mPopUpPdfTextView.setText(getResources().getString(R.string.bookshelf_book_downloadpdf));
                }
            }
            mPopUpPdfLayout.setVisibility(View.VISIBLE);
        }else{
            mPopUpPdfLayout.setVisibility(View.GONE);
        }

        mPopUpCancleTextView.setText(getString(R.string.account_cancel));
    }

    /**
     * With no user it only ends the refresh animations, so a pull while logged out stops spinning
     * without sending a request.
     */
    private void getLiteratureList() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        if(mUser == null){
            onXListViewLoaded();
        }else {
            param.put("action", "get_doc_shelf");
            param.put("user_id", mUser.getId());
            param.put("page", mCurrentPage);
            // Ten rows per page: page 2 asks for rows 11 to 20, which are appended after page 1's
            // rows.
            param.put("p_num", 10);
            param.put("v", 2);
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param,
                    mGetLiteratureCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    /**
     * Fills mArrayList from the response and leaves every view change to mHandler, signalled by
     * 4097 for success and 4098 for failure.
     */
    private IHttpRequestListener mGetLiteratureCallBack = new IHttpRequestListener() {
        public void onSuccess(String value) {
            try {
                JSONObject jsonObj = new JSONObject(value);
                int error_code = jsonObj.getInt("error_code");
                // A nonzero error_code or a missing content array takes the same path as a network
                // failure.
                if (error_code == 0 && jsonObj.has("content")) {
                    JSONArray jsonArray = jsonObj.getJSONArray("content");
                    // Only the first page replaces earlier rows; later pages append.
                    if (mCurrentPage == 1) {
                        mArrayList.clear();
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jb = jsonArray.getJSONObject(i);

                        LiteratureInfo info = new LiteratureInfo();
                        info.setId(jb.getString("docid"));
                        info.setName(jb.getString("title"));
                        info.setAuthor(jb.getString("author"));

                        ///进行数据设定
                        //	 model: 0：pubmed；1：万方；2：指南文献
                        int type = jb.getInt("model");
                        // Only model values 0, 1 and 2 set a type; any other value leaves the type
                        // as LiteratureInfo was constructed, and the detail click then opens
                        // nothing.
                        if(type == 0){
                            info.setType(0);
                        }else if(type == 1){
                            info.setType(1);
                        }else if(type == 2){
                            info.setType(2);
                        }

                        // A PDF path and URL are set only when resourceurl ends in ".pdf" exactly
                        // as written; other rows keep LiteratureInfo's own path.
                        if (jb.has("resourceurl") && jb.getString("resourceurl").length() > 0) {
                            if (jb.getString("resourceurl").endsWith(".pdf")) {
                                // The cache file is named after the title: "Heart/Lung" becomes
                                // Const_Cache_Dir + "Heart_Lung.pdf". Rows with the same title
                                // share one file.
                                String filePath = TelroFenDefines.Const_Cache_Dir + toFileName(jb.getString("title")) + ".pdf";
                                info.setPdfPath(filePath);
                                info.setPdfUrl(jb.getString("resourceurl"));

                            }
                        }

                        mArrayList.add(info);
                    }
                    Message message = new Message();
                    message.what = 4097;
                    // obj marks the sender, and case 4097 ignores any message whose obj is not
                    // this listener.
                    message.obj = mGetLiteratureCallBack;
                    mHandler.sendMessage(message);
                } else {
                    onFailure(value);
                }
            }catch (JSONException e) {
                e.printStackTrace();
                onFailure(value);
            }
        }

        // Carries the raw response text; case 4098 does not check obj and always shows the
        // network-error state.
        public void onFailure(String value) {
            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Replaces both slash kinds so the title stays one name inside the cache directory: "A/B\C"
     * gives "A_B_C".
     */
    private static String toFileName(String title) {
        return title.replace('/', '_').replace('\\', '_');
    }

    /**
     * Turns download broadcasts back into mHandler messages tagged with mPdfDownLoadCallback, so
     * the handler's identity checks accept them.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BroadCast_DownLoad")) {
                if(mLiteratureInfo != null){
                    Message msg = new Message();
                    String state = intent.getStringExtra("state");

                    // A state matching none of the three branches still sends msg with what 0,
                    // which no case in mHandler handles.
                    if (state.equals("BroadCast_DownLoad_Progress")) {
                        msg.what = 4101;
                        msg.obj = mPdfDownLoadCallback;

                        Bundle bundle = new Bundle();
                        bundle.putString("url", intent.getStringExtra("url"));
                        bundle.putInt("progress", intent.getIntExtra("progress",0));
                        bundle.putInt("current", intent.getIntExtra("current",0));
                        bundle.putInt("total", intent.getIntExtra("total",0));
                        msg.setData(bundle);
                    } else if (state.equals("BroadCast_DownLoad_Success")) {
                        msg.what = 4099;
                        msg.obj = mPdfDownLoadCallback;

                        Bundle bundle = new Bundle();
                        bundle.putString("filePath", intent.getStringExtra("filePath"));
                        msg.setData(bundle);
                    } else if (state.equals("BroadCast_DownLoad_Failure")) {
                        msg.what = 4100;
                        msg.obj = mPdfDownLoadCallback;

                        Bundle bundle = new Bundle();
                        // For failures this extra holds the error text, not a path; the handler
                        // does not read it.
                        bundle.putString("filePath", intent.getStringExtra("filePath"));
                        msg.setData(bundle);
                    }

                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment,
     * and every view change from the request and download paths runs there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 4101:{ //下载进度
                    if ((msg.obj == mPdfDownLoadCallback)) {
                        Bundle bundle = msg.getData();
                        int progress = bundle.getInt("progress");
                        int current = bundle.getInt("current");
                        int total = bundle.getInt("total");
                        // Builds a "current/total" size caption from the byte counts for the
                        // progress dialog.
                        String notify = FileOpt.formetFileSize(current)+ "/" + FileOpt.formetFileSize(total);
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.updateProgress(progress, notify);
                        }

                        // The popup and list are refreshed only until the label reads
                        // "downloading"; after the first tick switches it, later ticks skip the
                        // two download-state queries and only move the progress dialog.
                        if(mPopUpPdfTextView.getText().toString().equals(getResources().getString(R.string.resource_file_downloading)) == false) {
                            updatePopupWindow();
                            mListAdapter.notifyDataSetChanged();
                        }
                    }
                }break;
                // Success and failure both refresh the popup and list from disk and download
                // state, and both close the progress dialog.
                case 4100: //下载失败，与成功一样刷新
                case 4099: { //下载成功
                    if (msg.obj == mPdfDownLoadCallback) {
                        mListAdapter.notifyDataSetChanged();
                        // After success the file exists, so the label reads "read"; after failure
                        // no file exists and nothing is queued, so it returns to "download".
                        updatePopupWindow();
                        mProgressDialog.hide();
                    }
                }break;

                // The containers are set for the non-empty case first, then page 1 with no rows
                // switches to the empty state; any later page keeps the list.
                case 4097: { //请求成功
                    if (msg.obj == mGetLiteratureCallBack) {
                        mPullToRefreshScrollView.setVisibility(View.GONE);
                        mPullToRefreshListView.setVisibility(View.VISIBLE);
                        if (mCurrentPage == 1) {
                            if (mArrayList == null|| (mArrayList != null && mArrayList.size() <= 0)) {
                                mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                                mPullToRefreshListView.setVisibility(View.GONE);
                                // The empty state's button text and this fragment as listener send
                                // the user to search through onClick.
                                mNoDataView.updateData(getString(R.string.bookshelf_find_literatures), BookShelfLiteratureFragment.this, R.drawable.ic_no_bookshelf, getString(R.string.bookshelf_nodata_title));
                            }else{
                                mPullToRefreshScrollView.setVisibility(View.GONE);
                                mPullToRefreshListView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mPullToRefreshScrollView.setVisibility(View.GONE);
                            mPullToRefreshListView.setVisibility(View.VISIBLE);
                        }
                        // Ends both refresh animations and the loading dialog only after the
                        // adapter holds the new rows.
                        updateView();
                        onXListViewLoaded();
                        mLoadingDialog.hide();
                    }
                }break;

                // Passes no button text and no listener, so the error state shows no working
                // action; pulling the scroll view is the way to retry.
                case 4098: { //请求失败
                    mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                    mNoDataView.updateData("", null, R.drawable.ic_server_error, getString(R.string.net_error));
                    mPullToRefreshListView.setVisibility(View.GONE);
                    mLoadingDialog.hide();
                    onXListViewLoaded();
                }break;

                // Reads the row from the message data under "com.tutor.objecttran.ser" and makes
                // it the current row.
                case 1:{
                    mLiteratureInfo = (LiteratureInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
                    showPopupWindow(mView);
                    // The detail click runs at once, dismissing the popup it just opened and
                    // starting the detail screen; the popup's views and label are still set up.
                    mOnClickListener.onClick(mPopUpDetailTextView);
                }break;

                // Acts only for the current ask dialog: it opens the progress dialog, queues the
                // current row's URL to its cache path with mPdfDownLoadCallback, and closes the
                // ask dialog.
                case 17:{//下载确认弹出框
                    if (msg.obj == mDownLoadPdfDialog) {
                        mProgressDialog.show(17);
                        HttpDownLoadInfo downLoadInfo = new HttpDownLoadInfo(mLiteratureInfo.getPdfUrl(), mLiteratureInfo.getPdfPath(), mPdfDownLoadCallback);
                        downLoadInfo.setProgressed(true);
                        HttpDownLoadThread.getInstance().appendQueue(downLoadInfo);
                        mDownLoadPdfDialog.hide();
                        mListAdapter.notifyDataSetChanged();
                        // Refreshing after queueing switches the label to the waiting or
                        // downloading text, so a second tap does not ask again.
                        updatePopupWindow();
                    }
                }break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reports download events only as local broadcasts; mBroadcastReceiver turns them back into
     * mHandler messages, which make the view changes.
     */
    private IHttpDownLoadListener mPdfDownLoadCallback = new IHttpDownLoadListener() {
        @Override
        public void onSuccess(String url, String filePath) {
            Intent intent = new Intent("BroadCast_DownLoad");
            intent.putExtra("state", "BroadCast_DownLoad_Success");
            intent.putExtra("name", "Pdf");
            intent.putExtra("url", url);
            intent.putExtra("filePath", filePath);
            mLocalBroadcastManager.sendBroadcast(intent);
        }

        @Override
        public void onFailure(String url, String error) {
            Intent intent = new Intent("BroadCast_DownLoad");
            intent.putExtra("state", "BroadCast_DownLoad_Failure");
            intent.putExtra("name", "Pdf");
            intent.putExtra("url", url);
            // The error text travels in the filePath extra.
            intent.putExtra("filePath", error);
            mLocalBroadcastManager.sendBroadcast(intent);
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
            mLocalBroadcastManager.sendBroadcast(intent);
        }
    };

    /**
     * The containers are wired to the two listener fields below, not to the fragment, so these
     * interface methods do nothing.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * Pull down reloads from page 1; pull up asks for the next page, whose rows are appended.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mCurrentPage = 1;
            getLiteratureList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mCurrentPage++;
            getLiteratureList();
        }
    };
    /**
     * This container holds only the empty, login or error state, so both pull directions reload
     * page 1.
     */
    private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            mCurrentPage = 1;
            getLiteratureList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            mCurrentPage = 1;
            getLiteratureList();
        }
    };

    /**
     * Ends both animations on both containers, whichever was pulled. setHasMoreData(true) keeps
     * pull-up available even after a page shorter than ten rows.
     */
    private void onXListViewLoaded() {
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        mPullToRefreshListView.setHasMoreData(true);
        mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cancel just closes the popup; the current row stays selected.
            if (v == mPopUpCancleTextView) {
                mPopupWindow.dismiss();
            } else if (v == mPopUpDetailTextView) {
                mPopupWindow.dismiss();
                // Each type gets its own info object and screen; types other than 0, 1 and 2 only
                // close the popup.
                if(mLiteratureInfo.getType() == 0){
                    //跳转pubmed文献详情
                    PubMedResourceInfo pubMedResourceInfo = new PubMedResourceInfo();
                    // The PubMed screen receives the shelf id as its URL, along with the PDF URL
                    // and title.
                    pubMedResourceInfo.setUrl(mLiteratureInfo.getId());
                    pubMedResourceInfo.setPdfUrl(mLiteratureInfo.getPdfUrl());
                    pubMedResourceInfo.setTitle(mLiteratureInfo.getName());
                    // Detail screens get their object through the shared DataStoreOpt under a
                    // type-specific key, not inside the intent; the store is created before it is
                    // updated.
                    DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
                    DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", pubMedResourceInfo);
                    Intent intent = new Intent(getActivity(), PubMedDetailActivity.class);
                    intent.putExtra("IntentParam_User1", "DataStoreId_Key");
                    startActivity(intent);
                }else if(mLiteratureInfo.getType() ==1){
                    //跳转文献资源详情
                    WenXianResourceInfo wenXianResourceInfo = new WenXianResourceInfo();
                    wenXianResourceInfo.setId(mLiteratureInfo.getId());
                    DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_WenXian", "Object");
                    DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_WenXian", wenXianResourceInfo);
                    Intent intent = new Intent(getActivity(), WenXianDetailActivity.class);
                    intent.putExtra("IntentParam_User1", "DataStoreId_Key");
                    startActivity(intent);
                }else if(mLiteratureInfo.getType() == 2){
                    //跳转指南文献详情
                    GuideArticleInfo guideArticleInfo = new GuideArticleInfo();
                    guideArticleInfo.setId(mLiteratureInfo.getId());
                    DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Guide_Article", "Object");
                    DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Guide_Article", guideArticleInfo);
                    Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                    intent.putExtra("IntentParam_User1", "DataStoreId_Key");
                    startActivity(intent);
                }
            }else if (v == mPopUpPdfTextView || v == mPopUpPdfLayout) {
                // The label text decides the action: "download" asks first through a dialog wired
                // to mHandler, which leads to case 17; "read" opens the local file; the waiting
                // and downloading labels do nothing.
                if (mPopUpPdfTextView.getText().toString().equals(getResources().getString(R.string.bookshelf_book_downloadpdf))) {
                    String message = getResources().getString(R.string.resource_download_now);
                    mDownLoadPdfDialog = CmnUi.createNormalAskDialog(getActivity(), mHandler, message);
                    mDownLoadPdfDialog.show();
                } else if(mPopUpPdfTextView.getText().toString().equals(getResources().getString(R.string.bookshelf_book_readpdf))) {
                    UtilMedic.jumpPdf(mLiteratureInfo.getPdfPath(), mLiteratureInfo.getName(), getActivity());
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Public reload entry point. Before initView has run the views and dialogs do not exist yet,
     * so the call is ignored.
     */
    public void reflush(){
        if(bInited) {
            updateData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the single registration in initView.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4 is the request code used when onClick starts LoginActivity; a successful login reloads
        // the shelf with the new user.
        if (requestCode == 4
                && resultCode == Activity.RESULT_OK) {
            updateData();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the empty-state button: while logged out it opens login for a result, and when
        // logged in with an empty shelf it opens search.
        if(v.getId() == mNoDataView.getmTvReflush()){
            if(mUser == null) {
                Intent mIntent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(mIntent, 4);
            }else{
                Intent mIntent = new Intent(getActivity(), SearchActivity.class);
                startActivity(mIntent);
            }
        }
    }

}
