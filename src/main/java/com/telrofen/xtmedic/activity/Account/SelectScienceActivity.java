/*
 * Shows a selectable list whose content depends on the "type" extra: type 0 loads every subject
 * into an AccountMySubjectAdapter, while type 1 loads the resource directions of the "subjectid"
 * extra into an AccountScienceAdapter and adds a finish button. Requests go onto the
 * HttpRequestThread queue with one of three listeners. Each listener parses the reply, fills a
 * shared list field, and posts a message to mHandler. The handler compares msg.obj with the
 * listener objects to decide which adapter to refresh, or whether to finish with RESULT_OK.
 * initIntent has to run before initView and initData because both branch on type.
 */
package com.telrofen.xtmedic.activity.Account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.NoDataView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.LogUtil;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.adapter.Account.AccountMySubjectAdapter;
import com.telrofen.xtmedic.adapter.Account.AccountScienceAdapter;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.MyDirectInfo;
import com.telrofen.xtmedic.vo.Account.MySubjectInfo;
import com.telrofen.xtmedic.vo.Account.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectScienceActivity extends BaseActivity {
    private AccountScienceAdapter mAdapter;
    private ListView mLvSelectScience;
    private Dialog mLoaddingDialog;
    private String mSubjectid;
    /**
     * Stays 0 when the intent has no "type" extra, so a missing extra selects the subject branch.
     * Any value other than 0 selects the direction adapter in initView, but only 1 sends a request
     * in initData.
     */
    private int type;
    private NoDataView mNoDataView;
    private User mUser;
    private String scienceTitle;
    private AccountMySubjectAdapter mySubjectAdapter;
    /**
     * Filled by mResDirect on the request thread's callback and read by mHandler when it refreshes
     * mAdapter. Entries are appended, not replaced.
     */
    private List<MyDirectInfo> mListScience = new ArrayList<>();
    /**
     * Filled by mAllSubject and handed to mySubjectAdapter by mHandler. It is cleared at the start
     * of each successful parse.
     */
    private List<MySubjectInfo> mSubjectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_select_science);
        initIntent();
        initView();
        initData();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("type")) {
                type = intent.getIntExtra("type", -1);
            }
            if (intent.hasExtra("title")) {
                scienceTitle = intent.getStringExtra("title");
            }

            if (intent.hasExtra("subjectid")) {
                mSubjectid = intent.getStringExtra("subjectid");
            }
        }
    }

    private void initView() {
        mNoDataView = (NoDataView) findViewById(R.id.has_nodata);
        mLoaddingDialog = CmnUi.createCanelableProgressDialog(this);
        updateLeftImageView(R.drawable.ic_arrow_left);
        mLvSelectScience = (ListView) findViewById(R.id.lv_select_science);
        // Only one of the two adapters is created. mySubjectAdapter exists only for type 0 and
        // mAdapter only otherwise, and onRightTextViewClicked relies on mAdapter being null for
        // type 0.
        if (type == 0) {
            updateTitle(getString(R.string.account_science_title));
            mySubjectAdapter = new AccountMySubjectAdapter(this, type, mHandler);
            mLvSelectScience.setAdapter(mySubjectAdapter);
        } else {
            updateTitle(getString(R.string.account_my_study_dir));
            updateRightTextView(getString(R.string.account_science_finish));
            mAdapter = new AccountScienceAdapter(this, type, mHandler);
            mLvSelectScience.setAdapter(mAdapter);
        }
        // The title from the intent goes only to the subject adapter.
        if(!TextUtils.isEmpty(scienceTitle)){
            mySubjectAdapter.setTitle(scienceTitle);
        }
    }

    private void initData() {
        HashMap<String, String> param = new HashMap<>();
        // The logged-in user is read here. setDir later uses it for the "userid" parameter, and
        // mResDirect stores it as JSON.
        mUser = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
        // The progress dialog is shown before the request is queued. mHandler dismisses it on
        // whichever message arrives first.
        if (this.mLoaddingDialog != null && !this.mLoaddingDialog.isShowing()) {
            this.mLoaddingDialog.show();
        }

        if (type == 0) {
            param.put("action", "get_queryAll_Subject");
            param.put("v", "2");
            param.put("type", "1");
            // Subject list request with fixed parameters action, v=2 and type=1. Its reply is
            // handled by mAllSubject.
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_File + "queryAllSubject.do", param, mAllSubject);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        } else if (type == 1) {
            param.put("subjectid", mSubjectid);
            // Direction list request for the chosen subject. Its reply is handled by mResDirect.
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_File + "queryResDirect.do", param, mResDirect);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    /**
     * The listeners never touch views; they send messages here so that list, visibility and result
     * changes run on the thread that created this handler, the activity's thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Dismissed before the switch, so both success and failure messages close the loading
            // dialog.
            if (SelectScienceActivity.this.mLoaddingDialog != null && SelectScienceActivity.this.mLoaddingDialog.isShowing()) {
                SelectScienceActivity.this.mLoaddingDialog.dismiss();
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 4097:
                    mLvSelectScience.setVisibility(View.VISIBLE);
                    mNoDataView.setVisibility(View.GONE);
                    // Chosen by object identity: each listener puts itself in msg.obj. A success
                    // message from mSetDirect, for example, skips both adapter updates and closes
                    // the screen.
                    if (msg.obj == mAllSubject) {
                        mySubjectAdapter.addItems(mSubjectList);
                        mySubjectAdapter.notifyDataSetChanged();
                    } else if (msg.obj == mResDirect) {
                        mAdapter.addItems(mListScience);
                        mAdapter.notifyDataSetChanged();
                    } else if (msg.obj == mSetDirect) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case 4098:
                    mLvSelectScience.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                    // The failure text carried in msg.obj is not shown; the no-data view always
                    // shows the generic network error.
                    mNoDataView.updateData("", null, R.drawable.ic_server_error, getString(R.string.net_error));
                    break;
            }
        }
    };
    /**
     * Parses the subject list reply. The reply is expected as an object with an int "code" and a
     * "data" value that is parsed again as a JSON array of objects with "id", "zhName" and
     * "enName".
     */
    private final IHttpRequestListener mAllSubject = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                // A missing "code" or "data" throws JSONException, which the catch turns into
                // onFailure.
                final int errorCode = jsonObject.getInt("code");
                final String data = jsonObject.getString("data");
                switch (errorCode) {
                    case 0:
                        JSONArray objectContent = new JSONArray(data);
                        // Cleared so that a repeated successful load replaces the list instead of
                        // adding duplicates.
                        mSubjectList.clear();
                        for (int i = 0; i < objectContent.length(); i++) {
                            MySubjectInfo scienceInfo = new MySubjectInfo();
                            JSONObject scienceObject = objectContent.optJSONObject(i);
                            scienceInfo.setResdirectid(scienceObject.getInt("id"));
                            scienceInfo.setSubjectname_zh(scienceObject.getString("zhName"));
                            scienceInfo.setSubjectname_en(scienceObject.getString("enName"));
                            mSubjectList.add(scienceInfo);
                        }

                        Message message = new Message();
                        message.what = 4097;
                        message.obj = mAllSubject;
                        mHandler.sendMessage(message);
                        break;
                    default:
                        // Any nonzero code is reported as a parse error through this listener's
                        // own onFailure, so the screen switches to the no-data view.
                        this.onFailure(getString(R.string.data_parse_error));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.onFailure(getString(R.string.data_parse_error));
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
     * Parses the direction list for the current subject in the same reply format as mAllSubject.
     * It then persists the user before signalling success.
     */
    private final IHttpRequestListener mResDirect = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                final int errorCode = jsonObject.getInt("code");
                final String data = jsonObject.getString("data");
                switch (errorCode) {
                    case 0:
                        JSONArray objectContent = new JSONArray(data);
                        for (int i = 0; i < objectContent.length(); i++) {
                            MyDirectInfo scienceInfo = new MyDirectInfo();
                            JSONObject scienceObject = objectContent.optJSONObject(i);
                            scienceInfo.setResdirectid(scienceObject.getInt("id"));
                            scienceInfo.setResdirectname_zh(scienceObject.getString("zhName"));
                            scienceInfo.setResdirectname_en(scienceObject.getString("enName"));
                            mListScience.add(scienceInfo);
                        }
                        // The user object is stored as Gson JSON under "SharedPreferences_user",
                        // the same key SettingActivity.clearData empties on logout.
                        Gson gson = new Gson();
                        SharedPrefsUtil.putValue(SelectScienceActivity.this, "SharedPreferences_user", gson.toJson(mUser));

                        Message message = new Message();
                        message.what = 4097;
                        message.obj = mResDirect;
                        mHandler.sendMessage(message);

                        break;
                    default:
                        this.onFailure(getString(R.string.data_parse_error));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.onFailure(getString(R.string.data_parse_error));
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
     * Handles the reply to setDir. Only "code" is read; code 0 leads mHandler to finish with
     * RESULT_OK, and anything else shows the error view.
     */
    private final IHttpRequestListener mSetDirect = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                final int errorCode = jsonObject.getInt("code");
                switch (errorCode) {
                    case 0:
                        Message message = new Message();
                        message.what = 4097;
                        message.obj = mSetDirect;
                        mHandler.sendMessage(message);

                        break;
                    default:
                        this.onFailure(getString(R.string.data_parse_error));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.onFailure(getString(R.string.data_parse_error));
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

    @Override
    public void onLeftImageViewClicked(View view) {
        super.onLeftImageViewClicked(view);
        finish();
    }

    @Override
    public void onRightTextViewClicked(View view) {
        super.onRightTextViewClicked(view);
        if (mAdapter != null) {
            // The local list shadows the field of the same name and holds only the entries the
            // adapter reports as selected.
            List<MyDirectInfo> mListScience = mAdapter.getSelectData();
            LogUtil.logI("mListScience" + mListScience.size());
            if (mListScience != null && mListScience.size() > 0) {
                String ids = "";
                // Joins the ids with commas and leaves none after the last one: selected ids 3, 7
                // and 9 give "3,7,9".
                for (int i = 0; i < mListScience.size(); i++) {
                    if (i == mListScience.size() - 1) {
                        ids = ids + mListScience.get(i).getResdirectid();
                    } else {
                        ids = ids + mListScience.get(i).getResdirectid() + ",";
                    }
                }
                setDir(ids);
                // The selection is cached in the data store right after the request is queued,
                // before the server has answered.
                DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.SELECT_STUDY_DIR_KEY, mListScience);
            }
        }
    }

    /**
     * Sends the comma-joined ids together with the subject and user id. mSetDirect handles the
     * reply. mUser must be non-null here, because its id is read without a check.
     */
    private void setDir(String ids) {
        HashMap<String, String> param = new HashMap<>();
        param.put("subjectid", mSubjectid);
        param.put("ids", ids);
        param.put("v", "2");
        param.put("userid", "" + mUser.getId());
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_File + "setResDirect.do", param, mSetDirect);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }
}
