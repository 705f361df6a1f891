/*
 * Shows the stored user's applications as a paged pull-to-refresh list. initData reads the User
 * and requests page 1. A pull-down resets to page 1, and a pull-up requests mPageNum while
 * mHasmore holds. Each reply is parsed into MyApplyInfo items and appended to MyApplyAdapter, with
 * a page-1 reply replacing the old items, and then the list or NoDataView is shown. mPageNum,
 * mCount and mHasmore are the shared paging state, and only the success callback advances the
 * page.
 */
package com.telrofen.xtmedic.activity.Account;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lee.pullrefresh.ui.NoDataView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.IHttpListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.adapter.Account.MyApplyAdapter;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.MyApplyInfo;
import com.telrofen.xtmedic.vo.Account.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的申请Activity
 */
public class MyApplyActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView mLvMyApply;
    private MyApplyAdapter mAdapter;
    private NoDataView mNoDataView;

    private User mUser;
    /**
     * mPageNum is the 1-based next page and mPageSize is sent as rows. mCount keeps the totalcount
     * from the last reply that had one. mHasmore says whether a page beyond the last one loaded
     * exists.
     */
    private int mPageNum = 1;
    private int mPageSize = 20;
    private int mCount;
    private boolean mHasmore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_my_apply);
        initView();
        initData();
    }

    private void initView() {
        updateTitle(getString(R.string.account_my_apply_title));
        updateLeftImageView(R.drawable.ic_arrow_left);

        mLvMyApply = (PullToRefreshListView) findViewById(R.id.lv_myApply);
        mAdapter = new MyApplyAdapter(mContext);
        ListView listView = mLvMyApply.getRefreshableView();
        listView.setAdapter(mAdapter);

        mLvMyApply.setOnRefreshListener(this);

        mNoDataView = (NoDataView) findViewById(R.id.noDateView);
    }

    @Override
    public void onLeftImageViewClicked(View view) {
        super.onLeftImageViewClicked(view);
        finish();
    }

    private void initData() {
        // May be null when no user is stored; queryMyApply then omits userId.
        mUser = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
        queryMyApply(mPageNum);
    }

    private void queryMyApply(final int pageNum) {

        // The dialog is dismissed in both callbacks.
        CmnUi.showLoadDiadlog(mContext);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "" + pageNum);
        params.put("rows", "" + mPageSize);
        if (mUser != null) {
            params.put("userId", "" + mUser.getId());
        }
        mManager.get(TelroFenDefines.HttpUrl_EBook_java + "getMyApply.do",
                new IHttpListener() {
                    @Override
                    public void onSuccess(int code, String value) {
                        if (code == 0) {
                            // Clearing happens only after a successful page-1 reply, so a failed
                            // refresh keeps the old items.
                            if (pageNum == 1) {
                                mAdapter.clear();
                            }
                            try {
                                JSONObject object = new JSONObject(value);

                                if (object.has("totalcount")) {
                                    mCount = object.getInt("totalcount");
                                }

                                // Trace with 20 rows and totalcount 45: page 1 gives 45 > 20, so
                                // mPageNum becomes 2; page 2 gives 45 > 40, so mPageNum becomes 3;
                                // page 3 gives 45 > 60 false, so mHasmore turns false and mPageNum
                                // stays 3.
                                if (mCount > pageNum * mPageSize) {
                                    mHasmore = true;
                                    mPageNum++;
                                } else {
                                    mHasmore = false;
                                }

                                if (object.has("list")) {
                                    JSONArray array = object.getJSONArray("list");
                                    List<MyApplyInfo> list = new ArrayList<MyApplyInfo>();

                                    for (int i = 0; i < array.length(); i++) {

                                        MyApplyInfo info = new MyApplyInfo();

                                        String author = "";
                                        String literatureName = "";
                                        String docid = "";
                                        // optJSONObject yields null for a non-object entry; such
                                        // entries, and missing keys, still add an item with empty
                                        // strings.
                                        JSONObject objectItem = array.optJSONObject(i);
                                        if (objectItem != null && objectItem.has("docauthor")) {
                                            author = objectItem.getString("docauthor");
                                        }

                                        if (objectItem != null && objectItem.has("docname")) {
                                            literatureName = objectItem.getString("docname");
                                        }

                                        if (objectItem != null && objectItem.has("docid")) {
                                            docid = objectItem.getString("docid");
                                        }

                                        info.setAuthor(author);
                                        info.setLiteratureName(literatureName);
                                        info.setDocid(docid);

                                        list.add(info);
                                    }

                                    mAdapter.addItems(list);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Runs for any code, so the indicators and dialog end even when code is
                        // nonzero; an empty adapter switches to the no-data view.
                        onXListViewLoaded();
                        CmnUi.dismiss();
                        if (mAdapter.getCount() == 0) {
                            mNoDataView.updateData("", null, R.drawable.ic_no_msg, getString(R.string.resource_nodata_pubmed));
                            mNoDataView.setVisibility(View.VISIBLE);
                            mLvMyApply.setVisibility(View.GONE);
                        } else {
                            mNoDataView.updateData("", null, R.drawable.ic_no_msg, getString(R.string.resource_nodata_pubmed));
                            mNoDataView.setVisibility(View.GONE);
                            mLvMyApply.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(String value) {
                        ToastOpt.CreateToast(mContext, getString(R.string.net_error));
                        onXListViewLoaded();
                        CmnUi.dismiss();
                        // mPageNum equals the page being requested, so only a failed first page
                        // swaps the list for the network-error view, and a failed later page keeps
                        // what is shown.
                        if (mPageNum == 1) {
                            mLvMyApply.setVisibility(View.GONE);
                            mNoDataView.setVisibility(View.VISIBLE);
                            mNoDataView.updateData("", null, R.drawable.ic_net_error, getString(R.string.net_error));
                        }
                    }
                }, params);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        mPageNum = 1;
        queryMyApply(mPageNum);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // mPageNum has already been advanced after the last successful load
        if (mHasmore) {
            queryMyApply(mPageNum);
        } else {
            // No request is made, but the pull-up state must still be ended.
            onXListViewLoaded();
        }
    }

    /**
     * 刷新列表控件
     */
    private void onXListViewLoaded() {
        // Ends both pull directions and stamps the update time; it is called on each load path so
        // the indicators stop.
        mLvMyApply.onPullDownRefreshComplete();
        mLvMyApply.onPullUpRefreshComplete();
        mLvMyApply.setLastUpdatedTime(System.currentTimeMillis());
        mLvMyApply.onPullDownRefreshComplete();
        mLvMyApply.onPullUpRefreshComplete();
        mLvMyApply.setLastUpdatedTime(System.currentTimeMillis());
    }
}
