/*
 * Shows a paged list of books fetched from a server, chosen by a type string and a JSON object
 * passed in through the Intent and DataStoreOpt, with sorting, keyword search and pull-to-refresh.
 * Requests start in queryBookList, which queues an HTTP request. The request's callback parses the
 * reply into mBookInfoArrayList, queues cover downloads and posts a message to mHandler, which
 * redraws through updateView. mCurrentPage, mCurrentSort and keyValue are shared state read by
 * every query. onCreate must run initData before initView and updateData, because queries need
 * mType and mCurrentSort and updateData needs the dialog.
 */
package com.telrofen.xtmedic.activity.Selections;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.NoDataView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.adapter.SimplePopupTxtAdapter;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.vo.CmnPopupBean;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.adapter.Selections.BookListAdapter;
import com.telrofen.xtmedic.base.AppDefines;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Selections.BookInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 图书列表
public class BookListActivity extends BaseActivity {
	// 类型
	public static final String Type_Subject_Term = "type_Subject_term"; // 主题词
	/**
	 * Each Type_ value is compared with mType using equals. Only Type_Subject_Term selects the tag
	 * endpoint in queryBookList; every other type goes through the e-book search branch.
	 */
	public static final String Type_Subject = "Type_Subject"; 			// 分类主题
	public static final String Type_Press = "Type_Press";         		// 出版社
	public static final String Type_Author = "Type_Author";         	// 作者 
	public static final String Type_BookList = "Type_BookList";         // 书单
	public static final String Type_Year = "Type_Year";         		// 出版年
	public static final String Type_Awards = "Type_Awards";       		// 奖项
	/**
	 * Type_Hot and Type_Search get the same label in updateView but build different query
	 * parameters.
	 */
	public static final String Type_Hot = "Type_Hot";					// 热搜
	public static final String Type_Search = "Type_Search";				// 搜索

	// 主界面显示的数据
	private ArrayList<BookInfo> mBookInfoArrayList = new ArrayList<BookInfo>();
	// ListView适配器
	private BookListAdapter mBookListAdapter = null;
	// 滚动视图
	private PullToRefreshScrollView mPullToRefreshScrollView = null;
	// 列表视图
	private PullToRefreshListView mPullToRefreshListView = null;
	/**
	 * The inner ListView of the pull-to-refresh wrapper; the adapter is set on it, not on the
	 * wrapper.
	 */
	private ListView mListView = null;
	// 排序视图
	private LinearLayout mSortLayout = null;

	// 标题文本
	private TextView mTitleTextView = null;
	// 标签文本
	private TextView mTagTextView = null;
	// 内容文本
	private TextView mKeywordsTextView = null;
	// 书籍数量
	private TextView mBookCountTextView = null;
	// 当前页
	private int mCurrentPage = 1;
	// 书籍总数
	private String mTotalNum = "0";
	// 返回按钮
	private ImageButton mBackBtn = null;
	// 排序按钮
	private ImageButton mSortBtn = null;
	// 搜索按钮
	private ImageButton mSearchBtn = null;
	// 类型
	private String mType = "";
	// JSON对象
	private JSONObject mInputJsonObject = null;
	// 进度条对话框
	private Dialog mLoadingDialog = null;
	// 排序弹窗
	private PopupWindow mPopupWindow = null;
	/**
	 * The sort popup's list and adapter are built lazily on the first showPopupWindow call and
	 * reused after that.
	 */
	private ListView mSortListView = null;
	private SimplePopupTxtAdapter mSortListAdapter = null;
	/**
	 * Filled with four entries in initData. The first has an empty id, which the tag endpoint
	 * omits and the search endpoint sends as is.
	 */
	private ArrayList<CmnPopupBean> mSortArrayList = new ArrayList<CmnPopupBean>();
	// 当前排序
	private CmnPopupBean mCurrentSort = null;
	//暂时无数据的视图
	private NoDataView mNoDataView;
	//编辑搜索框
	private EditText mEtSearch;
	//取消文本
	private TextView mTvCancel;
	
	/**
	 * Builds state, then views, then issues the first request for page 1 with no keyword.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, since every findViewById there reads this layout.
		setContentView(R.layout.activity_selections_book_list);

		// 初始化数据
		initData();
		// 初始化界面
		initView();

		// 更新界面
		updateData();
	}

	/**
	 * These lifecycle overrides only call super and add no behavior.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
	}

	/**
	 * Reads the type and a DataStoreOpt key from the Intent. The cast requires the stored value
	 * under that key to be a JSONObject, or it throws ClassCastException.
	 */
	private void initData() {
		// 获得意图
		mType = this.getIntent().getStringExtra("IntentParam_User1");
		String dataStoreId = this.getIntent().getStringExtra("IntentParam_User2");
		// 获得JSON对象
		mInputJsonObject = (JSONObject) DataStoreOpt.getInstance().getDataStore(dataStoreId);

		// 排序数据
		mSortArrayList.clear();
		// Only the first entry is built with true as its third argument.
		mSortArrayList.add(new CmnPopupBean("", this.getResources().getString(R.string.resource_ebook_sort_mr), true));
		mSortArrayList.add(new CmnPopupBean("local_rate", this.getResources().getString(R.string.resource_ebook_sort_pf), false));
		mSortArrayList.add(new CmnPopupBean("viewnum", this.getResources().getString(R.string.resource_ebook_sort_ydrs), false));
		mSortArrayList.add(new CmnPopupBean("copy_year", this.getResources().getString(R.string.resource_ebook_sort_cbn), false));
		// The first request therefore uses the empty-id entry as its sort.
		mCurrentSort = mSortArrayList.get(0);
	}

	/**
	 * Looks up every view and wires listeners. The pull-to-refresh list and the scroll view
	 * holding NoDataView occupy the same place, and updateView shows one and hides the other.
	 */
	private void initView() {
		// The adapter gets mHandler. The handler's case 1 treats a message whose obj is this
		// adapter as a request to open the BookInfo it carries.
		mBookListAdapter = new BookListAdapter(this, mHandler);
		//编辑框
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the keyboard's search action is handled and consumed. Other actions return
				// false so the default behavior still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						// Hides the soft keyboard before searching.
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					// keyValue is assigned before the empty check. An empty submission sends no
					// request now but clears the keyword used by later refreshes, paging and sort
					// changes.
					keyValue = mEtSearch.getText().toString();
					if (TextUtils.isEmpty(keyValue)) {
						Toast.makeText(BookListActivity.this, BookListActivity.this.getResources().getString(R.string.toast_input_content),
								Toast.LENGTH_SHORT).show();
					} else {
						// 新的搜索从第一页开始
						mCurrentPage = 1;
						// Unlike updateData and a sort change, this path does not show the loading
						// dialog.
						queryBookList(mCurrentPage, keyValue);
					}
					return true;
				}
				return false;
			}
		});
		//取消文本
		mTvCancel = (TextView) findViewById(R.id.tv_cancel);
		mTvCancel.setOnClickListener(mOnClickListener);
		// 列表视图
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.view_cmnobject_xlist_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		// Pull-down reloads page 1 and pull-up loads the next page. Scroll-load is off, so further
		// pages come only from an explicit pull.
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false);
		mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);
		mListView.setAdapter(mBookListAdapter);

		// 排序布局
		mSortLayout = (LinearLayout) findViewById(R.id.activity_selections_book_list_layout_sort);
		
		// NoDataView is shown inside the scroll view when there are no results or a request fails.
		mNoDataView = (NoDataView) findViewById(R.id.has_nodata);

		// 滚动视图
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.view_cmnobject_xlist_scrollview);
		// A view can have only one parent, so addView would throw IllegalStateException if
		// NoDataView were not first removed from the wrapper.
		mPullToRefreshScrollView.removeView(mNoDataView);
		ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
		// Lets the empty view stretch to the full height even though its content is short.
		scrollView.setFillViewport(true);
		scrollView.addView(mNoDataView);
		mPullToRefreshScrollView.setPullLoadEnabled(true);
		// Scroll-load is enabled here, but this scroll view's pull-up handler does nothing.
		mPullToRefreshScrollView.setScrollLoadEnabled(true);
		mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);
			

		// 返回按钮
		mBackBtn = (ImageButton) findViewById(R.id.activity_selections_book_list_imgbtn_back);
		// 排序按钮
		mSortBtn = (ImageButton) findViewById(R.id.activity_selections_book_list_imgbtn_sort);
		// 搜索按钮
		mSearchBtn = (ImageButton) findViewById(R.id.activity_selections_book_list_imgbtn_search);
		// 设置按钮事件
		mBackBtn.setOnClickListener(mOnClickListener);
		// All buttons share one listener that dispatches by view identity.
		mSortBtn.setOnClickListener(mOnClickListener);
		mSearchBtn.setOnClickListener(mOnClickListener);

		// 标题文本
		mTitleTextView = (TextView) findViewById(R.id.title_textview_title);
		// 标签文本
		mTagTextView = (TextView) findViewById(R.id.activity_selections_book_list_textview_tag);
		// 内容文本
		mKeywordsTextView = (TextView) findViewById(R.id.activity_selections_book_list_textview_keyword);
		// 书籍数量文本
		mBookCountTextView = (TextView) findViewById(R.id.activity_selections_book_list_textview_bookcount);
		

		// 初始化进度条
		mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
	}

	/**
	 * keyValue is still null at startup, and TextUtils.isEmpty treats null as empty, so the first
	 * request carries no keyword.
	 */
	private void updateData() {
		mLoadingDialog.show();
		queryBookList(mCurrentPage, keyValue);
	}

	/**
	 * Runs after every successful page and after a failure. It ends the refresh animations, picks
	 * the list or the empty view, and rebinds the adapter.
	 */
	private void updateView() {
		// 设置XList
		onXListViewLoaded();

		// 设置标题
		mTitleTextView.setText(mCurrentSort.getTitle());
		// 显示排序
		mSortLayout.setVisibility(View.VISIBLE);

		// 设置列表
		if (mCurrentPage == 1) {
			// Only page 1 can switch to the empty view. A later page always shows the list, even
			// if it added no rows.
			if (mBookInfoArrayList.size() > 0) {
				mPullToRefreshScrollView.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
			} else {
				mPullToRefreshScrollView.setVisibility(View.VISIBLE);
				mNoDataView.updateData("", null, R.drawable.ic_search_nodata, getString(R.string.resource_search_nodata));
				mPullToRefreshListView.setVisibility(View.GONE);
			}
		} else {
			mPullToRefreshScrollView.setVisibility(View.GONE);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
		}
		// The adapter is refilled from the whole accumulated list every time, not just the newest
		// page.
		mBookListAdapter.removeAll();
		mBookListAdapter.addItemArrayList(mBookInfoArrayList);
		mBookListAdapter.notifyDataSetChanged();
		// 设置书籍数量

		mBookCountTextView.setText(this.getResources().getString(R.string.selections_booklist_total) + mTotalNum);

		// 设置标签及内容
		try {
			// A typed keyword overrides the type-based label. For example, Type_Press with no
			// keyword shows the press label and the object's "publisher" value.
			if (!TextUtils.isEmpty(keyValue)) {
				mTagTextView.setText(this.getResources().getString(R.string.selections_booklist_keywords));
				mKeywordsTextView.setText("" + keyValue);
			} else if (mType.equals(Type_Year)) {
				// 出版年
				mTagTextView.setText(this.getResources().getString(R.string.selections_booklist_year));
				// Each getString below throws JSONException when its key is missing. The catch
				// below then leaves both label views showing their previous text.
				mKeywordsTextView.setText(mInputJsonObject.getString("pub_year"));
			} else if (mType.equals(Type_Awards)) {
				// 奖项
				mTagTextView.setText(this.getResources().getString(R.string.selections_booklist_awards));
				mKeywordsTextView.setText(mInputJsonObject.getString("awards_name"));
			} else if (mType.equals(Type_Hot) || mType.equals(Type_Search)) {
				// 热搜或搜索
				mTagTextView.setText(this.getResources().getString(R.string.selections_booklist_keywords));
				mKeywordsTextView.setText(mInputJsonObject.getString("name"));
			} else if (mType.equals(Type_Subject)) {
				// 分类主题
				mTagTextView.setText(this.getResources().getString(R.string.recommend_booklist_subject));
				mKeywordsTextView.setText(mInputJsonObject.getString("classifyname"));
			} else if (mType.equals(Type_Press)) {
				// 出版社
				mTagTextView.setText(this.getResources().getString(R.string.recommend_booklist_press));
				mKeywordsTextView.setText(mInputJsonObject.getString("publisher"));
			} else if (mType.equals(Type_Author)) {
				// 作者
				mTagTextView.setText(this.getResources().getString(R.string.selections_booklist_author));
				mKeywordsTextView.setText(mInputJsonObject.getString("name"));
			} else if (mType.equals(Type_BookList)) {
				// 书单
				mTagTextView.setText(this.getResources().getString(R.string.selections_booklist_booklist));
				mKeywordsTextView.setText(mInputJsonObject.getString("name"));
			} else if (mType.equals(Type_Subject_Term)) {
				// 主题词
				mTagTextView.setText(this.getResources().getString(R.string.selections_booklist_keywords));
				mKeywordsTextView.setText(mInputJsonObject.getString("name"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Anchored under the given view. The window is created once and its flags are set again on
	 * every show.
	 */
	private void showPopupWindow(View view) {
		// 一个自定义的布局，作为显示的内容
		if (mPopupWindow == null) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.popup_cmn_list, null);

			// 声明其列表视图
			mSortListView = (ListView) contentView.findViewById(R.id.pcl_lv_list);
			mSortListAdapter = new SimplePopupTxtAdapter(this, mSortArrayList, mHandler);
			mSortListView.setAdapter(mSortListAdapter);

			// The size wraps its content; only the x offset below uses a fixed width.
			mPopupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}

		int popupWidth = this.getResources().getDimensionPixelSize(R.dimen.value_150dp);
		// 设置弹出窗体可点击
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A non-null background lets the outside-touchable setting dismiss the popup on older
		// Android releases.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体动画效果
		mPopupWindow.setAnimationStyle(R.style.Base_Widget_AppCompat_ListPopupWindow);

		// Centers a popup assumed to be value_150dp wide under the title. For example, a popup
		// width of 300px and a title width of 200px give -150 + 100 = -50.
		int xPos = -popupWidth / 2 + mTitleTextView.getWidth() / 2;
		mPopupWindow.showAsDropDown(view, xPos, 0);
	}

	/**
	 * Builds parameters from mType, the stored JSON object, the current sort and the keyword, then
	 * queues the request. Replies come back through one of the two callbacks.
	 */
	private void queryBookList(int page, String keyword) {
		try {
			// 查询参数
			HashMap<String, Object> param = new HashMap<String, Object>();

			// The tag endpoint pages with "rows" and replies through mPopularBookCallBack.
			if (mType.equals(Type_Subject_Term)) {
				// 获得查询URL
				if (mInputJsonObject.has("id")) {
					// topicid is sent only when the input object has an id.
					param.put("topicid", mInputJsonObject.getString("id"));
				}
				
				param.put("page", page);
				param.put("rows", 10);
				String sort = mCurrentSort.getId();
				// The empty-id default sort is left out of this request entirely.
				if (!TextUtils.isEmpty(sort)) {
					param.put("sort", sort);
				}
				if (!TextUtils.isEmpty(keyword)) {
					param.put("keyword", keyword);
				}
				// 发送网络请求
				HttpRequestInfo httpRequestInfo = new HttpRequestInfo(AppDefines.XTF_URL + "queryPopularBookByTag.do", param, mPopularBookCallBack);
				// 增加到请求序列
				HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
			} else {
				// The search endpoint pages with "p_num", always sends "sort" (empty string
				// included) and replies through mBookListCallBack.
				param.put("action", "result_search");
				param.put("sort", mCurrentSort.getId());
				param.put("page", page);
				param.put("p_num", 10);
				param.put("v", 2);
				param.put("publisherId", "11");
				// 获得查询URL
				String urlString = TelroFenDefines.HttpUrl_EBook_java + "XiaoTu/searchEBookList.do";

				// Each type adds its own key. A missing key throws JSONException, which reaches
				// the catch at the end, and then no request is queued.
				if (mType.equals(Type_Year)) {
					// 出版年
					param.put("topicid", mInputJsonObject.getString("id"));
				} else if (mType.equals(Type_Awards)) {
					// 奖项
					param.put("topicid", mInputJsonObject.getString("id"));
				} else if (mType.equals(Type_Hot)) {
					// 热搜
					param.put("keyword", mInputJsonObject.getString("name"));
					param.put("type", "11650");
				} else if (mType.equals(Type_Search)) {
					// 搜索
					if (mInputJsonObject.has("id")) {
						param.put("author", mInputJsonObject.getString("id"));
					} else {
						param.put("keyvalue", mInputJsonObject.getString("name"));
					}
				} else if (mType.equals(Type_Subject)) {
					// 分类主题
					param.put("type", mInputJsonObject.getString("classifyid"));
				} else if (mType.equals(Type_Press)) {
					// 出版社
					param.put("publisherid", mInputJsonObject.getString("publisherid"));
				} else if (mType.equals(Type_Author)) {
					// 作者
					param.put("author", mInputJsonObject.getString("id"));
				} else if (mType.equals(Type_BookList)) {
					// 书单
					param.put("topicid", mInputJsonObject.getString("id"));
				} 
				
				// HashMap.put overwrites, so a typed keyword replaces the name-based keyvalue that
				// Type_Search set above.
				if (!TextUtils.isEmpty(keyword)) {
					param.put("keyvalue", keyword);
				} 
				// 发送网络请求
				HttpRequestInfo httpRequestInfo = new HttpRequestInfo(urlString, param, mBookListCallBack);
				// 增加到请求序列
				HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the pull animations on both widgets and stamps the update time. setHasMoreData(true)
	 * keeps pull-up paging available whatever totalnum says.
	 */
	private void onXListViewLoaded() {

		// 滑动结束,更新界面
		mPullToRefreshScrollView.onPullDownRefreshComplete();
		mPullToRefreshScrollView.onPullUpRefreshComplete();
		mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());

		// 滑动结束,更新界面
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		mPullToRefreshListView.setHasMoreData(true);
		mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
	}

/********************************************************************************************/

	// 主题词书籍请求回调
	private IHttpRequestListener mPopularBookCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String value) {

			try {
				// 如果是第1页，则清空
				if (mCurrentPage == 1) {
					// The list is cleared before parsing, so on page 1 even an unparsable reply
					// leaves it empty.
					mBookInfoArrayList.clear();
				}
				JSONObject jsonObject = new JSONObject(value);
				// 判断返回数据的正确性
				if (jsonObject.getInt("code") == 0) {
					// Stored as a string because updateView only concatenates it.
					mTotalNum = jsonObject.getString("totalnum");

					if (jsonObject.has("data")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int index = 0; index < jsonArray.length(); index++) {
							JSONObject jsonObjectTmp = jsonArray.getJSONObject(index);
							String nameString = jsonObjectTmp.getString("booktitle").replace("\n", " ");
							// Newlines become spaces and the title is cut to at most 100
							// characters. For example, a 130-character title keeps its first 100.
							nameString = nameString.substring(0, nameString.length() > 100 ? 100 : nameString.length());

							BookInfo bookInfo = new BookInfo();
							bookInfo.setId(jsonObjectTmp.getString("id"));
							bookInfo.setName(nameString);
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
							// viewnum, amazion_rate and amazon_rate_count are required. If one is
							// missing, a JSONException ends the loop; rows already added stay in
							// the list and onFailure is sent.
							bookInfo.setReadNum(jsonObjectTmp.getInt("viewnum"));
							bookInfo.setScore(jsonObjectTmp.getDouble("amazion_rate"));
							bookInfo.setCount(jsonObjectTmp.getInt("amazon_rate_count"));
							// Missing file sizes default to the string "0".
							if (jsonObjectTmp.has("epubsize")) {
								bookInfo.setEPubSize(jsonObjectTmp.getString("epubsize"));
							} else {
								bookInfo.setEPubSize("0");
							}
							if (jsonObjectTmp.has("pdfsize")) {
								bookInfo.setPdfSize(jsonObjectTmp.getString("pdfsize"));
							} else {
								bookInfo.setPdfSize("0");
							}
							// Keeps the raw row JSON on the BookInfo.
							bookInfo.setObject(jsonObjectTmp);

							// 查看是否需要下载图片
							if (jsonObjectTmp.has("img_url") && !jsonObjectTmp.getString("img_url").isEmpty()) {

								// The cache file name depends only on the shortened title, after
								// toCacheFileName replaces separator characters.
								String imageFilePath = TelroFenDefines.Const_Cache_Dir + toCacheFileName(nameString) + ".jpg";
								bookInfo.setImagePath(imageFilePath);

								// 发送网络请求
								HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(TelroFenDefines.HttpUrl_File + jsonObjectTmp.getString("img_url"),
										imageFilePath, mDownLoadCallback);
								// 增加到下载序列
								HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
							}

							mBookInfoArrayList.add(bookInfo);
						}
					}

					// 显示数据
					Message message = new Message();
					// mHandler treats 4097 as a successful page: it hides the dialog and calls
					// updateView.
					message.what = 4097;
					message.obj = mBookListCallBack;
					mHandler.sendMessage(message);
				} else {
					// A non-zero code takes the same failure path, with the same fixed message, as
					// a parse error.
					onFailure("\u6570\u636e\u83b7\u53d6\u5931\u8d25\uff01");
				}
			} catch (JSONException e) {
				onFailure("\u6570\u636e\u83b7\u53d6\u5931\u8d25\uff01");
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(String value) {
			// 发送消息到主线程中
			Message message = new Message();
			// mHandler treats 4098 as a failed request and shows the error state in the empty
			// view.
			message.what = 4098;
			message.obj = value;
			mHandler.sendMessage(message);
		}
	};

	// 书籍列表请求回调
	private IHttpRequestListener mBookListCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String value) {

			try {
				// 如果是第1页，则清空
				if (mCurrentPage == 1) {
					// Page 1 starts fresh; later pages append to what is already shown.
					mBookInfoArrayList.clear();
				}
				JSONObject jsonObject = new JSONObject(value);
				// 判断返回数据的正确性
				if (jsonObject.getInt("code") == 0) {
					mTotalNum = jsonObject.getString("totalnum");

					if (jsonObject.has("data")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int index = 0; index < jsonArray.length(); index++) {
							JSONObject jsonObjectTmp = jsonArray.getJSONObject(index);
							String nameString = jsonObjectTmp.getString("booktitle").replace("\n", " ");
							// Same 100-character title limit as the tag callback.
							nameString = nameString.substring(0, nameString.length() > 100 ? 100 : nameString.length());

							BookInfo bookInfo = new BookInfo();
							bookInfo.setId(jsonObjectTmp.getString("id"));
							bookInfo.setName(nameString);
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
							// These three reads throw when their keys are absent, ending the parse
							// for the rest of the page.
							bookInfo.setReadNum(jsonObjectTmp.getInt("viewnum"));
							bookInfo.setScore(jsonObjectTmp.getDouble("amazion_rate"));
							bookInfo.setCount(jsonObjectTmp.getInt("amazon_rate_count"));
							if (jsonObjectTmp.has("epubsize")) {
								bookInfo.setEPubSize(jsonObjectTmp.getString("epubsize"));
							} else {
								bookInfo.setEPubSize("0");
							}
							if (jsonObjectTmp.has("pdfsize")) {
								bookInfo.setPdfSize(jsonObjectTmp.getString("pdfsize"));
							} else {
								bookInfo.setPdfSize("0");
							}
							bookInfo.setObject(jsonObjectTmp);

							// 查看是否需要下载图片
							if (jsonObjectTmp.has("img_url") && !jsonObjectTmp.getString("img_url").isEmpty()) {

								String imageFilePath = TelroFenDefines.Const_Cache_Dir + toCacheFileName(nameString) + ".jpg";
								bookInfo.setImagePath(imageFilePath);

								// 发送网络请求
								HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(TelroFenDefines.HttpUrl_File + jsonObjectTmp.getString("img_url"),
										imageFilePath, mDownLoadCallback);
								// 增加到下载序列
								HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
							}

							mBookInfoArrayList.add(bookInfo);
						}
					}

					// 显示数据
					Message message = new Message();
					message.what = 4097;
					// The obj must be mBookListCallBack, or the handler's 4097 case ignores the
					// message.
					message.obj = mBookListCallBack;
					mHandler.sendMessage(message);
				} else {
					onFailure("\u6570\u636e\u83b7\u53d6\u5931\u8d25\uff01");
				}
			} catch (JSONException e) {
				onFailure("\u6570\u636e\u83b7\u53d6\u5931\u8d25\uff01");
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(String value) {
			// 发送消息到主线程中
			Message message = new Message();
			message.what = 4098;
			message.obj = value;
			mHandler.sendMessage(message);
		}
	};

	// 书名作为缓存文件名时去掉路径分隔符
	private static String toCacheFileName(String name) {
		// Replaces slash, backslash and NUL with underscores; for example "A/B\C" becomes "A_B_C".
		return name.replace('/', '_').replace('\\', '_').replace('\0', '_');
	}

	// 图片下载回调
	private IHttpDownLoadListener mDownLoadCallback = new IHttpDownLoadListener() {
		// The url and value are ignored. 4099 only makes the handler redraw the list so rows can
		// pick up their new cover files.
		@Override
		public void onSuccess(String url, String value) {
			Message message = new Message();
			message.what = 4099;
			message.obj = mDownLoadCallback;
			mHandler.sendMessage(message);
		}

		// Download progress is not shown.
		@Override
		public void onProgress(String url, int progress, int loadedSize, int totalSize) {
		}

		@Override
		public void onFailure(String url, String value) {
			// 发送消息到主线程中
			Message message = new Message();
			// mHandler's switch has no 4100 case, so a failed cover download changes nothing on
			// screen.
			message.what = 4100;
			message.obj = value;
			mHandler.sendMessage(message);
		}
	};

/********************************************************************************************/

	private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			// Pull-down restarts at page 1, which the callbacks treat as a signal to clear the
			// list.
			mCurrentPage = 1;
			queryBookList(mCurrentPage, keyValue);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is incremented before the query, so page 2 and later append to the list.
			mCurrentPage++;
			queryBookList(mCurrentPage, keyValue);
		}
	};
	private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Retries page 1 from the empty view. The handler's failure case also passes this
			// listener to NoDataView.
			mCurrentPage = 1;
			queryBookList(mCurrentPage, keyValue);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}
	};
	// 消息响应
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// Case 1 has two possible senders, told apart by comparing obj with each adapter.
			case 1:
				if (message.obj == mBookListAdapter) {
					// Both senders put their item in the Bundle under this same key.
					BookInfo bookInfo = (BookInfo) message.getData().getSerializable("com.tutor.objecttran.ser");
					// 跳转
					DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
					DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", bookInfo);
					Intent intent = new Intent(BookListActivity.this, BookDetailActivity.class);
					intent.putExtra("IntentParam_User1", "DataStoreId_Key");
					startActivity(intent);
				} else if (message.obj == mSortListAdapter) {
					// A new sort resets to page 1, closes the popup and reloads with the current
					// keyword.
					mCurrentSort = (CmnPopupBean) message.getData().getSerializable("com.tutor.objecttran.ser");
					mTitleTextView.setText(mCurrentSort.getTitle());
					// 关闭窗口，重新上拉，更新界面
					mCurrentPage = 1;
					mPopupWindow.dismiss();
					mLoadingDialog.show();
					queryBookList(mCurrentPage, keyValue);
				}
				break;

			// Shows the error image in the empty view, then calls updateView. On page 1 with an
			// empty list, updateView calls mNoDataView.updateData again with the no-results image;
			// otherwise it switches back to the list.
			case 4098: {
				mPullToRefreshListView.setVisibility(View.GONE);
				mPullToRefreshScrollView.setVisibility(View.VISIBLE);
				mLoadingDialog.hide();
				onXListViewLoaded();
				mNoDataView.updateData("", null, R.drawable.ic_server_error, getString(R.string.net_error), mScrollViewOnRefreshListener);
				updateView();
				break;
			}
			case 4097: {
				// Both request callbacks post their success with mBookListCallBack as obj.
				if (message.obj == mBookListCallBack) {
					mLoadingDialog.hide();
				
					updateView();
				}
				break;
			}

			case 4099: {
				// Redraws rows so downloaded covers appear.
				if (message.obj == mDownLoadCallback) {
					mBookListAdapter.notifyDataSetChanged();
				}

				break;
			}
			}
			// Runs after the switch for every message, handled or not.
			super.handleMessage(message);
		}
	};
	// 响应监听器
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBackBtn) {
				BookListActivity.this.finish();
			} else if (v == mSortBtn) {
				showPopupWindow(mTitleTextView);
			} else if (v == mSearchBtn) {
				// Enters search mode: shows the empty edit box and hides the sort bar. keyValue is
				// not cleared here.
				mEtSearch.setVisibility(View.VISIBLE);
				mEtSearch.setText("");
				mTvCancel.setVisibility(View.VISIBLE);
				mSearchBtn.setVisibility(View.GONE);
				mSortLayout.setVisibility(View.GONE);
			} else if (v == mTvCancel) {
				// Leaves search mode, but keyValue keeps the last submitted keyword, so refreshes
				// and paging still filter by it.
				mEtSearch.setVisibility(View.GONE);
				mTvCancel.setVisibility(View.GONE);
				mSearchBtn.setVisibility(View.VISIBLE);
				mSortLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Starts null and is set only by the search editor action. Every queryBookList call and
	 * updateView's label choice read it.
	 */
	private String keyValue;


}
