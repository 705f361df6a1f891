/*
 * Shows a paged, pull-to-refresh list of articles for a search whose criteria were stored earlier
 * in DataStoreOpt. onCreate reads that search, builds the views and requests page 1; the response
 * is parsed in mArticleListCallBack, which appends to mArticleArrayList and posts a message to
 * mHandler. The handler rebuilds the adapter from the whole accumulated list, or swaps to a
 * no-data view when it is empty. Pull-down resets to page 1, pull-up asks for the next page, and
 * tapping a row stores the article and opens ArticleDetailActivity.
 */
package com.telrofen.xtmedic.activity.Resource;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.ui.NoDataView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.LogUtil;
import com.gallabex.cmnobject.bll.func.StringUtil;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.adapter.Resource.ArticleListAdapter;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Resource.GuideArticleInfo;
import com.telrofen.xtmedic.vo.Resource.GuideResourceInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListActivity extends BaseActivity implements
		View.OnClickListener {

	private NoDataView mNoDataView;
	private int mCurrentPage = 1;// 记录当前数据页数 分页得是，当前页数据

	private GuideResourceInfo mGuideResourceInfo = null;

	private TextView mListInfoTV = null;
	private TextView mKeywordsTV = null;

	private String mPageNow = "1";

	private String mTotalPages = "1";
	private String mTotalNums = "0";

	private ArticleListAdapter mAdapter = null;

	private ArrayList<GuideArticleInfo> mArticleArrayList = new ArrayList<GuideArticleInfo>();
	private PullToRefreshListView mPullToRefreshListView = null;
	private PullToRefreshScrollView mPullToRefreshScrollView = null;

	private ListView mListView = null;

	/**
	 * Whether the list offers pull-up loading; recomputed from each response and applied in
	 * onXListViewLoaded.
	 */
	private boolean hasMore = true;

	private Dialog mLoadingDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_article_list);

		// Order matters: bindViews and queryListInfo read mGuideResourceInfo set in initData, and
		// the request needs the adapter and loading dialog created in initView.
		initData();
		initView();

		bindViews();
		queryListInfo(mCurrentPage);
	}

	private void initData() {
		// The search must have been stored under this id before the activity starts; it is
		// dereferenced right away, so a missing entry stops onCreate with an exception.
		mGuideResourceInfo = (GuideResourceInfo) DataStoreOpt.getInstance()
				.getDataStore("DataStoreId_SearchSelect_Guide");
		mTotalNums = mGuideResourceInfo.getCount();
	}

	private void initView() {
		String title = getIntent().getStringExtra("IntentParam_User1");

		if (!TextUtils.isEmpty(title)) {
			updateTitle(title);
		} else {
			updateTitle(getResources().getString(R.string.resource_article_title));
		}

		updateLeftImageView(R.drawable.com_title_back);
		
		mKeywordsTV = (TextView) findViewById(R.id.activity_guide_article_list_textview_keywords);
		mListInfoTV = (TextView) findViewById(R.id.activity_guide_article_list_textview_info);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.view_cmnobject_xlist_listview);

		mListView = mPullToRefreshListView.getRefreshableView();

		mAdapter = new ArticleListAdapter(ArticleListActivity.this, mHandler);
		mListView.setAdapter(mAdapter);
		mListView.setDivider(getResources().getDrawable(
				R.drawable.shape_divider_line_horizontal_full));

		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false);
		mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);

		mNoDataView = (NoDataView) findViewById(R.id.has_nodata);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.view_cmnobject_xlist_scrollview);
		// The no-data view is detached first because an Android view may have only one parent,
		// then put inside the inner ScrollView with fillViewport so it fills the screen and can
		// still be pulled down to retry.
		mPullToRefreshScrollView.removeView(mNoDataView);

		ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
		scrollView.setFillViewport(true);
		scrollView.addView(mNoDataView);

		mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);

		mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
	}

	private void bindViews() {
		mKeywordsTV.setText(mGuideResourceInfo.getSearchContent());
	}

	/**
	 * Ends both widgets' refresh animations whichever one triggered the load, so it is called on
	 * success and on failure alike.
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

		// The adapter is refilled from the whole accumulated list each time rather than appended
		// to, so after page 2 it holds pages 1 and 2 in order.
		mAdapter.removeAll();
		mAdapter.addItemArrayList(mArticleArrayList);
		mAdapter.notifyDataSetChanged();

		if (mAdapter.getCount() == 0) {
			mPullToRefreshListView.setVisibility(View.GONE);
			mPullToRefreshScrollView.setVisibility(View.VISIBLE);

			mNoDataView.updateData(getString(R.string.net_error_reflush),
					ArticleListActivity.this, R.drawable.ic_search_nodata,
					getString(R.string.nodata_title));

		} else {
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mPullToRefreshScrollView.setVisibility(View.GONE);
		}
	}

	private void updateDataInfo() {
		// The upper bound is the count loaded so far, not a page range: after two full pages of 20
		// it reads "1 to 40 of" the total taken from the stored search.
		mListInfoTV.setText("1 to " + mArticleArrayList.size() + " of "
				+ StringUtil.getNumForFinance(mTotalNums));
	}

	private void queryListInfo(int page) {
		// The blocking dialog appears only for first-page loads; later pages show none.
		if(mCurrentPage == 1) {
			if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("api_type", "search");
		param.put("content_tag", "1");
		param.put("jl_tag", "kanm");
		param.put("page_action[kanm]", "1");
		param.put("jl_page_size[kanm]", "20");
		param.put("article_list", "1");
		param.put("action[type][]", "" + mGuideResourceInfo.getSearchType());
		param.put("keyword", "" + mGuideResourceInfo.getSearchContent());
		param.put("action[kanm][]", "" + mGuideResourceInfo.getValue());
		// The key embeds the category value and the title is sent with its spaces removed, so a
		// title "Heart Disease" goes out as "HeartDisease".
		param.put("sel_action[kanm][" + mGuideResourceInfo.getValue() + "]",
				mGuideResourceInfo.getTitle().replace(" ", ""));
		param.put("page", "" + page);
		param.put("pagesize", "20");

		mManager.getHttp(TelroFenDefines.HttpUrl_Med, new IHttpRequestListener() {

			@Override
			public void onSuccess(String value) {
				mArticleListCallBack.onSuccess(value);
			}

			@Override
			public void onFailure(String value) {
				mArticleListCallBack.onFailure(value);
			}
		}, param);

	}

	@Override
	public void onLeftImageViewClicked(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == mNoDataView.getmTvReflush()) {
			queryListInfo(mCurrentPage);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4097:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.hide();
				}
				// Only a success posted by mArticleListCallBack itself redraws the list; the
				// dialog is hidden for any 4097 message.
				if (msg.obj == mArticleListCallBack) {
					updateListInfo();
					updateDataInfo();
				}
				break;

			case 4098:
				mLoadingDialog.hide();
				onXListViewLoaded();
				break;
				
			case 1:
				// Code 1 carries a GuideArticleInfo under the shared key; it is stored in
				// DataStoreOpt because the detail activity is started with an Intent holding no
				// extras.
				GuideArticleInfo guideArticleInfo = (GuideArticleInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
				DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Guide_Article", "Object");
				DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Guide_Article", guideArticleInfo);
				
				Intent intent = new Intent(ArticleListActivity.this , ArticleDetailActivity.class);
				startActivity(intent);
				break;
				
			default:
				break;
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
			mCurrentPage++;// 加载下一页，使页数加一
			queryListInfo(mCurrentPage);
		}
	};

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

	private IHttpRequestListener mArticleListCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String value) {
			try {
				LogUtil.logI("1111111");
				JSONObject obj = new JSONObject(value);
				
				if (obj.has("content")) {
					JSONObject contentObj = obj.optJSONObject("content");
					if (contentObj.has("SearchResult")) {
						if (mCurrentPage == 1) {// 第一页 清空上一个查询的数据
							mArticleArrayList.clear();
						}
						Gson gson = new Gson();
						TypeToken<ArrayList<GuideArticleInfo>> typeToken = new TypeToken<ArrayList<GuideArticleInfo>>() {
						};
						ArrayList<GuideArticleInfo> list = gson.fromJson(contentObj.optString("SearchResult"), typeToken.getType());
						if (list != null) {
							mArticleArrayList.addAll(list);
						}

						// hasMore becomes false when the list is null or holds 10 or fewer items,
						// e.g. a final page of 7; 11 or more keeps pull-up loading on.
						if (list == null || list.size() <= 10) {
							hasMore = false;
						} else {
							hasMore = true;
						}
					} else {
						// Without SearchResult the list is left as it was; loading is switched off
						// only if something is already shown, so an empty first response keeps the
						// previous hasMore value.
						if (mAdapter.getCount() > 0) {
							hasMore = false;
						}
					}

					if (contentObj.has("TotalHits")) {

						mPageNow = String.valueOf(mCurrentPage);
						mTotalPages = "1";
					} else {
						mPageNow = String.valueOf(mCurrentPage);
						mTotalPages = String.valueOf(mCurrentPage);
					}

				}

				// The success message is sent even when "content" is missing, so the list is
				// redrawn from whatever was already accumulated.
				Message msg = new Message();
				msg.what = 4097;
				msg.obj = mArticleListCallBack;
				mHandler.sendMessage(msg);

			} catch (JSONException e) {
				e.printStackTrace();
				// A body that is not valid JSON is reported through the same failure path, with a
				// localized parse-error text as the message object.
				onFailure(getResources().getString(R.string.data_parse_err));
			}
		}

		@Override
		public void onFailure(final String value) {
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = value;
			mHandler.sendMessage(msg);
		}
	};

}
