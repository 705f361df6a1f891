/*
 * Runs a keyword search across four resource tabs and shows the results in one pull-to-refresh
 * list. The tabs are PubMed, Chinese literature, e-books and submission guides. onCreate picks the
 * starting tab and sort settings, and queryListInfo sends a request for the current tab and page
 * through the shared HttpRequestThread queue. Each tab's listener parses the JSON reply into that
 * tab's list and posts a message to mHandler, which rebuilds the adapter on the UI thread and
 * swaps between the list and the empty view. The fields mCurrentTab, mCurrentPage, hasMore and the
 * mTotal* strings are shared between the request listeners and the handler, so only one tab's
 * query should be in flight at a time.
 */
package com.telrofen.xtmedic.activity.Resource;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.adapter.SimplePopupTxtAdapter;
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
import com.telrofen.xtmedic.activity.Selections.BookDetailActivity;
import com.telrofen.xtmedic.adapter.Resource.GuideListAdapter;
import com.telrofen.xtmedic.adapter.Resource.PubMedListAdapter;
import com.telrofen.xtmedic.adapter.Resource.WenXianListAdapter;
import com.telrofen.xtmedic.adapter.Selections.BookListAdapter;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Resource.GuideResourceInfo;
import com.telrofen.xtmedic.vo.Resource.PubMedResourceInfo;
import com.telrofen.xtmedic.vo.Resource.WenXianResourceInfo;
import com.telrofen.xtmedic.vo.Selections.BookInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListActivity2 extends BaseActivity implements View.OnClickListener {
	/**
	 * Tab labels in display order; index 0 to 3 here matches mCurrentTab, mTabTextList,
	 * mLinearLayoutArrayList and every tab switch in the class.
	 */
	private String PubMed = "PubMed";
	private String WenXian = "中文文献";
	private String EBook = "电子书";
	private String Guide = "投稿指南";
	// 当前主tab
	private int mCurrentTab = 0;
	// 主tab文本信息
	private List<String> mTabTextList = null;
	// 主tab标签控件
	private ArrayList<LinearLayout> mLinearLayoutArrayList = null;
	// 排序
	private PopupWindow popupWindow = null;
	/**
	 * Inflated popup layout holding mSortListView; it is built once per popupWindow and rebuilt
	 * after updateSortType clears popupWindow.
	 */
	private View view = null;
	private ListView mSortListView = null;
	private SimplePopupTxtAdapter mSimplePopupTxtAdapter = null;
	// pubmed
	private ArrayList<CmnPopupBean> mPubMedPopupBeans = new ArrayList<CmnPopupBean>();
	// wenxian
	private ArrayList<CmnPopupBean> mWenXianPopupBeans = new ArrayList<CmnPopupBean>();
	/**
	 * Sort choices for the e-book and guide tabs; each bean's id is sent as the sort parameter of
	 * that tab's request.
	 */
	private ArrayList<CmnPopupBean> mEBookPopupBeans = new ArrayList<CmnPopupBean>();
	private ArrayList<CmnPopupBean> mGuidePopupBeans = new ArrayList<CmnPopupBean>();

	// pubmed当前排序id
	private String mCurPubMedSort = "";
	// 文献当前排序id
	private String mCurWenxianSort = "";
	// 电子书当前排序id
	private String mCurEBookSort = "";
	// guide当前排序id
	private String mCurGuideSort = "";

	// 排序操作
	private boolean isExpand = false;
	// 排序显示textview
	private TextView sortLabelTV = null;
	// 排序显示imageview
	private ImageView sortArrowsIV = null;
	// 列表综合信息描述
	private TextView mListInfoTV = null;
	// 排序
	private LinearLayout sortLL = null;
	// 搜索内容
	private String mSearchContent = "";
	// 刷新数据
	// listview
	private PullToRefreshListView mPullToRefreshListView = null;
	// scrollview（无数据）
	private PullToRefreshScrollView mPullToRefreshScrollView = null;
	/**
	 * Empty-state view that initView moves out of the scroll wrapper and into its inner
	 * ScrollView, so it can be pulled to retry.
	 */
	private NoDataView mNoDataView;
	/**
	 * Set by each listener to whether the page just parsed returned any rows, then handed to the
	 * list footer in onXListViewLoaded so scroll loading stops after an empty page.
	 */
	private boolean hasMore = true;
	/**
	 * True only when the guide sort "5" was chosen; queryGuideInfo then adds a school-name filter
	 * while sending sort "1". Any tab switch resets it to false.
	 */
	private boolean bMoreParam = false;
	/**
	 * The inner ListView of mPullToRefreshListView; setAdapter swaps its adapter when the tab
	 * changes.
	 */
	private ListView mListView = null;
	// adapter
	private PubMedListAdapter mPubMedAdapter = null;
	private WenXianListAdapter mWenXianAdapter = null;
	private BookListAdapter mBookListAdapter = null;
	private GuideListAdapter mGuideAdapter = null;
	// pubmed数据
	private ArrayList<PubMedResourceInfo> mPubMedArrayList = new ArrayList<PubMedResourceInfo>();
	// 文献数据
	private ArrayList<WenXianResourceInfo> mWenXianArrayList = new ArrayList<WenXianResourceInfo>();
	// 电子书数据
	private ArrayList<PubMedResourceInfo> mEBookArrayList = new ArrayList<PubMedResourceInfo>();
	/**
	 * E-book rows built field by field in mEBookCallBack, not through Gson, and shown by
	 * mBookListAdapter.
	 */
	private ArrayList<BookInfo> mBookInfoArrayList = new ArrayList<BookInfo>();
	// guide数据
	private ArrayList<GuideResourceInfo> mGuideArrayList = new ArrayList<GuideResourceInfo>();
	// 当前页码
	private int mCurrentPage = 1;
	/**
	 * Paging strings filled by every listener; among the code here, only mTotalNums is read, in
	 * updateDataInfo.
	 */
	private String mPageNow = "";
	private String mTotalPages = "";
	private String mTotalNums = "";
	// 加载对话框
	private Dialog mLoadingDialog = null;
	/**
	 * Non-cancelable progress dialog shown while a guide PDF downloads, and hidden on message 4099
	 * or 4100.
	 */
	private Dialog mDownLoadDialog = null;
	// pdf文件
	private String mFilePath = "";
	/**
	 * Full download URL of the last PDF requested; mFilePath holds where it is saved, and openPdf
	 * reads that path.
	 */
	private String mFileUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: initData sets mCurrentTab and the sort beans that initView reads, and
		// initView creates mLoadingDialog, which queryListInfo shows for page 1.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_search_list);
		initData();
		initView();
		queryListInfo(mCurrentPage);
	}

	/**
	 * Reads the search text from the intent and chooses the starting tab. It also fills the four
	 * sort menus, and for each menu the first bean is both the checked one and the current sort
	 * id.
	 */
	private void initData() {
		String title = this.getIntent().getStringExtra("IntentParam_User1");
		mSearchContent = title;
		// Text containing Chinese starts on the literature tab (1); anything else starts on PubMed
		// (0). For example, "cancer" opens tab 0.
		if (StringUtil.isContainChinese(title)) {
			mCurrentTab = 1;
		} else {
			mCurrentTab = 0;
		}
		mTabTextList = new ArrayList<String>();
		mTabTextList.add(PubMed);
		mTabTextList.add(WenXian);
		mTabTextList.add(EBook);
		mTabTextList.add(Guide);
		// Each list is cleared before it is filled, so a repeated initData call does not duplicate
		// menu entries.
		mPubMedPopupBeans.clear();
		mPubMedPopupBeans
				.add(new CmnPopupBean("1", getResources().getString(R.string.resource_pubmed_sort_zj), true));
		mPubMedPopupBeans
				.add(new CmnPopupBean("2", getResources().getString(R.string.resource_pubmed_sort_xgx), false));
		mPubMedPopupBeans
				.add(new CmnPopupBean("3", getResources().getString(R.string.resource_pubmed_sort_fbrq), false));
		mPubMedPopupBeans
				.add(new CmnPopupBean("4", getResources().getString(R.string.resource_pubmed_sort_zzsx), false));
		mPubMedPopupBeans
				.add(new CmnPopupBean("5", getResources().getString(R.string.resource_pubmed_sort_zzdx), false));
		mPubMedPopupBeans
				.add(new CmnPopupBean("6", getResources().getString(R.string.resource_pubmed_sort_qkm), false));
		mPubMedPopupBeans.add(new CmnPopupBean("7", getResources().getString(R.string.resource_pubmed_sort_bt), false));
		mCurPubMedSort = mPubMedPopupBeans.get(0).getId();
		mWenXianPopupBeans.clear();
		mWenXianPopupBeans
				.add(new CmnPopupBean("data", getResources().getString(R.string.resource_wenxian_sort_sj), true));
		mWenXianPopupBeans
				.add(new CmnPopupBean("relevance", getResources().getString(R.string.resource_wenxian_sort_xgd), false));
		// The literature sort ids "data" and "relevance" are sent unchanged as the "type"
		// parameter in queryWenXianInfo.
		mCurWenxianSort = mWenXianPopupBeans.get(0).getId();
		mEBookPopupBeans.clear();
		// The default e-book sort id is the empty string, so the first request sends an empty
		// "sort" value.
		mEBookPopupBeans.add(new CmnPopupBean("", getResources().getString(R.string.resource_ebook_sort_mr), true));
		mEBookPopupBeans
				.add(new CmnPopupBean("local_rate", getResources().getString(R.string.resource_ebook_sort_pf), false));
		mEBookPopupBeans
				.add(new CmnPopupBean("viewnum", getResources().getString(R.string.resource_ebook_sort_ydrs), false));
		mEBookPopupBeans
				.add(new CmnPopupBean("copy_year", getResources().getString(R.string.resource_ebook_sort_cbn), false));
		mCurEBookSort = mEBookPopupBeans.get(0).getId();
		mGuidePopupBeans.clear();
		// Guide ids are not in menu order (1, 3, 4, 2, 5); "5" is handled specially in the
		// handler's sort branch.
		mGuidePopupBeans
				.add(new CmnPopupBean("1", getResources().getString(R.string.resource_guide_sort_dlzzfw), true));
		mGuidePopupBeans.add(new CmnPopupBean("3", getResources().getString(R.string.resource_guide_sort_gbylw), false));
		mGuidePopupBeans.add(new CmnPopupBean("4", getResources().getString(R.string.resource_guide_sort_rdlw), false));
		mGuidePopupBeans.add(new CmnPopupBean("2", getResources().getString(R.string.resource_guide_sort_sjgzllw), false));
		mGuidePopupBeans.add(new CmnPopupBean("5", getResources().getString(R.string.resource_guide_sort_wos), false));
		mCurGuideSort = mGuidePopupBeans.get(0).getId();
	}

	/**
	 * Binds the views, sets up both pull-to-refresh containers and the four tab headers, and
	 * creates both progress dialogs. It needs mCurrentTab from initData to highlight the right tab
	 * and pick the list adapter.
	 */
	private void initView() {
		String title = this.getIntent().getStringExtra("IntentParam_User1");
		if (!TextUtils.isEmpty(title)) {
			updateTitle(title);
		} else {
			updateTitle(getResources().getString(R.string.resource_search_title));
		}
		// 左上角图标
		updateLeftImageView(R.drawable.com_title_back);
		// 排序信息
		sortLabelTV = (TextView) findViewById(R.id.activity_resource_search_list_textview_sort);
		// Only tabs 0 and 1 are checked because initData can only choose those two at start-up.
		if (mCurrentTab == 0 && mPubMedPopupBeans.size() > 0) {
			setSortTxt(mPubMedPopupBeans.get(0).getTitle());
		} else if (mCurrentTab == 1 && mWenXianPopupBeans.size() > 0) {
			setSortTxt(mWenXianPopupBeans.get(0).getTitle());
		}
		// 排序下拉箭头
		sortArrowsIV = (ImageView) findViewById(R.id.activity_resource_search_list_imageview_arrows_sort);
		sortLL = (LinearLayout) findViewById(R.id.activity_resource_search_list_ll_sort);
		// 列表综合信息描述
		mListInfoTV = (TextView) findViewById(R.id.activity_resource_search_list_textview_info);
		// 列表
		// 有内容界面
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.view_cmnobject_xlist_listview);
		// All four adapters receive mHandler, which is how item clicks and guide actions come back
		// as messages whose obj is the sending adapter.
		mListView = mPullToRefreshListView.getRefreshableView();
		// adapter
		mPubMedAdapter = new PubMedListAdapter(this, mHandler);
		mWenXianAdapter = new WenXianListAdapter(this, mHandler);
		mBookListAdapter = new BookListAdapter(this, mHandler);
		mGuideAdapter = new GuideListAdapter(this, mHandler);
		setAdapter();
		mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));

		// Paging is driven by scrolling to the bottom rather than a pull-up gesture; both reach
		// onPullUpToRefresh, which loads the next page.
		mPullToRefreshListView.setPullLoadEnabled(false);// 关闭上拉加载
		mPullToRefreshListView.setScrollLoadEnabled(true);// 启动底部自动加载
		mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);
		
		// 无数据界面
		mNoDataView = (NoDataView) findViewById(R.id.has_nodata);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.view_cmnobject_xlist_scrollview);
		// 点击刷新
		mPullToRefreshScrollView.removeView(mNoDataView);
		ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
		scrollView.setFillViewport(true);
		scrollView.addView(mNoDataView);
		mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);

		sortLL.setOnClickListener(this);
		LinearLayout pubMedLinearLayout = (LinearLayout) findViewById(R.id.title_com_tab1);
		LinearLayout wenxianLinearLayout = (LinearLayout) findViewById(R.id.title_com_tab2);
		LinearLayout eBookLinearLayout = (LinearLayout) findViewById(R.id.title_com_tab3);
		LinearLayout guideLinearLayout = (LinearLayout) findViewById(R.id.title_com_tab4);
		pubMedLinearLayout.setOnClickListener(this);
		wenxianLinearLayout.setOnClickListener(this);
		eBookLinearLayout.setOnClickListener(this);
		guideLinearLayout.setOnClickListener(this);
		// Header layouts are stored in tab order, so onClick can use a layout's list index as the
		// new mCurrentTab.
		mLinearLayoutArrayList = new ArrayList<LinearLayout>();
		mLinearLayoutArrayList.add(pubMedLinearLayout);
		mLinearLayoutArrayList.add(wenxianLinearLayout);
		mLinearLayoutArrayList.add(eBookLinearLayout);
		mLinearLayoutArrayList.add(guideLinearLayout);

		int selectedTextColor = getResources().getColor(R.color.color_003e7a);
		int unselectedTextColor = getResources().getColor(R.color.title_color);
		float unSelectedTextSize = getResources().getDimension(R.dimen.textsize_20px);
		// Every header starts with the unselected colour and a hidden underline; then only the
		// header at mCurrentTab is coloured and underlined.
		for (int i = 0; i < mLinearLayoutArrayList.size(); ++i) {
			TextView textView = (TextView) mLinearLayoutArrayList.get(i)
					.findViewById(R.id.tabitem_vertical_textimage_textview);
			ImageView imageView = (ImageView) mLinearLayoutArrayList.get(i)
					.findViewById(R.id.tabitem_vertical_textimage_imageview);
			textView.setText(mTabTextList.get(i));
			textView.setTextColor(unselectedTextColor);
			textView.setTextSize(15);
			imageView.setImageResource(R.drawable.pub_line_003e7a);
			imageView.setVisibility(View.INVISIBLE);
			if (i == mCurrentTab) {
				textView.setTextColor(selectedTextColor);
				imageView.setVisibility(View.VISIBLE);
			}
		}
		
		// 数据加载刷新进度条
		mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
		// The loading dialog can be cancelled by the user, but the download dialog cannot.
		mDownLoadDialog = CmnUi.createUnCanelableProgressDialog(this);
	}

	// 主消息处理函数
	private Handler mHandler = new Handler() {
		// Handles every message on the thread that created the handler, which is the UI thread
		// because the activity builds its fields there. what = 1 comes from adapters and the sort
		// popup; 257 to 259 carry a GuideResourceInfo; 4097 and 4098 report list success or
		// failure; 4099 to 4101 report downloads.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The sender is identified by reference equality on msg.obj, and the selected item
				// is read from the bundle key "com.tutor.objecttran.ser".
				if (msg.obj == mSimplePopupTxtAdapter) {
					CmnPopupBean curBean = (CmnPopupBean) msg.getData()
							.getSerializable("com.tutor.objecttran.ser");
					setSortTxt(curBean.getTitle());
					toggleSortPopup();
					if (mCurrentTab == 0) {
						mCurPubMedSort = curBean.getId();
					} else if (mCurrentTab == 1) {
						mCurWenxianSort = curBean.getId();
					} else if (mCurrentTab == 2) {
						mCurEBookSort = curBean.getId();
					} else if (mCurrentTab == 3){
						mCurGuideSort = curBean.getId();
					}
					// Guide sort "5" is not a server sort id. It becomes sort "1" plus bMoreParam,
					// and queryGuideInfo turns that flag into an extra filter parameter.
					if(mCurrentTab == 3 && mCurGuideSort.equals("5")){
						bMoreParam = true;
						mCurGuideSort = "1";
					} else {
						bMoreParam = false;
					}
					// Any sort change restarts at page 1, so the listener clears the old rows
					// instead of appending to them.
					mCurrentPage = 1;
					queryListInfo(mCurrentPage);
				} else if (msg.obj == mPubMedAdapter) {
					/** 解析提取序列化数据 */
					PubMedResourceInfo pubMedInfo = (PubMedResourceInfo) msg.getData()
							.getSerializable("com.tutor.objecttran.ser");
					// The selected item is passed to the detail screen through the DataStoreOpt
					// singleton under a fixed key, not as an intent extra, so the store is written
					// before the activity starts.
					DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_PubMed",
							"Object");
					DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_PubMed",
							pubMedInfo);
					Intent intent = new Intent(SearchListActivity2.this, PubMedDetailActivity.class);
					startActivity(intent);
				} else if (msg.obj == mWenXianAdapter) {
					// 解析提取序列化数据
					WenXianResourceInfo wenxianInfo = (WenXianResourceInfo) msg.getData()
							.getSerializable("com.tutor.objecttran.ser");
					DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_WenXian",
							"Object");
					DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_WenXian",
							wenxianInfo);
					Intent intent = new Intent(SearchListActivity2.this, WenXianDetailActivity.class);
					startActivity(intent);
				} else if (msg.obj == mBookListAdapter) {
					// 解析提取序列化数据
					BookInfo bookInfo = (BookInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
					DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
					DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", bookInfo);
					Intent intent = new Intent(SearchListActivity2.this, BookDetailActivity.class);
					// Only the book detail screen receives the store key name as an extra; the
					// PubMed and literature detail screens get no extra here.
					intent.putExtra("IntentParam_User1", "DataStoreId_Key");
					startActivity(intent);
				} else if (msg.obj == mGuideAdapter) {
				}
				break;
			// Downloads the guide's PDF by its pdf_name into the cache directory; openPdf runs
			// when 4099 arrives.
			case 257:
				{
					GuideResourceInfo guideInfo = (GuideResourceInfo) msg.getData()
							.getSerializable("com.tutor.objecttran.ser");
					downLoad(guideInfo.getPdf_name(),guideInfo.getTitle());
				}
				break;
			// Opens the guide's url in WebViewActivity, with its title as the second extra.
			case 258:
				{
					GuideResourceInfo guideInfo = (GuideResourceInfo) msg.getData()
							.getSerializable("com.tutor.objecttran.ser");
					Intent intent = new Intent(SearchListActivity2.this,WebViewActivity.class);
					intent.putExtra("IntentParam_User1",guideInfo.getUrl());
					intent.putExtra("IntentParam_User2",guideInfo.getTitle());
					startActivity(intent);
				}
				break;
			case 259:
				{
					GuideResourceInfo guideInfo = (GuideResourceInfo) msg.getData()
							.getSerializable("com.tutor.objecttran.ser");
					// Before storing the guide item, it is stamped with the current search text
					// and guide sort id, so the article list screen can rebuild the same search.
					guideInfo.setSearchContent(mSearchContent);
					guideInfo.setSearchType(mCurGuideSort);
					DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Guide",
							"Object");
					DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Guide",
							guideInfo);
					Intent intent = new Intent(SearchListActivity2.this,ArticleListActivity.class);
					intent.putExtra("IntentParam_User1", guideInfo.getTitle());
					startActivity(intent);
				}
				break;
			// Sent after a parsed success, including replies whose error_code is not "0" for
			// PubMed, literature and guides. In that case the lists are unchanged, so the view
			// simply shows the old data again.
			case 4097:
				mPullToRefreshScrollView.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.hide();
				}
				// Jumps back to the top only when a first page was loaded, so appended pages keep
				// the user's scroll position.
				if (mCurrentPage == 1) {
					mListView.setSelection(0);
				}
				updateListInfo();
				// 信息综合描述
				updateDataInfo();
				break;
			// Request or parse failure: the empty view is shown and the refresh animations stop.
			// The error text in msg.obj is not displayed.
			case 4098:
				mPullToRefreshListView.setVisibility(View.GONE);
				mPullToRefreshScrollView.setVisibility(View.VISIBLE);
				mLoadingDialog.hide();
				onXListViewLoaded();
				break;
			case 4099:
				if (mDownLoadDialog != null && mDownLoadDialog.isShowing()) {
					mDownLoadDialog.hide();
				}
				// The check on msg.obj against mDownLoadCallback ties the file open to the PDF
				// download path, not to cover image downloads.
				if (msg.obj == mDownLoadCallback) {
					openPdf();
				}
				break;
			case 4100:
				if (mDownLoadDialog != null && mDownLoadDialog.isShowing()) {
					mDownLoadDialog.hide();
				}
				ToastOpt.CreateToast(SearchListActivity2.this,getResources().getString(R.string.resource_visit_err));
				break;
			// Each finished cover image triggers a full redraw so rows pick up the file at their
			// imagePath.
			case 4101:// 封面图片下载完成
				mBookListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	// 刷新页面监听
	private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		// Pulling down reloads from page 1; the matching listener clears its list when
		// mCurrentPage is 1.
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mCurrentPage = 1;
			queryListInfo(mCurrentPage);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page number is increased before the request, so the listener sees the new value
			// when it decides whether to clear or append.
			mCurrentPage++;
			queryListInfo(mCurrentPage);
		}

	};
	/**
	 * Used only on the empty-state ScrollView: pulling down retries page 1, and pulling up does
	 * nothing.
	 */
	private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			mCurrentPage = 1;
			queryListInfo(mCurrentPage);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

		}
	};

	// pubmed回调
	private IHttpRequestListener mPubMedCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String value) {
			try {
				// Parses the PubMed reply. The rows are in content[0].result_contents.backdata as
				// a JSON string that Gson decodes into PubMedResourceInfo, and the paging data is
				// in page_message.
				JSONObject jsonObject = new JSONObject(value);
				if (jsonObject.has("error_code")) {
					if (jsonObject.optString("error_code").equals("0")) {
						// Spaces are removed from the session token, which queryPubMedInfo sends
						// back on every later request.
						if (jsonObject.has("session")) {
							mSession = jsonObject.optString("session").replace(" ", "");
						}
						if (jsonObject.has("content")) {
							JSONArray listJsonArray = jsonObject.optJSONArray("content");
							// An empty "content" array makes getJSONObject(0) throw, which sends
							// the reply down the parse-error path to message 4098.
							JSONObject contentJson = listJsonArray.getJSONObject(0);
							if (contentJson.has("result_contents")) {
								// The old rows are cleared only after a page-1 reply contains
								// result_contents, so a failed refresh keeps the previous rows.
								if (mCurrentPage == 1) {
									mPubMedArrayList.clear();
								}
								// 列表数据
								JSONObject listJson = contentJson.optJSONObject("result_contents");
								Gson gson = new Gson();
								// Gson returns null when backdata is absent (optString yields ""),
								// and the null check below leaves the list as it was.
								ArrayList<PubMedResourceInfo> arrayList = gson.fromJson(listJson.optString("backdata"),new TypeToken<ArrayList<PubMedResourceInfo>>() {}.getType());
								if (arrayList != null) {
									mPubMedArrayList.addAll(arrayList);
								}
								// 判断是否还有更多数据（本页有数据）
								if (arrayList != null && arrayList.size() > 0) {
									hasMore = true;
								} else {
									hasMore = false;
								}
								// 数据更新信息
								if (listJson.has("page_message")) {
									JSONObject dateInfoJson = listJson.optJSONObject("page_message");
									if (dateInfoJson.has("page_now")) {
										mPageNow = dateInfoJson.optString("page_now");
									}
									if (dateInfoJson.has("pages")) {
										mTotalPages = dateInfoJson.optString("pages");
									}
									if (dateInfoJson.has("total_nums")) {
										mTotalNums = dateInfoJson.optString("total_nums");
									}
								} else {
									mTotalNums = "0";
									mPageNow = String.valueOf(mCurrentPage);
									mTotalPages = String.valueOf(mCurrentPage);
								}
							} else {
								// result_contents:[]
								if(mPubMedAdapter.getCount() > 0){//下拉刷新时，无数据，保持原数据
									hasMore = false;
								}
							}
						}
					}
				}
				// This is posted even when error_code is missing or non-zero, so the handler
				// redraws whatever is already stored.
				Message message = new Message();
				message.what = 4097;
				message.obj = mPubMedCallBack;
				mHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
				onFailure(SearchListActivity2.this.getResources().getString(R.string.data_parse_err));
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
	// 文献回调
	private IHttpRequestListener mWenXianCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String value) {
			try {
				JSONObject jsonObject = new JSONObject(value);
				if (jsonObject.has("error_code")) {
					if (jsonObject.optString("error_code").equals("0")) {
						if (jsonObject.has("content")) {
							JSONArray listJsonArray = jsonObject.optJSONArray("content");
							JSONObject contentJson = listJsonArray.getJSONObject(0);
							// Literature replies nest the payload as content[0].content, and
							// SearchResult is a JSON string of rows decoded by Gson.
							if (contentJson.has("content")) {
								if (mCurrentPage == 1) {
									mWenXianArrayList.clear();
								}
								// 列表数据
								JSONObject listJson = contentJson.optJSONObject("content");
								Gson gson = new Gson();
								ArrayList<WenXianResourceInfo> arrayList = gson.fromJson(
										listJson.optString("SearchResult"),
										new TypeToken<ArrayList<WenXianResourceInfo>>() {
										}.getType());
								if (arrayList != null) {
									mWenXianArrayList.addAll(arrayList);
								}
								// 数据更新信息
								if (listJson.has("TotalHits")) {
									mTotalNums = listJson.optString("TotalHits");
									mPageNow = String.valueOf(mCurrentPage);
									// Page count is the ceiling of TotalHits over the page size of
									// 20. For example, "45" gives 45 % 20 = 5 > 0, so 45 / 20 + 1
									// = 3; "40" gives exactly 2. A non-numeric value throws
									// NumberFormatException, which the JSONException handler does
									// not catch.
									mTotalPages = (Integer.parseInt(mTotalNums)%20>0 ? (Integer.parseInt(mTotalNums)/20+1) : (Integer.parseInt(mTotalNums)/20))+"";
								} else {
									mTotalNums = "0";
									mPageNow = String.valueOf(mCurrentPage);
									mTotalPages = String.valueOf(mCurrentPage);
								}
								// 判断是否还有更多数据（本页有数据）
								if (arrayList != null && arrayList.size() > 0) {
									hasMore = true;
								} else {
									hasMore = false;
								}
							}else{
								if(mWenXianAdapter.getCount() > 0){//下拉刷新时，无数据，保持原数据
									hasMore = false;
								}
							}
						}
					}
				}
				Message message = new Message();
				message.what = 4097;
				message.obj = mWenXianCallBack;
				mHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
				onFailure(SearchListActivity2.this.getResources().getString(R.string.data_parse_err));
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
	// 电子书回调
	private IHttpRequestListener mEBookCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String value) {
			try {
				JSONObject jsonObject = new JSONObject(value);
				// Unlike the other tabs, the e-book listener reports a missing or non-zero
				// error_code as a failure, using the reply's "msg" text.
				if (jsonObject.has("error_code")) {
					if (jsonObject.optString("error_code").equals("0")) {
						// The e-book list is cleared before parsing on page 1, so a parse error
						// part-way through leaves page 1 empty.
						if (mCurrentPage == 1) {
							mBookInfoArrayList.clear();
						}
						if (jsonObject.has("totalnum")) {
							mTotalNums = jsonObject.optString("totalnum");
							mPageNow = String.valueOf(mCurrentPage);
							// Same ceiling division as the literature tab: totalnum "21" gives 21
							// / 20 + 1 = 2 pages.
							mTotalPages = (Integer.parseInt(mTotalNums)%20>0 ? (Integer.parseInt(mTotalNums)/20+1) : (Integer.parseInt(mTotalNums)/20))+"";
						} else {
							mTotalNums = "0";
							mPageNow = String.valueOf(mCurrentPage);
							mTotalPages = String.valueOf(mCurrentPage);
						}
						if(jsonObject.has("content")){
							// getJSONArray is strict here: a "content" value that is not an array
							// throws and the whole reply becomes a failure.
							JSONArray jsonArray = jsonObject.getJSONArray("content");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectTmp = jsonArray.getJSONObject(i);
								// Newlines in titles become spaces, and the title is cut to at
								// most 100 characters. A 130-character title keeps its first 100;
								// a 40-character one is unchanged.
								String title = jsonObjectTmp.getString("booktitle").replace("\n", " ");
								title = title.substring(0, title.length()>100?100:title.length());
								BookInfo bookInfo = new BookInfo();
								bookInfo.setId(jsonObjectTmp.getString("id"));
								bookInfo.setName(title);
								bookInfo.setAuthor(jsonObjectTmp.getString("author"));
								if (jsonObjectTmp.has("publisher")) {
									bookInfo.setPublisher(jsonObjectTmp.getString("publisher"));
								}
								if (jsonObjectTmp.has("is_new")) {
									bookInfo.setHot(jsonObjectTmp.getString("is_new").equals("1"));
								}
								if (jsonObjectTmp.has("is_hot")) {
									bookInfo.setNew(jsonObjectTmp.getString("is_hot").equals("1"));
								}
								if (jsonObjectTmp.has("copy_year")) {
									bookInfo.setYear(jsonObjectTmp.getString("copy_year"));
								}
								// 阅读量
								bookInfo.setReadNum(jsonObjectTmp.getInt("viewnum"));
								// 星级评分
								bookInfo.setScore(jsonObjectTmp.getDouble("amazion_rate"));
								bookInfo.setCount(jsonObjectTmp.getInt("amazon_rate_count"));
								// 把json对象赋值给书的描述
								bookInfo.setObject(jsonObjectTmp);
								// The cover is saved under a name derived from the shortened title
								// and queued on the shared download thread. Each finished download
								// posts 4101 through mImgDownLoadCallback.
								if (jsonObjectTmp.has("img_url") && !jsonObjectTmp.getString("img_url").isEmpty()) {
									String filePath = TelroFenDefines.Const_Cache_Dir + toFileName(title) + ".jpg";
									bookInfo.setImagePath(filePath);
									HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(
											TelroFenDefines.HttpUrl_File + jsonObjectTmp.getString("img_url"),
											filePath, mImgDownLoadCallback);
									HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
								}
								mBookInfoArrayList.add(bookInfo);
							}
						}
						// The rows are complete before the handler is told, because the handler
						// copies mBookInfoArrayList into the adapter.
						Message message = new Message();
						message.what = 4097;
						message.obj = mEBookCallBack;
						mHandler.sendMessage(message);
					} else {
						onFailure(jsonObject.optString("msg"));
					}
				} else {
					onFailure(jsonObject.optString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onFailure(SearchListActivity2.this.getResources().getString(R.string.data_parse_err));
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
	// guide回调
	private IHttpRequestListener mGuideCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String value) {
			try {
				JSONObject jsonObject = new JSONObject(value);
				// Guide replies clear page-1 rows at once, before any field is checked, so a
				// page-1 reply without the nested content empties the list.
				if (mCurrentPage == 1) {
					mGuideArrayList.clear();
				}
				// Rows are in content.Cluster.kanm.Values.content, an object keyed by id rather
				// than an array, so the loop walks its keys.
				if (jsonObject.has("content")) {
					JSONObject contentJson = jsonObject.optJSONObject("content");
					if (contentJson.has("Cluster")) {
						JSONObject clusterJson = contentJson.optJSONObject("Cluster");
						if (clusterJson.has("kanm")) {
							JSONObject kanmJson = clusterJson.optJSONObject("kanm");
							if (kanmJson.has("Values")) {
								JSONObject valuesJson = kanmJson.optJSONObject("Values");
								if (valuesJson.has("content")) {
									// 有内容
									JSONArray listJsonArray = valuesJson.optJSONArray("content");
									// 列表数据
									JSONObject listJson = valuesJson.optJSONObject("content");
									// Fields are read with optString, so a missing field becomes
									// "" instead of failing the reply.
									Iterator iter = listJson.keys();
									while (iter.hasNext()) {
										String key = iter.next().toString();
										JSONObject itemJson = listJson.optJSONObject(key);
										GuideResourceInfo info = new GuideResourceInfo();
										info.setId(itemJson.optString("id"));
										info.setTitle(itemJson.optString("title"));
										info.setIssn(itemJson.optString("issn"));
										info.setUrl(itemJson.optString("url"));
										info.setQk_from_type(itemJson.optString("qk_from_type"));
										info.setPdf_name(itemJson.optString("pdf_name"));
										info.setValue(itemJson.optString("values"));
										info.setCount(itemJson.optString("count"));
										mGuideArrayList.add(info);
									}
									// 判断是否还有更多数据（本页有数据）
									if (listJson.length() > 0) {
										hasMore = true;
									} else {
										hasMore = false;
									}
								}else{
									// No content object: the rows are kept, and further loading
									// stops only if the adapter already has items.
									if(mGuideAdapter.getCount() > 0){//无数据
										hasMore = false;
									}
								}
								if (valuesJson.has("TotalHits")) {
									mTotalNums = valuesJson.optString("TotalHits");
									mPageNow = String.valueOf(mCurrentPage);
									// Guides always report a single page, whatever TotalHits says.
									mTotalPages = 1+"";
								} else {
									mTotalNums = "0";
									mPageNow = String.valueOf(mCurrentPage);
									mTotalPages = String.valueOf(mCurrentPage);
								}
							}
						}
					}
				}
				// Posted for every parsed guide reply, even one missing the nested keys.
				Message message = new Message();
				message.what = 4097;
				message.obj = mGuideCallBack;
				mHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
				onFailure(SearchListActivity2.this.getResources().getString(R.string.data_parse_err));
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
	
	// 封面图片下载回调
	private IHttpDownLoadListener mImgDownLoadCallback = new IHttpDownLoadListener() {
		// Only successes are forwarded; a failed cover download leaves the row without an image
		// and sends no message.
		@Override
		public void onSuccess(String url, String value) {
			mHandler.sendEmptyMessage(4101);
		}

		@Override
		public void onFailure(String url, String value) {
		}

		@Override
		public void onProgress(String url, int progress, int current, int total) {
		}
	};

	// 下载回调
	private IHttpDownLoadListener mDownLoadCallback = new IHttpDownLoadListener() {
		// A PDF success and a PDF failure map to 4099 and 4100. The handler hides the download
		// dialog in both cases, and on success opens the file.
		@Override
		public void onSuccess(String url, String value) {
			Message message = new Message();
			message.what = 4099;
			message.obj = mDownLoadCallback;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(String url, String value) {
			Message message = new Message();
			message.what = 4100;
			message.obj = value;
			mHandler.sendMessage(message);
		}

		@Override
		public void onProgress(String url, int progress, int current, int total) {
		}
	};


	/**
	 * Sends one request for the current tab. The loading dialog is shown only for page 1, so
	 * bottom-of-list loading shows the list footer instead.
	 */
	private void queryListInfo(int page) {
		if (page == 1) {
			mLoadingDialog.show();
		}
		if (mCurrentTab == 0) {
			queryPubMedInfo(page);
		} else if (mCurrentTab == 1) {
			queryWenXianInfo(page);
		} else if (mCurrentTab == 2) {
			queryEBookInfo(page);
		} else if (mCurrentTab == 3) {
			queryGuideInfo(page);
		}
	}

	// pubmed记住每次刷新的session值
	private String mSession = "";

	/**
	 * The label is built as prefix resource, then the chosen sort title, then suffix resource.
	 */
	private void setSortTxt(String sortTxt) {
		sortLabelTV.setText(getResources().getString(R.string.resource_search_by) + sortTxt + getResources().getString(R.string.resource_search_sort));
	}

	/**
	 * Stops the refresh animations on both containers and tells the list footer whether more pages
	 * exist. It is called on both success and failure.
	 */
	private void onXListViewLoaded() {
		// 停止动画效果
		mPullToRefreshScrollView.onPullDownRefreshComplete();
		mPullToRefreshScrollView.onPullUpRefreshComplete();
		mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());

		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		mPullToRefreshListView.setHasMoreData(hasMore);
		// 设置当前更新时间
		mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
	}

	/**
	 * 查询pubmed数据
	 */
	private void queryPubMedInfo(int page) {
		// Sends the user's text, current sort id, page and the PubMed session. The server is asked
		// for pages of 20, the size assumed by updateDataInfo.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("action", "get_pubmed_search");
		param.put("param", mSearchContent);
		param.put("sorttype", mCurPubMedSort);
		param.put("session", mSession);
		param.put("page", page);
		param.put("p_num", "20");

		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl, param, mPubMedCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	/**
	 * 查询wenxian数据
	 */
	private void queryWenXianInfo(int page) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("action", "get_discovery_detail");
		// The literature request sends an empty "keywords"; the search text goes in "param" and
		// the sort id in "type".
		param.put("keywords", "");
		param.put("param", mSearchContent);
		param.put("type", mCurWenxianSort);
		param.put("page", page);
		param.put("p_num", "20");

		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_Zshos, param, mWenXianCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	/**
	 * 查询ebook数据
	 */
	private void queryEBookInfo(int page) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("action", "result_search");
		param.put("keyvalue", mSearchContent);
		param.put("sort", mCurEBookSort);
		// The e-book request adds fixed type and version values next to the keyword, sort id and
		// page.
		param.put("type", "11650");
		param.put("v", "2");
		param.put("page", page);
		param.put("p_num", "20");

		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_Acdemic, param, mEBookCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	/**
	 * 查询guide数据
	 */
	private void queryGuideInfo(int page) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The guide API uses bracketed form keys; the page number goes in page_action[kanm] with a
		// page size of 20.
		param.put("action[type][]", mCurGuideSort);
		param.put("api_type", "search");
		param.put("jl_tag", "kanm");
		param.put("keyword", mSearchContent);
		param.put("page_action[kanm]", page);
		param.put("jl_page_size[kanm]", "20");
		
		// Only the special guide sort "5" adds the school-name filter, whose value comes from a
		// string resource.
		if(bMoreParam){
			param.put("s_action[school_name_cn][]",getResources().getString(R.string.resource_search_seu));
		}
		
		String url = "http://api-med.example/isi.html?page_action[kanm]=1&action[type][]=1&api_type=search&jl_page_size[kanm]=20&jl_tag=kanm&keyword=life";
		try {
			url = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			url = TelroFenDefines.HttpUrl_Med;
			e.printStackTrace();
		}
		
		// The request goes to HttpUrl_Med with the parameter map above.
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_Med, param, mGuideCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	/**
	 * Sends the finished page to the adapter of the current tab; it runs only from message 4097.
	 */
	private void updateListInfo() {
		if (mCurrentTab == 0) {
			updatePubMedInfo();
		} else if (mCurrentTab == 1) {
			updateWenXianInfo();
		} else if (mCurrentTab == 2) {
			updateEBookInfo();
		} else if (mCurrentTab == 3) {
			updateGuideInfo();
		}
	}

	private void updateDataInfo() {
		// The range end is the page number times 20, not the count of rows received. On page 3
		// with total "45", it reads "1 to 60 of" followed by the formatted 45.
		mListInfoTV.setText("1 to " + mCurrentPage*20 + " of " + StringUtil.getNumForFinance(mTotalNums));
	}

	/**
	 * 更新pubmed listview信息
	 */
	private void updatePubMedInfo() {
		// The list is rebuilt in full from mPubMedArrayList on each page, since pages are appended
		// to that list rather than to the adapter.
		onXListViewLoaded();
		// listview数据填充
		mPubMedAdapter.removeAll();
		mPubMedAdapter.addItemArrayList(mPubMedArrayList);
		mPubMedAdapter.notifyDataSetChanged();
		// An empty result shows the pull-to-refresh empty view instead of a blank list.
		if (mPubMedAdapter.getCount() == 0) {
			mPullToRefreshListView.setVisibility(View.GONE);
			mPullToRefreshScrollView.setVisibility(View.VISIBLE);
		} else {
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mPullToRefreshScrollView.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新文献 listview信息
	 */
	private void updateWenXianInfo() {
		onXListViewLoaded();
		// listview数据填充
		mWenXianAdapter.removeAll();
		mWenXianAdapter.addItemArrayList(mWenXianArrayList);
		mWenXianAdapter.notifyDataSetChanged();
		if (mWenXianAdapter.getCount() == 0) {
			mPullToRefreshListView.setVisibility(View.GONE);
			mPullToRefreshScrollView.setVisibility(View.VISIBLE);
		} else {
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mPullToRefreshScrollView.setVisibility(View.GONE);
		}
	}
	/**
	 * 更新电子书 listview信息
	 */
	private void updateEBookInfo() {
		onXListViewLoaded();
		// listview数据填充
		mBookListAdapter.removeAll();
		mBookListAdapter.addItemArrayList(mBookInfoArrayList);
		mBookListAdapter.notifyDataSetChanged();
		if (mBookListAdapter.getCount() == 0) {
			mPullToRefreshListView.setVisibility(View.GONE);
			mPullToRefreshScrollView.setVisibility(View.VISIBLE);
		} else {
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mPullToRefreshScrollView.setVisibility(View.GONE);
		}
	}
	/**
	 * 更新guide listview信息
	 */
	private void updateGuideInfo() {
		onXListViewLoaded();
		// listview数据填充
		mGuideAdapter.removeAll();
		mGuideAdapter.addItemArrayList(mGuideArrayList);
		mGuideAdapter.notifyDataSetChanged();
		if (mGuideAdapter.getCount() == 0) {
			mPullToRefreshListView.setVisibility(View.GONE);
			mPullToRefreshScrollView.setVisibility(View.VISIBLE);
		} else {
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mPullToRefreshScrollView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示排序弹出窗口
	 */
	private void showPopupWindow(View parent) {
		// The menu for the current tab is picked by index; SimplePopupTxtAdapter posts what = 1
		// with itself as obj when an entry is chosen.
		ArrayList<CmnPopupBean> popupBeans = null;
		if (mCurrentTab == 0) {
			popupBeans = mPubMedPopupBeans;
		} else if (mCurrentTab == 1) {
			popupBeans = mWenXianPopupBeans;
		} else if (mCurrentTab == 2) {
			popupBeans = mEBookPopupBeans;
		} else if (mCurrentTab == 3){
			popupBeans = mGuidePopupBeans;
		}
		// An empty menu shows a toast instead of an empty popup.
		if (popupBeans.size() > 0) {
			// The popup and its adapter are built only once per tab. updateSortType sets
			// popupWindow to null after a tab switch, so the next call builds it with the new
			// tab's beans.
			if (popupWindow == null) {
				view = LayoutInflater.from(this).inflate(R.layout.popup_cmn_list, null);
				// 先从view找到id
				mSortListView = (ListView) view.findViewById(R.id.pcl_lv_list);
				// 配置选择适配器
				mSimplePopupTxtAdapter = new SimplePopupTxtAdapter(this, popupBeans, mHandler);
				mSortListView.setAdapter(mSimplePopupTxtAdapter);
				// 配置窗口属性
				popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			// 设置窗口焦点，否则PopupWindow中的控件无法获得焦点
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			// A background drawable is set so that the PopupWindow reacts to outside touches and
			// closes.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景
			popupWindow.setAnimationStyle(R.style.Base_Widget_AppCompat_ListPopupWindow);
			
			popupWindow.showAsDropDown(parent, 0, 0);
		} else {
			Toast.makeText(this, getResources().getString(R.string.resource_init_data), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Closes the sort popup if it is showing and opens it under the sort label otherwise. The
	 * handler calls it after a choice, and the back key calls it when the popup is open.
	 */
	private void toggleSortPopup() {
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
		// 切换展开状态
		isExpand = (!isExpand) ? true : false;
	}

	@Override
	public void onClick(View v) {
		// sortLL opens the sort menu; every other registered view is one of the four tab headers.
		if (v == sortLL) {
			toggleSortPopup();
		} else {
			int selectedTextColor = getResources().getColor(R.color.color_003e7a);
			int unselectedTextColor = getResources().getColor(R.color.title_color);
			float selectedTextSize = 15;
			for (int i = 0; i < mLinearLayoutArrayList.size(); ++i) {
				TextView textView = (TextView) mLinearLayoutArrayList.get(i)
						.findViewById(R.id.tabitem_vertical_textimage_textview);
				ImageView imageView = (ImageView) mLinearLayoutArrayList.get(i)
						.findViewById(R.id.tabitem_vertical_textimage_imageview);
				if (mLinearLayoutArrayList.get(i) == v) {
					// Tapping the tab that is already active does nothing, so no new request is
					// sent.
					if (mCurrentTab == i) {
						return;
					}
					textView.setTextColor(selectedTextColor);
					textView.setTextSize(selectedTextSize);
					imageView.setVisibility(View.VISIBLE);
					// Switching tabs resets the page, clears the guide filter flag, swaps the list
					// adapter and sort label, and loads page 1 of the new tab.
					mCurrentTab = i;
					mCurrentPage = 1;
					bMoreParam = false;
					setAdapter();
					updateSortType();
					queryListInfo(mCurrentPage);
				} else {
					textView.setTextColor(unselectedTextColor);
					imageView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * 当主tab发生切换后，对应排序内容也要切换
	 */
	private void updateSortType() {
		// Dropping the popup makes showPopupWindow build a new adapter from the new tab's beans.
		// The label is set to the first entry.
		popupWindow = null;
		if (mCurrentTab == 0 && mPubMedPopupBeans.size() > 0) {
			setSortTxt(mPubMedPopupBeans.get(0).getTitle());
		} else if (mCurrentTab == 1 && mWenXianPopupBeans.size() > 0) {
			setSortTxt(mWenXianPopupBeans.get(0).getTitle());
		} else if (mCurrentTab == 2 && mEBookPopupBeans.size() > 0) {
			setSortTxt(mEBookPopupBeans.get(0).getTitle());
		} else if (mCurrentTab == 3 && mGuidePopupBeans.size() > 0) {
			setSortTxt(mGuidePopupBeans.get(0).getTitle());
		}
	}

	/**
	 * 根据tab切换listview适配器
	 */
	private void setAdapter() {
		// Each tab keeps its own adapter and list, so switching back shows that tab's rows until
		// the new request arrives.
		if (mCurrentTab == 0) {
			mListView.setAdapter(mPubMedAdapter);
		} else if (mCurrentTab == 1) {
			mListView.setAdapter(mWenXianAdapter);
		} else if (mCurrentTab == 2) {
			mListView.setAdapter(mBookListAdapter);
		} else if (mCurrentTab == 3) {
			mListView.setAdapter(mGuideAdapter);
		}
	}

	@Override
	public void onLeftImageViewClicked(View v) {
		SearchListActivity2.this.finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Back closes an open sort popup first and otherwise finishes the activity. It returns false
	 * after handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(popupWindow != null && popupWindow.isShowing()){
				toggleSortPopup();
			}else{
				finish();
			}	
		}
		return false;
	}	
	
	private void downLoad(String url,String title) {
		// The URL and path are stored in fields because openPdf runs later, from message 4099, and
		// reads mFilePath.
		mFileUrl = TelroFenDefines.HttpUrl_Download + url;
		mFilePath = TelroFenDefines.Const_Cache_Dir + toFileName(title) + ".pdf";
		// 加载进度
		if (mDownLoadDialog != null && !mDownLoadDialog.isShowing()) {
			mDownLoadDialog.show();
		}
		HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(mFileUrl, mFilePath, mDownLoadCallback);
		HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
	}

	/**
	 * 将标题转换为单一文件名（不含路径分隔符）
	 */
	private static String toFileName(String name) {
		// String.valueOf turns a null title into "null". Both slash kinds and the platform
		// separator become underscores, so "A/B" is saved as "A_B.pdf" or "A_B.jpg" directly in
		// the cache directory.
		return String.valueOf(name).replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
	}
	
	/**
	 * 打开pdf文件进行阅读
	 */
	private void openPdf(){
		// The file is opened only if it exists at mFilePath; otherwise nothing happens.
		File file = new File(mFilePath);
		if(file.exists()){
			CmnObjectFuncs.openFile(SearchListActivity2.this, file);
		}
	}
	/**
	 * Returns whether mFilePath exists, and false if the check throws.
	 */
	public boolean fileIsExists(){
	    try{
	        File f=new File(mFilePath);
	        if(!f.exists()){
	            return false;
	        }
	    }catch (Exception e) {
	        return false;
	    }
	    return true;
	}
}
