/*
 * Shows the signed-in user's follow list as a paged pull-to-refresh list, and lets entries be
 * unfollowed. Requests go onto the shared HttpRequestThread queue, and two callbacks turn each
 * reply into a message for mHandler: 4097 means success and 4098 means failure. On a 4097 message
 * with no obj, mHandler fills or clears the adapter for the current mPage; when obj is the
 * unfollow callback, it removes the row at mCancelIndex. mHandler is also given to the adapter,
 * and a what=1 message carrying an Intent opens a screen whose RESULT_OK reloads page one.
 */
package com.telrofen.xtmedic.activity.Account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.LogUtil;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.adapter.Account.AccountMyFollowsAdapter;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.FollowsInfo;
import com.telrofen.xtmedic.vo.Account.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	关注
 */
public class MyFollowsActivity extends BaseActivity implements View.OnClickListener{

	public MyFollowsActivity() {

	}

	/**
	 * Starts at 1, is reset to 1 on pull-down and after a RESULT_OK return, and goes up by one on
	 * pull-up; mHandler clears the adapter only while it is 1.
	 */
	private int mPage = 1;//加载更多的时候页数计算
	private PullToRefreshListView mRefreshMyFollows;
	private AccountMyFollowsAdapter mAdapter;//关注列表
	private LinearLayout mLlNoData;
	private TextView mTvGoSee;
	private User mUser;
	private Dialog mLoaddingDialog;
	/**
	 * Set by doUnCollectTopic and read when the unfollow reply arrives; there is a single slot, so
	 * a second unfollow made before the first reply overwrites it.
	 */
	private int mCancelIndex;//取消关注的下标

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the startActivityForResult call in mHandler case 1; on RESULT_OK
		// the list is reloaded from page one behind the progress dialog.
		switch (requestCode) {
			case 1:
				if(resultCode == RESULT_OK){
					if(mLoaddingDialog != null&&!mLoaddingDialog.isShowing()){
						mLoaddingDialog.show();
					}

					mPage = 1;
					loadData();

				}
				break;
			default:
				break;
		}
	}


	/**
	 * Sent as p_num, so each request asks for at most 20 entries.
	 */
	private int mPageSize = 20;
	/**
	 * Replaced by each successful list reply, so it holds only the latest page, which mHandler
	 * then appends to the adapter.
	 */
	private List<FollowsInfo> mFollowstListData = new ArrayList<FollowsInfo>();
	private boolean hasMore = true;
	private final int AWARDS_DETAIL_CODE = 1;
	private ListView mListView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_myfouse);

		initView();
		initData();
	}

	private void initView() {
		updateTitle(getString(R.string.account_myFouse));
		updateLeftImageView(R.drawable.ic_arrow_left);

		mRefreshMyFollows = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_myFollows);
		mLlNoData = (LinearLayout) findViewById(R.id.ll_no_data);
		mRefreshMyFollows.setOnRefreshListener(mListViewOnRefreshListener);
		mTvGoSee = (TextView) findViewById(R.id.myfouse_go_see);
		mTvGoSee.setOnClickListener(this);

		// Shown at once for the first load; mHandler dismisses it on the first message of any
		// kind.
		mLoaddingDialog = CmnUi.createCanelableProgressDialog(this);
		mLoaddingDialog.show();
	}

	@Override
	public void onLeftImageViewClicked(View view) {
		super.onLeftImageViewClicked(view);
		finish();
	}

	/**
	 * The adapter must be attached before loadData runs, and mUser must be non-null because
	 * loadData reads its id without a check.
	 */
	private void initData() {
		mAdapter = new AccountMyFollowsAdapter(this,mHandler);
		mListView = mRefreshMyFollows.getRefreshableView();
		mListView.setAdapter(mAdapter);
		mUser = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
		loadData();
	}

	/**
	 * First resets both refresh indicators, then queues a request for page mPage; the reply
	 * arrives in mMyFollowCallback.
	 */
	private void loadData() {
		onXListViewLoaded();
		//加载网络数据
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("action", "get_queryInterest_List");
		param.put("v", "2");
		param.put("user_id", ""+mUser.getId());
		param.put("page", ""+mPage);
		param.put("p_num", ""+mPageSize);

		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, mMyFollowCallback);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	private void onXListViewLoaded() {
		mRefreshMyFollows.onPullDownRefreshComplete();
		mRefreshMyFollows.onPullUpRefreshComplete();
		mRefreshMyFollows.setLastUpdatedTime(System.currentTimeMillis());
		mRefreshMyFollows.onPullDownRefreshComplete();
		mRefreshMyFollows.onPullUpRefreshComplete();
		// Applies hasMore to the pull-up footer each time a load starts or finishes.
		mRefreshMyFollows.setHasMoreData(hasMore);
		mRefreshMyFollows.setLastUpdatedTime(System.currentTimeMillis());
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.myfouse_go_see:
				Intent intent = new Intent();
				intent.putExtra("currentTabIndex", 1);
				// The flag is stored and RESULT_OK is returned with currentTabIndex 1, so the
				// caller can react after this screen closes.
				DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.FOLLOW_AWARDS_KEY, "true");
				setResult(RESULT_OK,intent);
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLoaddingDialog.dismiss();
	}

	private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		//网络请求中的下拉刷新和加载更多
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down starts again from page one, so the next reply replaces the list instead of
			// appending to it.
			mPage = 1;
			//加载网络数据
			loadData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Example: two pull-ups after the first load request page 3, and that reply is
			// appended.
			mPage++;

			loadData();
		}
	};
	//关注列表回调
	private IHttpRequestListener mMyFollowCallback = new IHttpRequestListener(){

		@Override
		public void onSuccess(String value) {
			Message message;
			LogUtil.logI(value);
			try {
				JSONObject jsonObject = new JSONObject(value);
				// A reply without error_code sends no message, so the dialog and refresh
				// indicators stay as they are.
				if(jsonObject.has("error_code")){
					int error_code = jsonObject.getInt("error_code");
					if(error_code == 0) {
						String content = jsonObject.getString("content");
						// An empty content string leaves an empty list, and that still counts as
						// success.
						mFollowstListData = new ArrayList<FollowsInfo>();
						if(!TextUtils.isEmpty(content)) {
							Gson gson = new Gson();
							mFollowstListData = gson.fromJson(content, new TypeToken<List<FollowsInfo>>() {
							}.getType());
						}

						message = new Message();
						message.what = 4097;
						mHandler.sendMessage(message);

					}else {
						onFailure(getString(R.string.data_parse_error));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(getString(R.string.data_parse_error));
			}

		}

		@Override
		public void onFailure(String value) {
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = value;
			mHandler.sendMessage(msg);
		}

	};
	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity; every
	 * UI change from the network callbacks goes through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);

			if(mLoaddingDialog != null&&mLoaddingDialog.isShowing()){
				mLoaddingDialog.dismiss();
			}

			switch (msg.what) {
				case 4097:
					// Compared by identity: only the unfollow callback puts itself in obj, and
					// list loads leave obj null.
					if (msg.obj == mTopicUnCollectCallBack) {
						ToastOpt.CreateToast(MyFollowsActivity.this,getString(R.string.account_unfollows_success));
						mAdapter.clearIndex(mCancelIndex);
						mAdapter.notifyDataSetChanged();
						if (mAdapter.getCount() == 0) {
							mLlNoData.setVisibility(View.VISIBLE);
							mRefreshMyFollows.setVisibility(View.GONE);
						}
					} else {
						//adapter为空显示数据且请求数据成功则先清空
						if(mPage == 1){
							mAdapter.clear();
						}
						// Example: an empty page 1 shows the no-data view, but an empty page 3
						// keeps the list and adds nothing.
						if(mPage == 1&&mFollowstListData.size()==0){
							mLlNoData.setVisibility(View.VISIBLE);
							mRefreshMyFollows.setVisibility(View.GONE);
						}else {
							mLlNoData.setVisibility(View.GONE);
							mRefreshMyFollows.setVisibility(View.VISIBLE);
							mAdapter.addItemArrayList(mFollowstListData);
							mAdapter.notifyDataSetChanged();
						}
					}
					onXListViewLoaded();
					break;
				case 4098:
					ToastOpt.CreateToast(MyFollowsActivity.this, msg.obj.toString());
					onXListViewLoaded();
					break;
				// obj must be an Intent; its result returns to onActivityResult with request code
				// 1.
				case 1:
					Intent intent = (Intent) msg.obj;

					startActivityForResult(intent,1);
					break;
				default:
					break;
			}
		}
	};

	private IHttpRequestListener mTopicUnCollectCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String value) {
			try {
				JSONObject object = new JSONObject(value);
				int code = object.getInt("error_code");
				// A JSONException here is only printed, so no message is sent and the row stays.
				if (code == 0) {
					Message message = new Message();
					message.what = 4097;
					message.obj = mTopicUnCollectCallBack;
					mHandler.sendMessage(message);
				} else {
					onFailure(getString(R.string.data_parse_error));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(String value) {
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = value;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * 取消话题收藏接口
	 */
	public void doUnCollectTopic(String id,int index) {
		// The index is stored before the request is queued so mHandler can remove that row once
		// the server returns error_code 0; the raw map carries an id and an int version rather
		// than strings.
		mCancelIndex = index;
		HashMap param = new HashMap<>();
		param.put("action", "set_removeInterest");
		param.put("user_id",mUser.getId());
		param.put("topic_id",id);
		param.put("v",2);
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, mTopicUnCollectCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

}
