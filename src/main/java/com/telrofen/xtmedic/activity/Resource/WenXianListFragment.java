/*
 * Shows a paged, sortable list of search results for the search text taken from
 * SearchListActivity, fetched from the server 20 rows at a time. onActivityCreated runs initData
 * and then initViews once, and the first query fires from setUserVisibleHint only after that
 * setup. Each query is queued on HttpRequestThread; mWenXianCallBack parses the JSON into
 * mWenXianArrayList and posts what 4097 (success) or 4098 (failure) to mHandler, which redraws the
 * list, the empty or error view and the count line. The same handler also gets what 1 from the
 * sort popup adapter and the list adapter, told apart by msg.obj.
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
import android.view.View.OnClickListener;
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
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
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
import com.telrofen.xtmedic.adapter.Resource.WenXianListAdapter;
import com.telrofen.xtmedic.base.BaseFragment;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Resource.WenXianResourceInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the fragment itself can be handed to mNoDataView as the
 * reload-text listener, which is handled in onClick.
 */
public class WenXianListFragment extends BaseFragment implements OnClickListener {
	
	/**
	 * Kept across onCreateView calls so the layout is inflated only once per fragment instance.
	 */
	private View mView = null;	
	/**
	 * Guards the one-time setup in onActivityCreated, and gates the first query in
	 * setUserVisibleHint until the views exist.
	 */
	private boolean bUiInited = false;
	
	/**
	 * Recomputed from the popup's real state at the start of each toggleSortPopup call.
	 */
	private boolean isExpand = false; 
	
	/**
	 * popup list fetures
	 */
	private TextView sortLabelTV = null;	
	private ImageView sortArrowsIV = null;
	private TextView mListInfoTV = null;
	private LinearLayout sortLL = null;
	
	// search conditions
	private String mSearchContent = "";
	
	/**
	 * XListView and NoDataView feture
	 */
	private PullToRefreshListView mPullToRefreshListView = null;
	private PullToRefreshScrollView mPullToRefreshScrollView = null;
	private NoDataView mNoDataView = null;
	private PopupWindow popupWindow = null;
	private View view = null;
	// 列表
	private ListView mSortListView = null;
	// 适配器
	private SimplePopupTxtAdapter mSimplePopupTxtAdapter = null;
	/**
	 * Entry 0 ("data") is the default sort and entry 1 is "relevance"; the selected id is sent as
	 * the "type" request parameter.
	 */
	private ArrayList<CmnPopupBean> mWenXianPopupBeans = new ArrayList<CmnPopupBean>();
	
	/**
	 * True only when the last page came back with exactly 20 rows; it is fed to setHasMoreData
	 * after each load.
	 */
	private boolean hasMore = true;
	private ListView mListView = null;
	private String mCurWenxianSort = "";
	
	private WenXianListAdapter mWenXianAdapter = null;
	private ArrayList<WenXianResourceInfo> mWenXianArrayList = new ArrayList<WenXianResourceInfo>();
	
	/**
	 * The page number starts at 1. Pull-down and a sort change reset it to 1, and pull-up
	 * increments it; page 1 clears the accumulated rows and shows the loading dialog.
	 */
	private int mCurrentPage = 1;
	private String mPageNow = "";
	private String mTotalPages = "";
	/**
	 * Total hit count as text from the server's TotalHits; it is parsed to int for the pull-up
	 * limit and the page count.
	 */
	private String mTotalNums = "";
	
	private Dialog mLoadingDialog = null;	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused view must be detached from its old parent before it is returned, because an
		// Android view can have only one parent.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}else{
			mView = inflater.inflate(R.layout.fragment_resource_cmn_list, container, false);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		if(!bUiInited){
			initData();
			initViews();
			bUiInited = true;
			// Re-applies the current visibility now that bUiInited is true, so a fragment that is
			// already visible starts its first load.
			setUserVisibleHint(getUserVisibleHint());
		}
	}
	
	/**
	 * initial data variant
	 */
	private void initData(){
		// search content
		mSearchContent = SearchListActivity.getSearchContent();
		
		mWenXianPopupBeans.clear();
		mWenXianPopupBeans.add(new CmnPopupBean("data", getResources().getString(R.string.resource_wenxian_sort_sj), true));
		mWenXianPopupBeans.add(new CmnPopupBean("relevance", getResources().getString(R.string.resource_wenxian_sort_xgd), false));
		// The sort id starts as the first entry's id, matching the entry flagged true above.
		mCurWenxianSort = mWenXianPopupBeans.get(0).getId();
	}
	
	/**
	 * initial views variant
	 */
	private void initViews() {
		/**
		 * initial popup list fetures
		 */
		sortLabelTV = (TextView) mView.findViewById(R.id.fragment_resource_cmn_list_textview_sort);
		setSortTxt(mWenXianPopupBeans.get(0).getTitle());
		
		sortArrowsIV = (ImageView) mView.findViewById(R.id.fragment_resource_cmn_list_imageview_arrows_sort);
		sortLL = (LinearLayout) mView.findViewById(R.id.fragment_resource_cmn_list_ll_sort);
		
		mListInfoTV = (TextView) mView.findViewById(R.id.fragment_resource_cmn_list_textview_info);
		
		
		/**
		 * initial XListView and NoDataView fetures
		 */
		mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.view_cmnobject_xlist_listview);
		mPullToRefreshListView.setVisibility(View.VISIBLE);
		mListView = mPullToRefreshListView.getRefreshableView();
		
		mNoDataView = (NoDataView) mView.findViewById(R.id.has_nodata);
		
		mWenXianAdapter = new WenXianListAdapter(getActivity(), mHandler);
		mListView.setAdapter(mWenXianAdapter);
		mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		// Loading more needs an explicit pull-up rather than reaching the end of the list by
		// scrolling.
		mPullToRefreshListView.setScrollLoadEnabled(false);
		mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);
		
		mPullToRefreshScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.view_cmnobject_xlist_scrollview);
		// Moves the no-data view into the inner ScrollView with fillViewport, so the empty or
		// error view fills the height and can itself be pulled down to reload.
		mPullToRefreshScrollView.removeView(mNoDataView);
		mPullToRefreshScrollView.setVisibility(View.GONE);
		ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
		scrollView.setFillViewport(true);
		scrollView.addView(mNoDataView);
		mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);
	
		/**
		 * set listeners
		 */
		sortLL.setOnClickListener(mOnClickListener);
		// Created once; page-1 queries show it and mHandler hides it when a result or failure
		// arrives.
		mLoadingDialog = CmnUi.createCanelableProgressDialog(getActivity());
	}
	
	private void setSortTxt(String sortTxt){
		// The label is built as prefix string, then sort title, then suffix string.
		sortLabelTV.setText(getResources().getString(R.string.resource_search_by) + sortTxt + getResources().getString(R.string.resource_search_sort));
	}
	
	/**
	 * Ends the refresh state of both pull widgets, because either one may be the visible one.
	 */
	private void onXListViewLoaded() {
		mPullToRefreshScrollView.onPullDownRefreshComplete();
		mPullToRefreshScrollView.onPullUpRefreshComplete();
		mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
		
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		mPullToRefreshListView.setHasMoreData(hasMore);
		mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
	}
	
	/**
	 * Rebuilds the adapter from the whole accumulated list each time instead of appending only the
	 * new page.
	 */
	private void updateListInfo(){
		this.onXListViewLoaded();
		mWenXianAdapter.removeAll();
		mWenXianAdapter.addItemArrayList(mWenXianArrayList);
		mWenXianAdapter.notifyDataSetChanged();
		// With no rows, the list is swapped for the scroll view showing the no-data message, and
		// the sort bar is hidden.
		if(mWenXianAdapter.getCount() == 0){
			mPullToRefreshListView.setVisibility(View.GONE);
			mPullToRefreshScrollView.setVisibility(View.VISIBLE);
			sortLL.setVisibility(View.GONE);
			mNoDataView.updateData("", null, R.drawable.ic_search_nodata, getString(R.string.resource_nodata_wenxian));
		}else{
			int totalNums = 0;
			try {
				totalNums = Integer.parseInt(mTotalNums);
			} catch (Exception e) {}
			
			// Example: with 40 hits and 40 rows shown, pull-up is disabled; with 20 rows it is
			// enabled. A non-numeric total parses as 0.
			if(mWenXianAdapter.getCount() == totalNums){
				mPullToRefreshListView.setPullLoadEnabled(false);
			}else if(mWenXianAdapter.getCount() <= totalNums) {
				mPullToRefreshListView.setPullLoadEnabled(true);
			}
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mPullToRefreshScrollView.setVisibility(View.GONE);
			sortLL.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateDataInfo(){
		// The range always starts at 1 because every loaded page is kept. With 57 hits and two
		// pages loaded, it reads "1 to 40 of" followed by 57 formatted by StringUtil.
		mListInfoTV.setText("1 to " + mWenXianArrayList.size() + " of " + StringUtil.getNumForFinance(mTotalNums));
	}
	
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == sortLL) {				
				toggleSortPopup();
			} 
		}
	};
	
	/**
	 * Handles three message codes: 4097 for a parsed response, 4098 for a failure, and 1 for a row
	 * tapped in either adapter.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 4097:
				// show list
				mPullToRefreshScrollView.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.hide();
				}
				// For a fresh first page the adapter is attached again before the rows are
				// redrawn.
				if(mCurrentPage == 1){
					mListView.setAdapter(mWenXianAdapter);
				}				

				updateListInfo();
				updateDataInfo();
				break;
			case 4098:
				mPullToRefreshListView.setVisibility(View.GONE);
				mPullToRefreshScrollView.setVisibility(View.VISIBLE);
				sortLL.setVisibility(View.GONE);
				// Passing this fragment makes taps on the reload text reach onClick, which repeats
				// the query for the current page.
				mNoDataView.updateData(getString(R.string.net_error_reflush), WenXianListFragment.this,
						R.drawable.ic_server_error, getString(R.string.net_error));
				mLoadingDialog.hide();
				onXListViewLoaded();
				break;
			case 1:
				// Both adapters send what 1 with the chosen bean serialized under the key
				// "com.tutor.objecttran.ser"; msg.obj tells which adapter sent it.
				if (msg.obj == mSimplePopupTxtAdapter) {					
					CmnPopupBean curBean = (CmnPopupBean)msg.getData().getSerializable("com.tutor.objecttran.ser");
					setSortTxt(curBean.getTitle());
					// The popup is showing at this point, so toggling closes it; the new sort then
					// restarts from page 1.
					toggleSortPopup();
					mCurWenxianSort = curBean.getId();
					mCurrentPage = 1;
					queryListInfo(mCurrentPage);
				}else if(msg.obj == mWenXianAdapter) {
					WenXianResourceInfo wenxianInfo = (WenXianResourceInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");					
					
					// The chosen item reaches the detail activity through DataStoreOpt under this
					// id, not through the Intent.
					DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_WenXian", "Object");
					DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_WenXian", wenxianInfo);
					Intent intent = new Intent(getActivity(), WenXianDetailActivity.class);
					startActivity(intent);
				}
				break;
			}
		}
	};
	
	// 下拉刷新，上拉加载监听
	private OnRefreshListener<ListView> mListViewOnRefreshListener = new OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mCurrentPage = 1;
			queryListInfo(mCurrentPage);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page number advances before the query, so the page-1 clearing is skipped and the
			// new rows are appended.
			mCurrentPage ++;
			queryListInfo(mCurrentPage);			
		}

	};
	
	private OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new OnRefreshListener<ScrollView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			mCurrentPage = 1;
			queryListInfo(mCurrentPage);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {}

	};
	
	private void queryListInfo(int page){
		// Only first-page loads show the blocking dialog; later pages rely on the pull-up footer.
		if(page == 1){
			if(mLoadingDialog != null){
				mLoadingDialog.show();
			}	
		}		
		queryWenXianInfo(page);
	}
	
	private void queryWenXianInfo(int page) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("action", "get_discovery_detail");
		param.put("keywords", "");
		param.put("param", mSearchContent);
		param.put("type", mCurWenxianSort);
		param.put("page", page);
		// This page size has to stay in step with the 20 used for hasMore and for the mTotalPages
		// calculation.
		param.put("p_num", "20");
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_Zshos, param, mWenXianCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	private IHttpRequestListener mWenXianCallBack = new IHttpRequestListener() {

		@Override
		public void onSuccess(String value) {
			try {
				JSONObject jsonObject = new JSONObject(value);
				if (jsonObject.has("error_code")) {
					String error_code = jsonObject.optString("error_code");
					if (error_code.equals("0")) {
						if (jsonObject.has("content")) {
							
							JSONArray array = jsonObject.optJSONArray("content");
							// The rows and TotalHits are nested under content[0].content in the
							// response.
							JSONObject contentJson = array.getJSONObject(0);
							if (contentJson.has("content")) {
								// The list is cleared only here, after a successful first-page
								// response, so a failed refresh leaves the old rows on screen.
								if(mCurrentPage == 1){
						    		mWenXianArrayList.clear();
						    	}
							    JSONObject listJson = contentJson.optJSONObject("content");
							    
							    ArrayList<WenXianResourceInfo> arrayList = new ArrayList<WenXianResourceInfo>();
							    if (listJson.getJSONArray("SearchResult").length() > 0) {
							    	arrayList = new Gson().fromJson(listJson.optString("SearchResult"), new TypeToken<ArrayList<WenXianResourceInfo>>(){}.getType());
								}else{
									// An empty result sets the total to 0 here, because a
									// TotalHits of "0" below does not overwrite mTotalNums.
									mTotalNums = "0";
								}							    
							    
							    if(arrayList != null && arrayList.size() > 0){
							    	mWenXianArrayList.addAll(arrayList);
							    }
							    
							    if (listJson != null && listJson.has("TotalHits")) {
							    	String totalNums = listJson.optString("TotalHits");
							    	
							    	if(!"0".equals(totalNums)){
							    		mTotalNums = listJson.optString("TotalHits");
							    		
							    	}
						    		mPageNow = String.valueOf(mCurrentPage);
							    	// Ceiling division by the page size: 57 hits gives 57 % 20 =
							    	// 17 > 0, so 2 + 1 = 3 pages; 40 hits gives exactly 2.
							    	mTotalPages = (Integer.parseInt(mTotalNums) % 20 > 0 ? Integer.parseInt(mTotalNums) / 20 + 1 : Integer.parseInt(mTotalNums) / 20) + "";
							    }else{
							    	if ("0".equals(mTotalNums)) {
							    		mTotalNums = "0";
									}							    	
							    	mPageNow = String.valueOf(mCurrentPage);
									mTotalPages = String.valueOf(mCurrentPage);
							    }		
							    
							    // update load more state
							    if(arrayList != null && arrayList.size() == 20){
							    	hasMore = true;
							    }else{
							    	hasMore = false;
							    }
							} else {
								// A response without the inner content stops further loading only
								// when rows are already shown.
								if(mWenXianAdapter.getCount() > 0){
									hasMore = false;
								}
							}
						}
					}
				}
				
				// Sent after any parsed response, including a non-zero error_code or missing
				// fields, so the list is redrawn from whatever data is held.
				Message message = new Message();
				message.what = 4097;
				message.obj = mWenXianCallBack;
				mHandler.sendMessage(message);

			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON parse error is sent down the failure path, which shows the error view.
				onFailure(getResources().getString(R.string.data_parse_err));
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
	
	/**
	 * util functions variant
	 */
	private void showPopupWindow(View parent) {
		ArrayList<CmnPopupBean> popupBeans = mWenXianPopupBeans;
		if (popupBeans.size() > 0) {
			// The popup and its adapter are built on first use and then reused; the adapter is
			// given mWenXianPopupBeans itself.
			if (popupWindow == null) {
				view = LayoutInflater.from(this.getActivity()).inflate(R.layout.popup_cmn_list, null);
				
				mSortListView = (ListView) view.findViewById(R.id.pcl_lv_list);
				mSimplePopupTxtAdapter = new SimplePopupTxtAdapter(this.getActivity(), popupBeans, this.mHandler);
				mSortListView.setAdapter(mSimplePopupTxtAdapter);
				popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			// PopupWindow needs a background drawable for outside touches to dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.Base_Widget_AppCompat_ListPopupWindow);
			popupWindow.showAsDropDown(parent, 0, 0);
		}else{
			Toast.makeText(this.getActivity(), getResources().getString(R.string.resource_init_data), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void toggleSortPopup(){
		// The state is taken from the popup's actual visibility, so a dismissal by an outside
		// touch does not leave the toggle out of step.
		isExpand = popupWindow != null && popupWindow.isShowing() ? true : false;
		if (isExpand) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} else {
			showPopupWindow(sortLabelTV);
		}
		isExpand = !isExpand;
	}

	@Override
	public void onClick(View v) {
		// Compares the clicked view's id with the value returned by getmTvReflush().
		if (v.getId() == mNoDataView.getmTvReflush()) {
			queryListInfo(mCurrentPage);
		}
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The static flag on SearchListActivity makes this automatic load happen once: the first
        // time the fragment is visible after setup.
        if (isVisibleToUser && bUiInited && !SearchListActivity.WenxianLoadData) {
        	SearchListActivity.WenxianLoadData = true;
        	queryListInfo(mCurrentPage);
        }
    }
}
