/*
 * Shows a paged, sortable list of literature search results for the current search text, fetched
 * from the server 20 at a time. Queries go from queryListInfo to queryPubMedInfo, which queues an
 * HTTP request. The callback parses the JSON into mPubMedArrayList and posts code 4097 or 4098 to
 * mHandler, which then redraws the adapter, the pull-to-refresh state and the "1 to N of total"
 * label. mCurrentPage, mSession, mCurPubMedSort and hasMore are shared by the refresh listeners,
 * the callback and the handler. Picks in the sort popup and taps on list items also come back
 * through mHandler as code 1, and msg.obj tells the two apart.
 */
package com.telrofen.xtmedic.activity.Resource;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.ui.NoDataView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.adapter.SimplePopupTxtAdapter;
import com.gallabex.cmnobject.bll.func.StringUtil;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.vo.CmnPopupBean;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.adapter.Resource.PubMedListAdapter;
import com.telrofen.xtmedic.base.BaseFragment;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Resource.PubMedResourceInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the fragment itself can be handed to the no-data view, whose
 * refresh button re-runs the current query.
 */
public class PubMedListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once and kept, so later onCreateView calls reuse the same view tree and its loaded
     * data.
     */
    private View mView = null;
    private int index = 0;
    /**
     * Set only by onActivityCreated and cleared by every query, so setUserVisibleHint starts a
     * load only for the first query.
     */
    private boolean mLoadData = false;
    private boolean bUiInited = false;
    private boolean isExpand = false;
    private TextView sortLabelTV = null;
    private ImageView sortArrowsIV = null;
    private TextView mListInfoTV = null;
    private LinearLayout sortLL = null;
    private NoDataView mNoDataView;
    /**
     * Read once in initData and sent as the "param" request field.
     */
    private String mSearchContent = "";
    /**
     * Session token from the last response, with spaces removed, sent back with each later
     * request. It starts empty.
     */
    private String mSession = "";
    /**
     * The result list and the scroll view holding the no-data view take turns on screen; the
     * handler and updateListInfo show one and hide the other.
     */
    private PullToRefreshListView mPullToRefreshListView = null;
    private PullToRefreshScrollView mPullToRefreshScrollView = null;
    private ArrayList<PubMedResourceInfo> arrayList;

    private PopupWindow popupWindow = null;
    private View view =  null;
    private ListView mSortListView = null;

    private SimplePopupTxtAdapter mSimplePopupTxtAdapter = null;
    private ArrayList<CmnPopupBean> mPubMedPopupBeans = new ArrayList<>();
    /**
     * True only when the last page returned exactly 20 items, which is the page size sent as
     * p_num.
     */
    private boolean hasMore = true;
    private ListView mListView = null;

    /**
     * Id of the chosen sort option, "1" to "7", sent as "sorttype".
     */
    private String mCurPubMedSort = "";

    private PubMedListAdapter mPubMedAdapter = null;
    /**
     * All rows loaded so far across pages. It is cleared only when a page-1 response arrives.
     */
    private ArrayList<PubMedResourceInfo> mPubMedArrayList = new ArrayList<PubMedResourceInfo>();

    /**
     * One-based page number: pull-down resets it to 1 and pull-up raises it before querying.
     */
    private int mCurrentPage = 1;
    private String mPageNow = "";
    /**
     * The page and total counts are kept as the server's strings; mTotalNums is parsed to an int
     * in updateListInfo.
     */
    private String mTotalPages = "";
    private String mTotalNums = "";
    private Dialog mLoadingDialog = null;

    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                // Success: only on page 1 is the adapter set again, which moves the list back to
                // the top, while later pages keep the scroll position as rows are added.
                case 4097: {
                    mPullToRefreshScrollView.setVisibility(View.GONE);
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    mNoDataView.setVisibility(View.GONE);
                    if(mLoadingDialog != null && mLoadingDialog.isShowing()){
                        mLoadingDialog.dismiss();
                    }
                    if (mCurrentPage == 1) {
                        mListView.setAdapter(mPubMedAdapter);
                    }
                    updateListInfo();
                    updateDataInfo();
                }
                break;
                // Failure: shows the no-data view with a refresh text and this fragment as its
                // listener, then ends any pull in progress.
                case 4098: {
                    mPullToRefreshListView.setVisibility(View.GONE);
                    mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                    sortLL.setVisibility(View.GONE);
                    mNoDataView.updateData(getString(R.string.net_error_reflush), PubMedListFragment.this, R.drawable.ic_server_error, getString(R.string.net_error));
                    mLoadingDialog.dismiss();
                    onXListViewLoaded();
                }
                break;
                case 1: {

                    // Both adapters post with themselves as msg.obj, so an identity check picks
                    // the source.
                    if(msg.obj == mSimplePopupTxtAdapter) {
                        // The chosen item travels in the message bundle under this key.
                        CmnPopupBean curBean = (CmnPopupBean) msg.getData().getSerializable("com.tutor.objecttran.ser");
                        setSortTxt(curBean.getTitle());
                        // The popup is showing at this point, so toggling closes it.
                        toggleSortPopup();
                        mCurPubMedSort = curBean.getId();
                        // A new sort starts again from page 1. Setting the adapter again scrolls
                        // the list to the top before the request goes out.
                        mCurrentPage = 1;
                        mListView.setAdapter(mPubMedAdapter);
                        queryListInfo(mCurrentPage);
                    }
                    else if(msg.obj == mPubMedAdapter){
                        PubMedResourceInfo pubMedInfo = (PubMedResourceInfo)msg.getData().getSerializable("com.tutor.objecttran.ser");

                        // The tapped item goes into a shared data store. The detail activity
                        // receives only the store id as an extra and reads the object from there.
                        DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_PubMed", "Object");
                        DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_PubMed", pubMedInfo);

                        Intent intent = new Intent(getActivity(), PubMedDetailActivity.class);
                        intent.putExtra("IntentParam_User1", "DataStoreId_SearchSelect_PubMed");
                        startActivity(intent);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == sortLL){
                toggleSortPopup();
            }
        }
    };

    // list view 上拉/下拉监听
    private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            // Pull-down reloads from page 1, and that response replaces the list.
            mCurrentPage = 1;
            queryListInfo(mCurrentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            // The page is raised before the request, so the response handler sees the new page
            // number.
            mCurrentPage++;
            queryListInfo(mCurrentPage);
        }
    };

    // scroll view 下拉监听
    private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
            // Pulling down on the no-data view retries from page 1.
            mCurrentPage = 1;
            queryListInfo(mCurrentPage);
        }

        // Left empty, so the scroll view only reacts to pull-down.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {

        }
    };

    /**
     * 返回结果处理
     */
    private IHttpRequestListener mPubMedCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String value) {

            try {
                JSONObject jsonObject = new JSONObject(value);
                // Content is read only when error_code is "0". Any other code still posts 4097
                // below, so the screen is redrawn from the rows already held.
                if (jsonObject.has("error_code") && jsonObject.optString("error_code").equals("0")) {

                    if(jsonObject.has("session")){
                        mSession = jsonObject.optString("session").replace(" ", "");
                    }

                    if(jsonObject.has("content")){
                        JSONArray contentArray = jsonObject.optJSONArray("content");
                        // Only the first element of "content" is used.
                        JSONObject contentJson = contentArray.getJSONObject(0);
                        if(contentJson.has("result_contents")) {
                            JSONObject listJson = null;
                            // A page-1 response clears the rows held, so a refresh or a new sort
                            // replaces the list instead of appending to it.
                            if (mCurrentPage == 1) {
                                mPubMedArrayList.clear();
                                listJson = contentJson.optJSONObject("result_contents");
                            } else {
                                listJson = contentJson.optJSONObject("result_contents");
                            }

                            // Gson turns the "backdata" string into items. The null checks below
                            // cover a result that did not parse into a list.
                            arrayList = new Gson().fromJson(listJson.optString("backdata"), new TypeToken<ArrayList<PubMedResourceInfo>>() {
                            }.getType());
                            if (arrayList != null && arrayList.size() > 0) {
                                mPubMedArrayList.addAll(arrayList);
                            }
                            // Example: 20 items gives hasMore true, while 13 gives false, so the
                            // list footer reports no more data.
                            if (arrayList != null && arrayList.size() == 20) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }

                            if (listJson != null && listJson.has("page_message")) {
                                JSONObject dateInfoJson = listJson.optJSONObject("page_message");
                                if (dateInfoJson.has("page_now")) {
                                    mPageNow = dateInfoJson.optString("page_now");
                                }
                                if (dateInfoJson.has("pages")) {
                                    mTotalPages = dateInfoJson.optString("pages");
                                }
                                // total_nums is copied only while neither the stored count nor the
                                // "TotalHits" value is "0". optString gives "" for a missing key,
                                // which passes the check.
                                if (dateInfoJson.has("total_nums")) {
                                    String totalNums = dateInfoJson.optString("TotalHits");
                                    if (!"0".equals(mTotalNums) && !"0".equals(totalNums)) {
                                        mTotalNums = dateInfoJson.optString("total_nums");
                                    }
                                }
                            } else {
                                if ("0".equals(mTotalNums)) {
                                    mTotalNums = "0";
                                }
                                // With no page_message, the current page counts as both the page
                                // number and the page total.
                                mPageNow = String.valueOf(mCurrentPage);
                                mTotalPages = String.valueOf(mCurrentPage);
                            }
                        }
                        else{
                            // No "result_contents": if rows are already shown, further pull-up
                            // loading is stopped.
                            if(mPubMedAdapter.getCount() > 0){
                                hasMore = false;
                            }
                        }
                    }

                }

                // Posted whatever error_code was, so the handler always closes the dialog and the
                // pull state after a reply.
                Message message = new Message();
                message.what = 4097;
                message.obj = mPubMedCallBack;
                mHandler.sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON parse failure is routed to onFailure, so it shows the same network-error
                // view.
                onFailure(getResources().getString(R.string.data_parse_err));
            }


        }

        @Override
        public void onFailure(String value) {
            Message message = new Message();
            message.what = 4098;
            // The text rides along in obj, but the 4098 handler does not read it.
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view can have only one parent, so the cached view is detached from the old container
        // before it is returned again.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            // initData must run before initViews, because initViews reads the first sort title.
            mView = inflater.inflate(R.layout.fragment_resource_cmn_list, null);
            initData();
            initViews();
        }

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On first creation only, mLoadData is set and the visibility hint is forced to true so
        // the initial query starts.
        if (!bUiInited) {
            mLoadData = true;
            setUserVisibleHint(true);
            bUiInited = true;
        }
    }

    private void initData() {
        mSearchContent = SearchListActivity.getSearchContent();
        mPubMedPopupBeans.clear();
        // Seven sort options with ids "1" to "7". The first is flagged true and becomes the
        // default sort.
        mPubMedPopupBeans.add(new CmnPopupBean("1",getResources().getString(R.string.resource_pubmed_sort_zj),true));
        mPubMedPopupBeans.add(new CmnPopupBean("2",getResources().getString(R.string.resource_pubmed_sort_xgx),false));
        mPubMedPopupBeans.add(new CmnPopupBean("3",getResources().getString(R.string.resource_pubmed_sort_fbrq),false));
        mPubMedPopupBeans.add(new CmnPopupBean("4",getResources().getString(R.string.resource_pubmed_sort_zzsx),false));
        mPubMedPopupBeans.add(new CmnPopupBean("5",getResources().getString(R.string.resource_pubmed_sort_zzdx),false));
        mPubMedPopupBeans.add(new CmnPopupBean("6",getResources().getString(R.string.resource_pubmed_sort_qkm),false));
        mPubMedPopupBeans.add(new CmnPopupBean("7",getResources().getString(R.string.resource_pubmed_sort_bt),false));
        mCurPubMedSort = mPubMedPopupBeans.get(0).getId();

    }

    private void initViews() {
        sortLabelTV = (TextView) mView.findViewById(R.id.fragment_resource_cmn_list_textview_sort);
        setSortTxt(mPubMedPopupBeans.get(0).getTitle());
        sortArrowsIV = (ImageView) mView.findViewById(R.id.fragment_resource_cmn_list_imageview_arrows_sort);
        sortLL = (LinearLayout)mView.findViewById(R.id.fragment_resource_cmn_list_ll_sort);
        mListInfoTV = (TextView) mView.findViewById(R.id.fragment_resource_cmn_list_textview_info);
        mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.view_cmnobject_xlist_listview);
        mListView = mPullToRefreshListView.getRefreshableView();
        mPubMedAdapter = new PubMedListAdapter(getActivity(), mHandler);
        mListView.setAdapter(mPubMedAdapter);
        mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
        // Pull-up loading is on and automatic loading at the end of the scroll is off, so each
        // next page needs a pull-up.
        mPullToRefreshListView.setPullLoadEnabled(true);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mPullToRefreshListView.setScrollLoadEnabled(false);
        mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);

        mNoDataView = (NoDataView) mView.findViewById(R.id.has_nodata);
        mPullToRefreshScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.view_cmnobject_xlist_scrollview);
        // Moves the no-data view into the inner ScrollView so it can be pulled down to retry.
        // fillViewport lets it fill the height.
        mPullToRefreshScrollView.removeView(mNoDataView);
        ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
        scrollView.setFillViewport(true);
        scrollView.addView(mNoDataView);
        mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);

        sortLL.setOnClickListener(mOnClickListener);
        mLoadingDialog = CmnUi.createCanelableProgressDialog(getActivity());
    }

    private void setSortTxt(String sortTxt){
        // The label is a prefix string, then the option title, then a suffix string.
        sortLabelTV.setText(getResources().getString(R.string.resource_search_by)+sortTxt+getResources().getString(R.string.resource_search_sort));
    }

    /**
     * Called after both success and failure, so both containers stop their pull spinners whichever
     * one is visible.
     */
    private void onXListViewLoaded(){
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());

        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        mPullToRefreshListView.setHasMoreData(hasMore);
        mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());

    }

    private void updateListInfo(){

        onXListViewLoaded();

        // The adapter is refilled from the whole held list each time rather than given only the
        // new page.
        mPubMedAdapter.removeAll();
        mPubMedAdapter.addItemArrayList(mPubMedArrayList);
        mPubMedAdapter.notifyDataSetChanged();

        // No rows: shows the empty-search image without a refresh text or listener, and hides the
        // sort bar.
        if(mPubMedAdapter.getCount() == 0) {
            mPullToRefreshListView.setVisibility(View.GONE);
            mPullToRefreshScrollView.setVisibility(View.VISIBLE);
            sortLL.setVisibility(View.GONE);
            mNoDataView.updateData("", null, R.drawable.ic_search_nodata, getString(R.string.resource_nodata_pubmed));
        }
        else{
            int max = 0;
            try {
                 // A total that is not numeric, such as "", leaves max at 0.
                 max = Integer.parseInt(mTotalNums);
            }
            catch (Exception e){}

            // Example: a total of 45 with 45 rows turns pull-up off, and 40 rows turns it on. With
            // 20 rows and max 0, neither branch runs and the setting stays as it was.
            if(mPubMedAdapter.getCount() == max){
                mPullToRefreshListView.setPullLoadEnabled(false);
            }
            else if(mPubMedAdapter.getCount() <= max){
                mPullToRefreshListView.setPullLoadEnabled(true);
            }

            mPullToRefreshListView.setVisibility(View.VISIBLE);
            mPullToRefreshScrollView.setVisibility(View.GONE);
            sortLL.setVisibility(View.VISIBLE);
        }

    }

    private void updateDataInfo(){
            // Gives e.g. "1 to 40 of " plus the formatted total. The count is the number of rows
            // held, not the server's page number.
            mListInfoTV.setText("1"+" to "+mPubMedArrayList.size()+" of "+ StringUtil.getNumForFinance(mTotalNums));
    }

    private void queryListInfo(int page){
        // The blocking dialog appears only for page 1; later pages use the list's own pull-up
        // footer.
        if(page == 1) {
            if (mLoadingDialog != null) {
                mLoadingDialog.show();
            }
        }
        // Cleared so later visibility changes do not start another automatic load.
        mLoadData = false;
        queryPubMedInfo(page);
    }

    private void queryPubMedInfo(int page){
        // "page" goes as an int, while "p_num" is the string "20", which matches the size check in
        // onSuccess.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("action", "get_pubmed_search");
        param.put("param", mSearchContent);
        param.put("sorttype", mCurPubMedSort);
        param.put("session", mSession);
        param.put("page", page);
        param.put("p_num","20");
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mPubMedCallBack);
        // The request runs from the shared queue, and its reply comes back through
        // mPubMedCallBack.
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    private void showPopupWindow(View parent) {
        ArrayList<CmnPopupBean> popupBeans  = mPubMedPopupBeans;

        if(popupBeans.size() > 0) {
            // 获取自定义布局文件popup_cmn_list.xml的视图
            if (popupWindow == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_cmn_list, null);

                mSortListView = (ListView) view.findViewById(R.id.pcl_lv_list);

                mSimplePopupTxtAdapter = new SimplePopupTxtAdapter(getActivity(), popupBeans, mHandler);
                mSortListView.setAdapter(mSimplePopupTxtAdapter);

                // 创建PopupWidow对象
                popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            //设置点击窗口外边窗口消失
            popupWindow.setOutsideTouchable(true);
            // 设置背景
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.Base_Widget_AppCompat_ListPopupWindow);

            // 在定位元素的下方显示
            popupWindow.showAsDropDown(parent, 0, 0);

        }
        else{
            Toast.makeText(getActivity(), getResources().getString(R.string.resource_init_data), Toast.LENGTH_SHORT).show();
        }

    }

    private void toggleSortPopup(){
        // isExpand is worked out again from the popup's real state on each call. The flip at the
        // end is not read before the next call overwrites it.
        if (popupWindow != null && popupWindow.isShowing()) {
            isExpand = true;
        } else {
            isExpand = false;
        }

        if (isExpand) {
            // 隐藏popupWindow
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } else {
            // popupWindow显示在定位元素的下方
            showPopupWindow(sortLabelTV);
        }

        isExpand = !isExpand;
    }

    @Override
    public void onClick(View v) {
        // no data view 重刷
        if (mNoDataView.getmTvReflush() == v.getId()) {
            queryListInfo(mCurrentPage);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only while mLoadData is still set, that is, for the first query after
        // onActivityCreated; later visibility changes do not reload.
        if (isVisibleToUser && mLoadData) {
            queryListInfo(mCurrentPage);
        }
    }
}
