/*
 * Shows a paged, sortable list of guide search results for the current keyword, and opens each
 * entry as a cached or downloaded PDF, a web page or an article list. Request and download
 * callbacks never touch views; they post Message codes to mHandler, whose switch does all UI
 * updates. A query runs queryListInfo, then queryGuideInfo, then mGuideCallBack, which parses into
 * mGuideArrayList and posts 4097, so the handler calls updateListInfo and updateDataInfo. Views
 * and data are set up once in onActivityCreated, and the first load is started from
 * setUserVisibleHint through a static flag on SearchListActivity.
 */
package com.telrofen.xtmedic.activity.Resource;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.lee.pullrefresh.ui.NoDataView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.adapter.SimplePopupTxtAdapter;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.func.StringUtil;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.vo.CmnPopupBean;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Util.UtilMedic;
import com.telrofen.xtmedic.activity.Account.LoginActivity;
import com.telrofen.xtmedic.adapter.Resource.GuideListAdapter;
import com.telrofen.xtmedic.base.BaseFragment;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.MailInfo;
import com.telrofen.xtmedic.vo.Account.User;
import com.telrofen.xtmedic.vo.Resource.GuideResourceInfo;
import com.telrofen.xtmedic.widget.ListViewPopupView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideListFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Filled in initData from the JSON stored in shared preferences, or in onActivityResult after
	 * login; a null user makes downloadDialog open the login screen.
	 */
	private User mUser = null;
	private String mUserId = "";

	private View mView = null;
	/**
	 * Guards the one-time setup, because onActivityCreated runs again when the retained mView is
	 * reattached.
	 */
	private boolean bUiInited = false;

	/**
	 * Recomputed at the start of every toggleSortPopup call from whether the popup is showing.
	 */
	private boolean isExpand = false;
	private TextView sortLabelTV = null;
	private ImageView sortArrowsIV = null;
	private TextView mListInfoTV = null;

	private LinearLayout sortLL = null;

	/**
	 * Read once in initData and sent as the keyword of every guide query.
	 */
	private String mSearchContent = ""; 

	private PullToRefreshListView mPullToRefreshListView = null;
	private PullToRefreshScrollView mPullToRefreshScrollView = null;

	private PopupWindow popupWindow = null;
	private View view = null;
	private ListView mSortListView = null;
	private SimplePopupTxtAdapter mSimplePopupTxtAdapter = null;
	private ArrayList<CmnPopupBean> mGuidePopupBeans = new ArrayList<CmnPopupBean>();

	/**
	 * Set by the response parser: true only when a page returned exactly 20 items, the requested
	 * page size; passed to the list in onXListViewLoaded.
	 */
	private boolean hasMore = true;


	/**
	 * True while sort option "5" is selected; it adds the school filter parameter in
	 * queryGuideInfo.
	 */
	private boolean bMoreParam = false;
	
	private ListView mListView = null;
	private NoDataView mNoDataView = null;

	/**
	 * Sent as action[type][]; holds one of the popup ids "1" to "4", and option "5" is stored as
	 * "1".
	 */
	private String mCurGuideSort = "";
	private GuideListAdapter mGuideAdapter = null;
	/**
	 * Accumulates items across pages; cleared only when a page-1 response is parsed.
	 */
	private ArrayList<GuideResourceInfo> mGuideArrayList = new ArrayList<GuideResourceInfo>();
	private GuideResourceInfo mCurGuideInfo = null;

	/**
	 * One-based page number. Pull-down resets it to 1, pull-up increments it before the request,
	 * and the no-data refresh button re-sends it unchanged.
	 */
	private int mCurrentPage = 1; 
	private String mPageNow = "";
	private String mTotalPages = ""; 
	/**
	 * TotalHits string from the server; parsed to an int in updateListInfo and formatted in
	 * updateDataInfo.
	 */
	private String mTotalNums = "";

	private Dialog mDownLoadDialog = null;
	/**
	 * Set together with mFileUrl when a title is clicked; read by downloadDialog, downLoad and the
	 * 4099 branch. Both are emptied when the path is rejected.
	 */
	private String mFilePath = "";
	private String mFileUrl = "";

	private Dialog mLoadingDialog = null;
	/**
	 * Single dispatch point for UI work. Code 1 is a sort pick, 7 sends mail, 257 to 259 are item
	 * clicks from the adapter, 4097 and 4098 are query results, 4099 and 4100 are download
	 * results, and 17 is the download confirmation.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message mes) {
			super.handleMessage(mes);

			switch (mes.what) {
			// popup sort item picked
			case 1: {
				// Adapters share code 1, so the sender is recognised by comparing mes.obj by
				// identity.
				if (mes.obj == mSimplePopupTxtAdapter) {
					CmnPopupBean curBean = (CmnPopupBean) mes.getData()
							.getSerializable("com.tutor.objecttran.ser");
					setSortTxt(curBean.getTitle());
					toggleSortPopup();

					mCurGuideSort = curBean.getId();

					// option "5" searches type "1" restricted to one school
					if (mCurGuideSort.equals("5")) {
						bMoreParam = true;
						mCurGuideSort = "1";
					} else {
						bMoreParam = false;
					}

					// A new sort starts again from page 1, so the parser clears the old list
					// before adding results.
					mCurrentPage = 1;
					queryListInfo(mCurrentPage);
				} else if (mes.obj == mGuideAdapter) {

				}
			}
				break;
			// send mail
			case 7: {
				// ACTION_SENDTO with a mailto URI; recipient, subject and body come from the
				// emailStr, emailTitle and emailPdf fields.
				Intent data = new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:" + emailStr));
				data.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
				data.putExtra(Intent.EXTRA_TEXT, emailPdf);
				startActivity(data);
			}
				break;
			// guide title clicked
			case 257: {
				mCurGuideInfo = (GuideResourceInfo) mes.getData().getSerializable(
								"com.tutor.objecttran.ser");
				
				// The cache file name comes from the item title. A title such as "a/../../x" would
				// resolve outside the cache directory, so isInsideCacheDir compares canonical
				// paths before anything is opened or written.
				String filePath = TelroFenDefines.Const_Cache_Dir + mCurGuideInfo.getTitle() + ".pdf";

				mFileUrl = TelroFenDefines.HttpUrl_Download + mCurGuideInfo.getPdf_name();
				mFilePath = TelroFenDefines.Const_Cache_Dir + mCurGuideInfo.getTitle() + ".pdf"; 

				// Order matters. A rejected path empties the URL and path and shows an error; an
				// already cached file opens directly; only otherwise does the download flow start.
				if (!isInsideCacheDir(filePath)) {
					mFileUrl = "";
					mFilePath = "";
					ToastOpt.CreateToast(
							getActivity(),
							getResources().getString(
									R.string.resource_visit_err));
				} else if (fileIsExists(filePath)) {
					UtilMedic.jumpPdf(mFilePath, mCurGuideInfo.getTitle(), getActivity());
				} else {
					downloadDialog();
				}
			}
			
				break;
			// guide content clicked
			case 258: {
				GuideResourceInfo guideInfo = (GuideResourceInfo) mes.getData().getSerializable(
						"com.tutor.objecttran.ser");
				
				// Entries with an empty url do nothing on a content click.
				if (!TextUtils.isEmpty(guideInfo.getUrl())) {
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("IntentParam_User1", guideInfo.getUrl());
					intent.putExtra("IntentParam_User2", guideInfo.getTitle());
					startActivity(intent);
				}
			}
				break;
			// guide arrow clicked
			case 259: {
				GuideResourceInfo guideInfo = (GuideResourceInfo) mes.getData().getSerializable(
						"com.tutor.objecttran.ser");
				// The record, carrying the current keyword and sort type, is stored in the shared
				// data store under "DataStoreId_SearchSelect_Guide"; only the title travels in the
				// intent.
				guideInfo.setSearchContent(mSearchContent);
				guideInfo.setSearchType(mCurGuideSort);
				DataStoreOpt.getInstance().createDataStore(
						"DataStoreId_SearchSelect_Guide", "Object");
				DataStoreOpt.getInstance().updateDataStore(
						"DataStoreId_SearchSelect_Guide", guideInfo);
				
				Intent intent = new Intent(getActivity(),
						ArticleListActivity.class);
				intent.putExtra("IntentParam_User1", guideInfo.getTitle());
				startActivity(intent);
			}
				break;
			// request failed
			case 4098: {
				// Failure swaps to the scroll view holding the no-data view. Its refresh button is
				// wired to this fragment's onClick, so tapping it retries.
				mPullToRefreshListView.setVisibility(View.GONE);
				mPullToRefreshScrollView.setVisibility(View.VISIBLE);
				// getString needs the fragment to be attached, so the error text is only set while
				// isAdded() is true.
				if(isAdded()){
					sortLL.setVisibility(View.GONE);
					mNoDataView.updateData(getString(R.string.net_error_reflush),
							GuideListFragment.this,
							R.drawable.ic_server_error,
							getString(R.string.net_error));
				}
				mLoadingDialog.hide();
				// Ends both pull indicators so the list and the error view stop showing a spinner.
				onXListViewLoaded();
			}
				break;
			// request succeeded
			case 4097:
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				mPullToRefreshScrollView.setVisibility(View.GONE);

				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.hide();
				}

				// On a first page the adapter is set again, so the fresh result set is shown from
				// its start; later pages only refill the same adapter.
				if(mCurrentPage == 1){
					mListView.setAdapter(mGuideAdapter);
				}
				updateListInfo();
				updateDataInfo();
				break;
			// download finished
			case 4099:{
				if (mDownLoadDialog != null && mDownLoadDialog.isShowing()) {
					mDownLoadDialog.hide();
				}
				
				// Opens the PDF only for this fragment's download callback and only if the file
				// now exists on disk; otherwise it shows the access error toast.
				if (mes.obj == mDownLoadCallback) {
					if (fileIsExists(mFilePath)) {
						UtilMedic.jumpPdf(mFilePath, mCurGuideInfo.getTitle(), getActivity());
					} else {
						ToastOpt.CreateToast(
								getActivity(),
								getResources().getString(
										R.string.resource_visit_err));
					}
				}
			}
				break;
			// download failed
			case 4100:{
				if (mDownLoadDialog != null && mDownLoadDialog.isShowing()) {
					mDownLoadDialog.hide();
				}
				ToastOpt.CreateToast(
						getActivity(),
						getResources().getString(
								R.string.resource_visit_err));
			}
				break;
			// ask dialog confirmed
			case 17: {
				if (mDownLoadAskDialog != null	&& mDownLoadAskDialog.isShowing()) {
					mDownLoadAskDialog.hide();
				}
				
				// Only a confirmation whose sender is the current ask dialog starts the download.
				if (mes.obj == mDownLoadAskDialog) {
					downLoad();
				}
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mView is kept across view recreation. It must be detached from its old parent before it
		// is returned, because Android throws if a view that already has a parent is added again.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.fragment_resource_cmn_list, null);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Data must be loaded before views, because initViews reads mGuidePopupBeans for the
		// initial sort label.
		if (!bUiInited) {
			initData();
			initViews();
			bUiInited = true;

		}
	}

	private void initData() {
		// An empty or unparsable stored value leaves mUser null and mUserId empty; Gson returns
		// null for empty input.
		String loginUser = SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_user", "");
		try {
			Gson gson = new Gson();
			mUser = gson.fromJson(loginUser, User.class);
			if (mUser != null)
				mUserId = mUser.getId() + "";
		} catch (Exception e) {
			mUser = null;
			mUserId = "";
			e.printStackTrace();
		}
		
		// The keyword is taken once here, so later changes in SearchListActivity are not picked up
		// by this instance.
		mSearchContent = SearchListActivity.getSearchContent();

		mGuidePopupBeans.clear();
		// The list order is the order shown in the sort popup; ids are not sequential, so "2"
		// appears fourth.
		mGuidePopupBeans.add(new CmnPopupBean("1", getResources().getString(R.string.resource_guide_sort_dlzzfw), true));
		mGuidePopupBeans.add(new CmnPopupBean("3", getResources().getString(R.string.resource_guide_sort_gbylw), false));
		mGuidePopupBeans.add(new CmnPopupBean("4", getResources().getString(R.string.resource_guide_sort_rdlw), false));
		mGuidePopupBeans.add(new CmnPopupBean("2", getResources().getString(R.string.resource_guide_sort_sjgzllw), false));
		mGuidePopupBeans.add(new CmnPopupBean("5", getResources().getString(R.string.resource_guide_sort_wos), false));

		// The first entry, id "1", is the initial sort, matching the label set in initViews.
		mCurGuideSort = mGuidePopupBeans.get(0).getId();
		
	}

	private void initViews() {
		sortLabelTV = (TextView) mView.findViewById(R.id.fragment_resource_cmn_list_textview_sort);
		setSortTxt(mGuidePopupBeans.get(0).getTitle());
		
		sortArrowsIV = (ImageView) mView.findViewById(R.id.fragment_resource_cmn_list_imageview_arrows_sort);
		sortLL = (LinearLayout) mView.findViewById(R.id.fragment_resource_cmn_list_ll_sort);
		
		mListInfoTV = (TextView) mView.findViewById(R.id.fragment_resource_cmn_list_textview_info);

		mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.view_cmnobject_xlist_listview);
		// Pull-down reloads page 1 and pull-up loads the next page; loading on scroll is off, so
		// only the gesture pages.
		mListView = mPullToRefreshListView.getRefreshableView();
		mGuideAdapter = new GuideListAdapter(this.getActivity(), mHandler);
		mListView.setAdapter(mGuideAdapter);
		mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false);
		mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);

		mNoDataView = (NoDataView) mView.findViewById(R.id.has_nodata);
		mPullToRefreshScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.view_cmnobject_xlist_scrollview);
		// The no-data view is moved into the inner ScrollView so that empty and error states can
		// also be pulled to refresh; fillViewport lets it fill the height.
		mPullToRefreshScrollView.removeView(mNoDataView);
		ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
		scrollView.setFillViewport(true);
		scrollView.addView(mNoDataView);
		mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);

		sortLL.setOnClickListener(mOnClickListener);
		
		// The loading dialog can be cancelled by the user; the download dialog cannot, and only
		// the 4099 and 4100 branches hide it.
		mLoadingDialog = CmnUi.createCanelableProgressDialog(getActivity());
		mDownLoadDialog = CmnUi.createUnCanelableProgressDialog(getActivity());
	}
	
	private void setSortTxt(String sortTxt){
		// The label is built as prefix resource, then the option title, then suffix resource.
		sortLabelTV.setText(getResources().getString(R.string.resource_search_by) 
				+ sortTxt 
				+ getResources().getString(R.string.resource_search_sort));
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == sortLL) {
				toggleSortPopup();
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mCurrentPage = 1;
			queryListInfo(mCurrentPage);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is advanced before the request, and the next page's items are appended by
			// the parser.
			mCurrentPage = mCurrentPage + 1;
			queryListInfo(mCurrentPage);

		}
	};

	private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView){
			mCurrentPage = 1;
			queryListInfo(mCurrentPage);
		}

		// Pull-up in the empty or error view does nothing; only pull-down reloads.
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView){
		}
	};

	/**
	 * Called on every success and failure so neither pull view stays in its refreshing state.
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

	private void updateListInfo() {
		onXListViewLoaded();

		// The adapter is refilled from the whole accumulated list each time, not appended, so it
		// always mirrors mGuideArrayList.
		mGuideAdapter.removeAll();
		mGuideAdapter.addItemArrayList(mGuideArrayList);
		mGuideAdapter.notifyDataSetChanged();

		if (mGuideAdapter.getCount() == 0) {
			mPullToRefreshListView.setVisibility(View.GONE);
			mPullToRefreshScrollView.setVisibility(View.VISIBLE);
			sortLL.setVisibility(View.GONE);
			mNoDataView.updateData("", null, R.drawable.ic_search_nodata,
					getString(R.string.resource_nodata_guide));
		} else {
			// max stays 0 if mTotalNums is empty or not numeric. For example, 40 items with total
			// "40" turns pull-load off, and 20 items with total "57" turns it on; when the count
			// exceeds max neither branch runs and the previous setting stays.
			int max = 0;
			try {
				max = Integer.parseInt(mTotalNums);
			} catch (Exception e) {
			}

			if (mGuideAdapter.getCount() == max) {
				mPullToRefreshListView.setPullLoadEnabled(false);
			} else if (mGuideAdapter.getCount() <= max) {
				mPullToRefreshListView.setPullLoadEnabled(true);
			}

			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mPullToRefreshScrollView.setVisibility(View.GONE);
			sortLL.setVisibility(View.VISIBLE);
		}
	}

	private void updateDataInfo() {
		// N is the number of items loaded across all pages. After two full pages and TotalHits
		// "57", it reads "1 to 40 of" followed by 57 formatted by StringUtil.
		mListInfoTV.setText("1 to " + mGuideArrayList.size() + " of "
				+ StringUtil.getNumForFinance(mTotalNums));
	}

	private void queryListInfo(int page) {
		// Only first-page loads show the blocking dialog; paging relies on the pull view's own
		// indicator.
		if (page == 1)
			mLoadingDialog.show();

			queryGuideInfo(page);
	}

	private void queryGuideInfo(int page) {
		HashMap<String, String> param = new HashMap<String, String>();
		// The page size of 20 here must match the count == 20 check in mGuideCallBack that decides
		// hasMore.
		param.put("action[type][]", mCurGuideSort);
		param.put("api_type", "search");
		param.put("jl_tag", "kanm");
		param.put("keyword", mSearchContent);
		param.put("page_action[kanm]", "" + page);
		param.put("jl_page_size[kanm]", "20"); 
		if(bMoreParam){
			// A fixed school name added as an extra filter while option "5" is active.
			param.put("s_action[school_name_cn][]", "东南大学");
		}

		// Both outcomes are relayed to mGuideCallBack, which turns them into handler messages.
		mHttpManager.getHttp(TelroFenDefines.HttpUrl_Med,
				new IHttpRequestListener() {
					public void onSuccess(String value) {
						mGuideCallBack.onSuccess(value);
					}

					public void onFailure(String value) {
						mGuideCallBack.onFailure(value);
					}
				}, param);
	}


	private void queryMyMail() {
		// Does nothing without a logged-in user id; the request is queued on the shared request
		// thread with mQueryMyMail as listener.
		if (!TextUtils.isEmpty(mUserId)) {
			if(mLoadingDialog!=null&&!mLoadingDialog.isShowing()){
				mLoadingDialog.show();
			}
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("action", "query_UserMailList");
			param.put("v", "2");
			param.put("userid", mUserId);

			HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, mQueryMyMail);
			HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
		}
	}

	private IHttpRequestListener mQueryMyMail = new IHttpRequestListener() {
		public void onSuccess(String value) {
			try {
				JSONObject jsonObject = new JSONObject(value);
				// The value is discarded, but getInt throws when error_code is absent or not
				// numeric, which sends the response to the parse-error failure path.
				jsonObject.getInt("error_code");
				String data = jsonObject.getString("content");

				JSONArray array = new JSONArray(data);
				if (array != null) {
					// Both mail lists are rebuilt from scratch on every successful response; only
					// entries with an email add to mEmailArrayList.
					mListMail.clear();
					mEmailArrayList.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject arrayObject = array.optJSONObject(i);
						MailInfo info = new MailInfo();
						if (arrayObject.has("id")) {
							info.setId(arrayObject.getInt("id"));
						}
						if (arrayObject.has("createtime")) {
							info.setCreatetime(arrayObject
									.getString("createtime"));
						}
						if (arrayObject.has("email")) {
							info.setEmailAddress(arrayObject.getString("email"));
							mEmailArrayList
									.add(arrayObject.optString("email"));
						}
						if (arrayObject.has("type")) {
							info.setType(arrayObject.getString("type"));
						}
						if (arrayObject.has("userid")) {
							info.setUserid(arrayObject.getString("userid"));
						}
						if (arrayObject.has("username")) {
							info.setUsername(arrayObject.getString("username"));
						}
						mListMail.add(info);
					}

				}

				Message message = new Message();
				message.what = 4097;
				// The 4097 branch does not check obj, so this success also runs the guide list
				// refresh and updates the item count.
				message.obj = mQueryMyMail;
				mHandler.sendMessage(message);

			} catch (JSONException e) {
				e.printStackTrace();
				onFailure(getString(R.string.data_parse_error));
			}

		}

		public void onFailure(String value) {
			Message message = new Message();
			message.what = 4098;
			message.obj = value;
			mHandler.sendMessage(message);
		}
	};

	private void showPopupWindow(View parent) {
		ArrayList<CmnPopupBean> popupBeans = mGuidePopupBeans;
		
		if (popupBeans.size() > 0) {
			// The popup and its adapter are created once and reused. The adapter is given
			// mHandler, and the code 1 branch recognises picks by this adapter's identity.
			if (popupWindow == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.popup_cmn_list, null);
				mSortListView = (ListView) view
						.findViewById(R.id.pcl_lv_list);
				mSimplePopupTxtAdapter = new SimplePopupTxtAdapter(
						this.getActivity(), popupBeans, mHandler);
				mSortListView.setAdapter(mSimplePopupTxtAdapter);
				popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);

			// A background drawable is set because PopupWindow only dismisses on outside touches
			// when it has one.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.Base_Widget_AppCompat_ListPopupWindow);
			popupWindow.showAsDropDown(parent, 0, 0);
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.resource_init_data),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void toggleSortPopup() {
		// A showing popup is dismissed; otherwise it is shown anchored below the sort label.
		if (popupWindow != null && popupWindow.isShowing()) {
			isExpand = true;
		} else {
			isExpand = false;
		}

		if (isExpand) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} else {
			showPopupWindow(sortLabelTV);
		}
		isExpand = isExpand ? false : true;
	}

	private IHttpRequestListener mGuideCallBack = new IHttpRequestListener() {
		public void onSuccess(String value) {
			try {
				JSONObject jsonObject = new JSONObject(value);
				// A page-1 response replaces the list, while later pages append to it.
				if (mCurrentPage == 1) {
					mGuideArrayList.clear();
				}
				// Items live at content.Cluster.kanm.Values.content. If any level is missing, the
				// list is left as it is and success is still posted.
				if (jsonObject.has("content")) {
					JSONObject contentJson = jsonObject
							.optJSONObject("content");

					if (contentJson.has("Cluster")) {
						JSONObject clusterJson = contentJson
								.optJSONObject("Cluster");

						if (clusterJson.has("kanm")) {
							JSONObject kanmJson = clusterJson
									.optJSONObject("kanm");
							if (kanmJson.has("Values")) {
								JSONObject valuesJson = kanmJson
										.optJSONObject("Values");
								if (valuesJson != null
										&& valuesJson.has("content")) {
									JSONObject listJson = valuesJson
											.optJSONObject("content");

									int count = 0;

									for (Iterator iter = listJson.keys(); iter
											.hasNext();) {
										String key = iter.next().toString();
										JSONObject itemJson = listJson
												.optJSONObject(key);

										GuideResourceInfo info = new GuideResourceInfo();
										info.setId(itemJson.optString("id"));
										info.setTitle(itemJson
												.optString("title"));
										info.setIssn(itemJson
												.optString("issn"));
										info.setUrl(itemJson.optString("url"));
										info.setQk_from_type(itemJson
												.optString("qk_from_type"));
										info.setPdf_name(itemJson
												.optString("pdf_name"));
										info.setValue(itemJson
												.optString("values"));
										info.setCount(itemJson
												.optString("count"));

										mGuideArrayList.add(info);

										count++;
									}

									// A full page of 20 suggests more exist; for example, 13 items
									// means the last page was reached.
									if (count == 20) {
										hasMore = true;
									} else {
										hasMore = false;
									}
								} else {
									// A response with no item object marks the end only if items
									// are already shown.
									if (mGuideAdapter.getCount() > 0) {
										hasMore = false;
									}
								}

								if (valuesJson != null
										&& valuesJson.has("TotalHits")) {
									String totalNums = valuesJson
											.optString("TotalHits");
									// TotalHits is stored only when neither the old nor the new
									// value is "0". For example, "" followed by "57" gives "57",
									// and a later "0" keeps "57".
									if (!"0".equals(mTotalNums)
											&& !"0".equals(totalNums)) {
										mTotalNums = valuesJson
												.optString("TotalHits");
									}

									mPageNow = String.valueOf(mCurrentPage);
									mTotalPages = "1";
								} else {
									if ("0".equals(mTotalNums)) {
										mTotalNums = "0";
									}

									mPageNow = String.valueOf(mCurrentPage);
									mTotalPages = String.valueOf(mCurrentPage);
								}

							}
						}
					}
				}

				
				// Success is posted even when the expected JSON path was absent, so the UI shows
				// whatever the list now holds.
				Message message = new Message();
				message.what = 4097;
				message.obj = mGuideCallBack;
				mHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed response is reported through the same 4098 failure message as a
				// network error.
				onFailure(getResources().getString(
						R.string.data_parse_err));
			}
		}

		public void onFailure(String value) {
			Message message = new Message();
			message.what = 4098;
			message.obj = value;
			mHandler.sendMessage(message);
		}
	};


	private Dialog mDownLoadAskDialog = null;

	private void downloadDialog() {
		// Without a user, the login screen opens with request code 4. onActivityResult only
		// reloads the user, so the title must be tapped again to download.
		if (null == mUser) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 4);
		}else if (!mFileUrl.isEmpty()) {
			
			mDownLoadAskDialog = CmnUi.createNormalAskDialog(getActivity(),
					mHandler, getResources().getString(R.string.resource_download_now));
			if (mDownLoadAskDialog != null && !mDownLoadAskDialog.isShowing())
				mDownLoadAskDialog.show();
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.resource_file_notexit),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void downLoad() {
		if (mDownLoadDialog != null && !mDownLoadDialog.isShowing())
			mDownLoadDialog.show();

		// The file is written to mFilePath through the shared download queue; the result returns
		// via mDownLoadCallback.
		HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(mFileUrl,
				mFilePath, mDownLoadCallback);
		HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
	}

	private IHttpDownLoadListener mDownLoadCallback = new IHttpDownLoadListener() {

		public void onSuccess(String url, String value) {
			Message message = new Message();
			message.what = 4099;
			// The callback passes itself as obj so the 4099 branch can confirm the sender by
			// identity.
			message.obj = mDownLoadCallback;
			mHandler.sendMessage(message);
		}

		public void onFailure(String url, String value) {
			Message message = new Message();
			message.what = 4100;
			message.obj = value;
			mHandler.sendMessage(message);
		}

		// Progress updates are ignored; only the non-cancelable dialog shows that work is ongoing.
		public void onProgress(String url, int progress, int downloadSize,
				int fileSize) {
		}
	};

	private void openPdf() {
		File file = new File(mFilePath);
		if (file.exists()) {
			CmnObjectFuncs.openFile(this.getActivity(), file);
		}
	}

	private boolean isInsideCacheDir(String filePath) {
		try {
			// Canonical paths resolve ".." and symlinks. Adding a trailing separator stops a
			// sibling such as "/cache2/x" from matching the base "/cache".
			String base = new File(TelroFenDefines.Const_Cache_Dir).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Any exception while checking is treated as the file not existing.
	 */
	public boolean fileIsExists(String filePath) {
		boolean exists = false;
		try {
			File f = new File(filePath);
			if (f.exists()) {
				exists = true;
			}
		} catch (Exception e) {
		}
		return exists;
	}

	@Override
	public void onClick(View view) {
		// Only the no-data view's refresh button is handled; it retries the current page with the
		// current sort.
		if (view.getId() == mNoDataView.getmTvReflush()) {
			queryListInfo(mCurrentPage);
		}
	}
	

	private String emailStr = "";
	private String emailTitle = "";
	private String emailPdf = "";

	private List<String> mEmailArrayList = new ArrayList<String>();
	private List<MailInfo> mListMail = new ArrayList<MailInfo>();

	private ListViewPopupView mListViewPopupView = null;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// The shared flag is set before querying, so the list loads only the first time the
			// page becomes visible while the flag is false.
			if (!SearchListActivity.GuideLoadData) {
				SearchListActivity.GuideLoadData = true;

				queryListInfo(mCurrentPage);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
			// After login, the user is read from the data store under USER_KEY, not from shared
			// preferences as in initData.
			mUser = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
			if (null != mUser) {
				mUserId = mUser.getId() + "";
			}
		}
	}
}
