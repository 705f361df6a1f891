/*
 * Shows a paged, pull-to-refresh list of book subject categories fetched from the server, with the
 * user's current subject preselected. queryData sends a paged request, and the mSubject listener
 * parses each reply into mListSubject, then posts what 4097 or 4098 to mHandler. mHandler updates
 * the adapter, the no-data view and the pull-load state. The adapter is given mHandler; a what 1
 * message carrying an InterSubjectInfo marks that subject and opens TopicsActivity. A successful
 * result from TopicsActivity either starts HomeActivity or returns RESULT_OK, depending on the
 * "type" extra.
 */
package com.telrofen.xtmedic.activity.Account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.lee.pullrefresh.ui.NoDataView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.activity.HomeActivity;
import com.telrofen.xtmedic.adapter.Account.AccountInterSubjectAdapter;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.InterSubjectInfo;
import com.telrofen.xtmedic.vo.Account.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择感兴趣的学科
 */
public class InterestedSubjectActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener {

    /**
     * The list view is wrapped here; mLvSubject is its inner ListView, which gets the adapter and
     * whose visibility is switched.
     */
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mLvSubject;
    private Dialog mLoaddingDialog;
    private User mUser;

    private NoDataView mNoDataView;

    private AccountInterSubjectAdapter mAdapter;
    /**
     * Holds only the most recent page: it is cleared on each successful reply and then appended to
     * the adapter, which keeps the accumulated rows.
     */
    private List<InterSubjectInfo> mListSubject = new ArrayList<InterSubjectInfo>();

    // 数据起始页
    private int mCurrentPage = 1;
    // 分页大小
    private int mPageSize = 20;

    /**
     * The subject most recently posted to the handler as what 1, kept after TopicsActivity is
     * opened.
     */
    private InterSubjectInfo info;
    /**
     * "1" makes both back navigation and a successful topics result start HomeActivity instead of
     * only finishing.
     */
    private String mPageType = "0";

    private int REQUEST_TOPICS_CODE = 0x01;
    private int mFromPageType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interested_subject);

        initView();
        initData();
    }

    private void initView() {
        // With no stored user, the preselected subject id is read from shared preferences under
        // "sharedpreferences_subject_id", defaulting to an empty string.
        mUser = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
        mNoDataView = (NoDataView) findViewById(R.id.has_nodata);
        updateTitle(getString(R.string.account_please_select_science));
        updateLeftImageView(R.drawable.ic_arrow_left);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_subject);
        mPullToRefreshListView.setOnRefreshListener(this);
        // Both pull directions start enabled; pull-load is switched off after a short page in the
        // handler.
        mPullToRefreshListView.setPullLoadEnabled(true);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mLvSubject = mPullToRefreshListView.getRefreshableView();
        if (mUser != null) {
            mAdapter = new AccountInterSubjectAdapter(this, mUser.getInterestedSubjectId(), mHandler);
        } else {
            mAdapter = new AccountInterSubjectAdapter(this, SharedPrefsUtil.getValue(mContext, "sharedpreferences_subject_id", ""), mHandler);
        }
        mLvSubject.setAdapter(mAdapter);
        mLoaddingDialog = CmnUi.createCanelableProgressDialog(this);
    }

    @Override
    public void onLeftImageViewClicked(View view) {
        super.onLeftImageViewClicked(view);
        // Compares against the literal "1", so any other type value, including the default "0",
        // simply finishes.
        if (mPageType.equals("1")) {
            Intent intent = new Intent(mContext, HomeActivity.class);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * 请求学科分类数据
     */
    private void queryData() {

        // Sends the page number and page size as strings, for example page "2" and p_num "20" for
        // the second pull-up.
        HashMap<String, String> param = new HashMap<>();
        param.put("action", "get_book_type"); //获取 图书的分类  id
        param.put("page", "" + mCurrentPage);
        param.put("p_num", "" + mPageSize);
        param.put("v", "2");

        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
                TelroFenDefines.HttpUrl_EBook, param, mSubject);
        // The request is queued, and mSubject receives the reply later; nothing here waits for it.
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * Its identity doubles as a tag: success posts msg.obj == mSubject, which case 4097 checks
     * before touching the list.
     */
    private IHttpRequestListener mSubject = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(value);
                int errorCode = jsonObject.getInt("error_code");
                // "content" is read before error_code is tested, so a reply without "content"
                // throws even when it reports an error code.
                String data = jsonObject.getString("content");

                switch (errorCode) {
                    case 0:
                        JSONArray objectContent = new JSONArray(data);
                        // Cleared here, after "content" has been parsed as an array, so a
                        // malformed reply leaves the previous page's list in place.
                        mListSubject.clear();
                        for (int i = 0; i < objectContent.length(); i++) {
                            InterSubjectInfo scienceInfo = new InterSubjectInfo();
                            JSONObject scienceObject = objectContent.optJSONObject(i);
                            // Each item needs all four string keys; one missing key throws and the
                            // whole page goes to the failure path.
                            scienceInfo.setId(scienceObject.getString("id"));
                            scienceInfo.setClassifyname(scienceObject.getString("classifyname"));
                            scienceInfo.setClassifyid(scienceObject.getString("classifyid"));
                            scienceInfo.setBooknum(scienceObject.getString("booknum"));
                            mListSubject.add(scienceInfo);
                        }
                        Message message = new Message();
                        message.what = 4097;
                        message.obj = mSubject;
                        mHandler.sendMessage(message);
                        break;
                    default:
                        // A non-zero error_code is reported with the parse-error text, not with
                        // anything from the server.
                        onFailure(getString(R.string.data_parse_error));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(getString(R.string.data_parse_error));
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
     * Every message first dismisses the loading dialog, including what 1 posts that come from item
     * taps.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mLoaddingDialog != null && mLoaddingDialog.isShowing()) {
                mLoaddingDialog.dismiss();
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 4097:
                    if (msg.obj == mSubject) {
                        // Only a first-page load replaces the rows; later pages are appended after
                        // the existing ones.
                        if (mCurrentPage == 1) {
                            mAdapter.clear();
                        }
                        mNoDataView.onXListViewLoaded();
                        mAdapter.addItems(mListSubject);
                        mAdapter.notifyDataSetChanged();
                        // The adapter count, not the page size, decides the empty view, so an
                        // empty later page keeps the earlier rows visible.
                        if (mAdapter.getCount() == 0) {
                            mNoDataView.updateData("", null, R.drawable.ic_search_nodata, getString(R.string.nodata_title));
                            mLvSubject.setVisibility(View.GONE);
                            mNoDataView.setVisibility(View.VISIBLE);
                        } else {
                            mNoDataView.setVisibility(View.GONE);
                            mLvSubject.setVisibility(View.VISIBLE);
                        }
                        onXListViewLoaded();
                        // A short page, such as 7 rows with mPageSize 20, disables pull-up
                        // loading; a full page of 20 keeps it on.
                        if (mListSubject.size() < mPageSize) {
                            mPullToRefreshListView.setPullLoadEnabled(false);
                        } else {
                            mPullToRefreshListView.setPullLoadEnabled(true);
                        }
                    }
                    break;
                case 4098:
                    mNoDataView.onXListViewLoaded();
                    onXListViewLoaded();
                    // A failed subject update puts the adapter's selection back to the stored
                    // user's subject id and shows the update-failure toast.
                    if (msg.obj == mUpdateSubject) {
                        mAdapter.setScienceId(mUser.getInterestedSubjectId());
                        mAdapter.notifyDataSetChanged();
                        ToastOpt.CreateToast(mContext, getString(R.string.account_update_user_fail));
                    } else if (mCurrentPage == 1) {
                        mNoDataView.updateData("", null, R.drawable.ic_server_error, getString(R.string.net_error), InterestedSubjectActivity.this);
                        mLvSubject.setVisibility(View.GONE);
                        mNoDataView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    // Expects msg.obj to be an InterSubjectInfo; its classifyid becomes the
                    // adapter's selection and is passed to TopicsActivity with the name.
                    info = (InterSubjectInfo) msg.obj;
                    if (info != null) {
                        mAdapter.setScienceId(info.getClassifyid());
                        mAdapter.notifyDataSetChanged();
                    }
                    Intent intent = new Intent(mContext,
                            TopicsActivity.class);
                    intent.putExtra("subjectId", info.getClassifyid());
                    intent.putExtra("subjectTitle", info.getClassifyname());
                    startActivityForResult(intent, REQUEST_TOPICS_CODE);
                    break;
                default:
                    break;
            }
        }
    };

    private void onXListViewLoaded() {
        // Ends both pull directions and resets has-more to true; the handler then sets pull-load
        // from the page size.
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        mPullToRefreshListView.setHasMoreData(true);
        mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
    }

    /**
     * 修改用户感兴趣的学科ID
     */
    private IHttpRequestListener mUpdateSubject = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(value);
                int errorCode = jsonObject.getInt("error_code");
                jsonObject.getString("content");

                switch (errorCode) {
                    // Posts 4097 tagged mUpdateSubject; case 4097 acts only on mSubject, so this
                    // reply only dismisses the loading dialog.
                    case 0:
                        Message message = new Message();
                        message.what = 4097;
                        message.obj = mUpdateSubject;
                        mHandler.sendMessage(message);
                        break;
                    default:
                        onFailure(getString(R.string.data_parse_error));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(getString(R.string.data_parse_error));
            }
        }

        @Override
        public void onFailure(String value) {
            Message message = new Message();
            message.what = 4098;
            // Sends its own identity instead of the text, so case 4098 can tell an update failure
            // from a list-load failure.
            message.obj = mUpdateSubject;
            mHandler.sendMessage(message);
        }
    };

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("type")) {
                // The "type" extra sets mPageType, which later decides whether back navigation and
                // a successful topics result go to HomeActivity.
                mPageType = intent.getStringExtra("type");
            }
        }
        // The dialog was created in initView, so initView must run before this line.
        mLoaddingDialog.show();
        queryData();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting to page 1 makes the next success clear the adapter before adding rows.
        mCurrentPage = 1;
        queryData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page is advanced before the request; a failed load leaves mCurrentPage at the
        // advanced value.
        mCurrentPage++;
        queryData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from TopicsActivity closes this screen; a cancelled topic choice leaves
        // the list open.
        if (requestCode == REQUEST_TOPICS_CODE && resultCode == Activity.RESULT_OK) {
            if (mPageType.equals("1")) {
                Intent intent = new Intent(mContext, HomeActivity.class);
                startActivity(intent);
                finish();
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }
}
