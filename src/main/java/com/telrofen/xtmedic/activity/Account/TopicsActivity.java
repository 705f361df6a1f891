/*
 * Shows the topics under one subject and saves the topic the user picks. On create it reads the
 * logged-in user and the subject id and title from the intent, then queues a request for that
 * subject's topics. The mAllTopics listener parses the reply into mListTopics and posts a message
 * to mHandler, which fills the adapter or shows the empty or error view. A pick arrives at
 * mHandler as message 1 carrying a TopicsInfo, which is kept in info and passed to
 * updateSelectSubject. With no user the choice goes straight to shared preferences; otherwise a
 * second request is queued, and on success mHandler writes the choice into the user object,
 * preferences and data store before returning RESULT_OK.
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

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.NoDataView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.adapter.Account.AccountTopicstAdapter;
import com.telrofen.xtmedic.base.AppDefines;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.TopicsInfo;
import com.telrofen.xtmedic.vo.Account.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注课题
 *
 */
public class TopicsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener {

    /**
     * 遮罩层
     */
    private NoDataView mNoDataView;
    /**
     * 用户信息
     */
    private User mUser;
    /**
     * 课题列表
     */
    private ListView mLvTopics;
    /**
     * Stays empty when the intent has no subjectTitle, and is saved as-is to preferences and to
     * the user.
     */
    private String mSubjectTitle = "";
    /**
     * The topic most recently picked through message 1; its tagname is read when the choice is
     * saved, so it must be set before updateSelectSubject runs or the update reply is handled.
     */
    private TopicsInfo info;
    /**
     * Rebuilt on each successful topics reply (cleared, then one entry per array element) and
     * handed to the adapter.
     */
    private List<TopicsInfo> mListTopics = new ArrayList<TopicsInfo>();
    private AccountTopicstAdapter mAdapter = null;
    private Dialog mLoaddingDialog;
    /**
     * Stays null when the intent carries no subjectId; sent both as the query's subjectId and as
     * the subject in the user update.
     */
    private String mSubjectId;
    /**
     * Id of the picked topic as a string, e.g. id 7 becomes "7"; set while handling message 1, and
     * its value when initView runs is what the adapter receives.
     */
    private String mTopicsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics);
        // initView must come before initData, since initData ends in queryData, which shows the
        // dialog that initView creates.
        initView();
        initData();
    }

    private void queryData() {
        // The dialog is dismissed in mHandler as soon as any message arrives, success or failure.
        mLoaddingDialog.show();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("subjectId", mSubjectId);
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(AppDefines.XTF_URL
                + "queryTopicsBySubjectId.do", param,
                mAllTopics);
        // The reply comes back through mAllTopics, whose reference mHandler later uses to tell
        // this request apart from the subject update.
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * 获取当前登录用户信息,查询所选学科下的课题
     */
    private void initData() {
        // Null when nobody is logged in; that null decides in updateSelectSubject whether the
        // choice is only stored locally.
        mUser = (User) DataStoreOpt.getInstance().getDataStore(
                TelroFenDefines.USER_KEY);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("subjectId")) {
                mSubjectId = intent.getStringExtra("subjectId");
            }
            if (intent.hasExtra("subjectTitle")) {
                mSubjectTitle = intent.getStringExtra("subjectTitle");
            }
        }

        queryData();
    }

    @Override
    public void onLeftImageViewClicked(View view) {
        super.onLeftImageViewClicked(view);
        finish();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        mNoDataView = (NoDataView) findViewById(R.id.has_nodata);
        mLoaddingDialog = CmnUi.createCanelableProgressDialog(mContext);
        mLvTopics = (ListView) findViewById(R.id.lv_topics);
        mAdapter = new AccountTopicstAdapter(mContext, mTopicsId, mHandler);
        updateTitle(getString(R.string.account_select_topics));
        updateLeftImageView(R.drawable.ic_arrow_left);
        mLvTopics.setAdapter(mAdapter);
    }

    /**
     * 发送通知到服务器,修改用户信息表中的学科和课题;未登录时只保存到本地
     */
    private void updateSelectSubject(String mTopicsId) {
        HashMap<String, String> param = new HashMap<String, String>();
        // Not logged in: the four values go to shared preferences with no request, and the
        // activity closes at once with RESULT_OK.
        if (mUser == null) {
            SharedPrefsUtil.putValue(mContext,
                    "sharedpreferences_subject_id",
                    mSubjectId);
            SharedPrefsUtil.putValue(mContext,
                    "sharedpreferences_subject_title",
                    mSubjectTitle
            );
            SharedPrefsUtil.putValue(mContext,
                    "sharedpreferences_topics_id",
                    mTopicsId
            );
            // info is set by mHandler before this method is called, so its tagname is the picked
            // topic's.
            SharedPrefsUtil.putValue(mContext,
                    "sharedpreferences_topics_title", info.getTagname());

            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // Concatenating with "" turns the numeric id into the string the parameter map needs.
            param.put("userid", "" + mUser.getId());
            param.put("subject", mSubjectId);
            param.put("topic", mTopicsId);
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(AppDefines.XTF_URL
                    + "updateClientUser.do", param,
                    mUpdateSubject);
            // The reply is handled by mUpdateSubject; the local save and finish happen only after
            // mHandler receives its success message.
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);

        }
    }

    /**
     * Bound to the thread that builds the activity, so replies posted by the listeners turn into
     * view updates here; msg.obj holds the listener that posted the message and is compared by
     * reference to route the result.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, a topic pick included, so any open loading dialog closes
            // first.
            if (mLoaddingDialog != null && mLoaddingDialog.isShowing()) {
                mLoaddingDialog.dismiss();
            }
            switch (msg.what) {
                case 0x1001:
                    if (msg.obj == mAllTopics) {
                        // The empty or list view is then chosen from the adapter's count after
                        // adding, e.g. a first load whose data array has zero elements gives count
                        // 0 and shows the no-data image.
                        mAdapter.addItems(mListTopics);
                        mAdapter.notifyDataSetChanged();
                        if (mAdapter.getCount() == 0) {
                            mNoDataView.updateData("", null,
                                    R.drawable.ic_search_nodata,
                                    getString(R.string.nodata_title));
                            mLvTopics.setVisibility(View.GONE);
                            mNoDataView.setVisibility(View.VISIBLE);
                        } else {
                            mNoDataView.setVisibility(View.GONE);
                            mLvTopics.setVisibility(View.VISIBLE);
                        }
                    } else if (msg.obj == mUpdateSubject) {
                        ToastOpt.CreateToast(
                                mContext,
                                getString(R.string.account_update_user_success));
                        // The user object, the four preference keys, the JSON copy of the user and
                        // the data store are all filled from the same fields, so they agree on
                        // subject and topic.
                        mUser.setInterestedSubjectId(mSubjectId);
                        mUser.setInterestedSubjectTitle(mSubjectTitle);
                        mUser.setTopicsId(mTopicsId);
                        mUser.setTopicsTitle(info.getTagname());
                        SharedPrefsUtil.putValue(mContext,
                                "sharedpreferences_subject_id",
                                mSubjectId);
                        SharedPrefsUtil.putValue(mContext,
                                "sharedpreferences_subject_title",
                                mSubjectTitle
                        );
                        SharedPrefsUtil.putValue(mContext,
                                "sharedpreferences_topics_id",
                                mTopicsId
                        );
                        SharedPrefsUtil.putValue(mContext,
                                "sharedpreferences_topics_title", info.getTagname());
                        Gson gson = new Gson();
                        SharedPrefsUtil.putValue(mContext,
                                "SharedPreferences_user", gson.toJson(mUser));
                        DataStoreOpt.getInstance().updateDataStore(
                                TelroFenDefines.USER_KEY, mUser);
                        // Flags in the data store, as the string "true", that the logged-in user's
                        // subject changed.
                        DataStoreOpt.getInstance().updateDataStore(
                                TelroFenDefines.CHANGE_LOGIN_SUBJECT_KEY, "true");
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    break;
                case 0x1002:
                    if (msg.obj == mUpdateSubject) {
                        ToastOpt.CreateToast(
                                mContext,
                                getString(R.string.account_update_user_fail));
                    } else if (msg.obj == mAllTopics) {
                        // Passing this activity hands the error view the object that also
                        // implements the pull-to-refresh callbacks.
                        mNoDataView.setVisibility(View.VISIBLE);
                        mNoDataView.updateData("", null,
                                R.drawable.ic_server_error,
                                getString(R.string.net_error),
                                TopicsActivity.this);
                    }
                    break;
                // Expects msg.obj to be the picked TopicsInfo; mHandler was given to the adapter
                // in initView. A null obj does nothing.
                case 1:
                    info = (TopicsInfo) msg.obj;
                    if (info != null) {
                        // The field is set before the call so the success handler later saves the
                        // same id that was sent.
                        mTopicsId = info.getId() + "";
                        updateSelectSubject(info.getId() + "");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private IHttpRequestListener mAllTopics = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {
            try {
                // Both "code" and "data" are read before the switch, so a reply missing either key
                // throws JSONException and ends as a failure message even when code is non-zero.
                JSONObject jsonObject = new JSONObject(value);
                int errorCode = jsonObject.getInt("code");
                String data = jsonObject.getString("data");
                switch (errorCode) {
                    case 0:
                        // data is read as a string and re-parsed as an array; e.g.
                        // [{"id":3,"tagname":"Cardio"}] yields one TopicsInfo with id 3 and
                        // tagname Cardio.
                        JSONArray objectContent = new JSONArray(data);
                        // 遍历数据
                        mListTopics.clear();
                        for (int i = 0; i < objectContent.length(); i++) {
                            // 新建对象
                            TopicsInfo topicsInfo = new TopicsInfo();
                            // 对象数据
                            JSONObject scienceObject = objectContent
                                    .optJSONObject(i);
                            // Absent keys leave that TopicsInfo field at its default.
                            if (scienceObject.has("id")) {
                                topicsInfo.setId(scienceObject.getInt("id"));
                            }
                            if (scienceObject.has("tagname")) {
                                topicsInfo.setTagname(scienceObject.getString("tagname"));
                            }
                            mListTopics.add(topicsInfo);
                        }
                        Message message = new Message();
                        message.what = 0x1001;
                        message.obj = mAllTopics;
                        mHandler.sendMessage(message);
                        break;
                    default:
                        // Any non-zero code is handled like a network failure and reported through
                        // message 0x1002.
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
            message.what = 0x1002;
            message.obj = mAllTopics;
            mHandler.sendMessage(message);
        }
    };

    private IHttpRequestListener mUpdateSubject = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                // Only "code" decides the outcome; nothing else in the body is used.
                int errorCode = jsonObject.getInt("code");
                switch (errorCode) {
                    case 0:
                        Message message = new Message();
                        message.what = 0x1001;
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
            message.what = 0x1002;
            message.obj = mUpdateSubject;
            mHandler.sendMessage(message);
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Reruns the topics query, showing the dialog again; results go through the same 0x1001
        // path into the adapter.
        queryData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

}
