/*
 * Builds the resource home tab: a header with the user's avatar, name and message badge, a logo
 * chosen by language, and one row of up to ten featured selections. On first activity creation it
 * queues a single selections request, whose listener parses the JSON into mArrayList, queues a
 * cover download for each item that has one, and posts messages to mHandler. The handler then
 * rebuilds the adapter and sizes the grid, and it also applies avatar download results, telling
 * the two kinds of download apart by msg.obj. Login state is read from DataStoreOpt and refreshed
 * in onStart and after a matching activity result. Clicks route to login, the profile or
 * selections tab, messages or search.
 */
package com.telrofen.xtmedic.activity.Resource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.LogUtil;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.NoScrollGridView;
import com.gallabex.cmnobject.ui.RoundImageView;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Util.UtilMedic;
import com.telrofen.xtmedic.activity.Account.MsgActivity;
import com.telrofen.xtmedic.activity.HomeActivity;
import com.telrofen.xtmedic.activity.Selections.AwardsDetailActivity;
import com.telrofen.xtmedic.adapter.Resource.SelectionLatestAdapter;
import com.telrofen.xtmedic.base.BaseFragment;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;
import com.telrofen.xtmedic.vo.Selections.AwardsInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls so the inflated layout, and the views bound to it, are reused
     * instead of rebuilt.
     */
    private View mView = null;
    /**
     * Guards initView and requestSelections so they run once per fragment instance, even when
     * onActivityCreated fires again for the retained view.
     */
    private boolean bInited = false;

    private RoundImageView headIconIV = null;
    private ImageView mLogoImageView = null;
    private RelativeLayout msgRL = null;
    private View msgTipView = null;
    private TextView userNameTV = null;
    private LinearLayout searchLL = null;
    private LinearLayout moreSelectionsLL = null;
    private String mIconPath;
    private TextView mTvSelections, mTvMore, mTvSearch;
    private SelectionLatestAdapter mAdapter = null;
    /**
     * Parsed selections, filled by the request listener and read by updateSelectionsListView and
     * setSelectionGridiewType; both readers run only after the 4097 message.
     */
    private ArrayList<AwardsInfo> mArrayList = new ArrayList<AwardsInfo>();
    private NoScrollGridView mGridView = null;
    private User mUser = null;

    /**
     * Switches on msg.what; code 4099 and code 4100 are each posted by both download listeners, so
     * msg.obj is what separates a cover download from an avatar download.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: {
                    // The selected AwardsInfo is put in DataStoreOpt under a fixed key and only
                    // that key travels in the intent, so the detail activity has to look the
                    // object up in the store.
                    AwardsInfo awardsInfo = (AwardsInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
                    // 数据块建立
                    DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
                    // 设置数据
                    DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key",
                            awardsInfo);
                    Intent intent = new Intent(getActivity(), AwardsDetailActivity.class);
                    intent.putExtra("IntentParam_User1",
                            "DataStoreId_Key");
                    startActivity(intent);
                    break;
                }
                case 4097:
                    // Acts only when obj is the selections listener, so a 4097 message from any
                    // other sender is ignored.
                    if (msg.obj == mSelectionsRequestCallBack) {
                        updateSelectionsListView();
                        setSelectionGridiewType();
                    }
                    break;
                case 4099:
                    // A finished cover posts its own listener as obj, and resetting the adapter
                    // redraws the cells with the cached image; any other obj is taken as the
                    // avatar file path from mIconDownLoadCallback.
                    if (msg.obj == mSelectionDownLoadCallback) {
                        mGridView.setAdapter(mAdapter);
                    } else {
                        if (!TextUtils.isEmpty(msg.obj.toString())) {
                            File file = new File(msg.obj.toString());
                            LogUtil.logI("下载成功mHandler");
                            // The file is decoded only when it exists as a regular file; a missing
                            // path or an empty value falls back to the default user icon.
                            if (file.isFile() && file.exists()) {
                                headIconIV.setImageBitmap(BitmapFactory.decodeFile(msg.obj
                                        .toString()));
                            } else {
                                headIconIV.setImageBitmap(BitmapFactory.decodeResource(
                                        ResourceFragment.this.getResources(),
                                        R.drawable.ic_account_user));
                            }
                        } else {
                            headIconIV.setImageBitmap(BitmapFactory.decodeResource(
                                    ResourceFragment.this.getResources(),
                                    R.drawable.ic_account_user));
                        }
                    }

                    break;
                case 4100:
                    // Any failed download, a cover or the avatar, resets the avatar to the default
                    // icon.
                    headIconIV.setImageBitmap(BitmapFactory.decodeResource(
                            ResourceFragment.this.getResources(), R.drawable.ic_account_user));
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private IHttpRequestListener mSelectionsRequestCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                // Only an error_code of "0" goes on; a missing or non-zero code leaves the list
                // untouched and posts nothing.
                if (jsonObject.has("error_code")
                        && jsonObject.optString("error_code").equals("0")) {
                    if (jsonObject.has("content")) {
                        // The list is cleared only when content is present; without it the
                        // previous entries stay and 4097 is still posted.
                        mArrayList.clear();
                        //解析json数据
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // 只读取10条数据
                            if (i < 10) {
                                JSONObject jsonObjectTmp = jsonArray.getJSONObject(i);
                                AwardsInfo awardsInfo = new AwardsInfo();
                                // content, name, id and latesttopicid are read with getString, so
                                // a missing one throws and ends parsing; entries already added
                                // stay in the list and no 4097 is posted. organame,
                                // latesttopicyear and cover are optional.
                                awardsInfo.setDescribe(jsonObjectTmp.getString("content"));
                                if (jsonObjectTmp.has("organame")) {
                                    awardsInfo.setInstitute(jsonObjectTmp.getString("organame"));
                                }
                                awardsInfo.setName(jsonObjectTmp.getString("name"));
                                awardsInfo.setId(jsonObjectTmp.getString("id"));
                                //保存Object
                                awardsInfo.setObject(jsonObjectTmp);
                                //最新的主题
                                if (jsonObjectTmp.has("latesttopicyear")) {
                                    awardsInfo.setLatestTopicYear(jsonObjectTmp
                                            .getString("latesttopicyear"));
                                }
                                awardsInfo
                                        .setLatestTopicId(jsonObjectTmp.getString("latesttopicid"));

                                if (jsonObjectTmp.has("cover")) {
                                    // The cache file is named after the item: a name of "Heart"
                                    // gives Const_Cache_Dir + "Heart.jpg". If the resolved path
                                    // falls outside the cache dir, the item is kept with no image
                                    // path and no download.
                                    String filePath = TelroFenDefines.Const_Cache_Dir + jsonObjectTmp.getString("name")
                                            + ".jpg";
                                    if (isInsideDir(TelroFenDefines.Const_Cache_Dir, filePath)) {
                                        awardsInfo.setImagePath(filePath);
                                        HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(
                                                TelroFenDefines.HttpUrl_File + jsonObjectTmp.getString("cover"),
                                                filePath, mSelectionDownLoadCallback);
                                        HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
                                    }
                                }

                                mArrayList.add(awardsInfo);
                            }

                        }
                    }
                    // Posted once after the whole array is parsed, so the grid is rebuilt a single
                    // time per response.
                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mSelectionsRequestCallBack;
                    mHandler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error is passed to onFailure as the localized data_parse_err string
                // rather than the raw exception text.
                onFailure(getActivity().getResources().getString(R.string.data_parse_err));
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
     * Success posts this listener itself as obj, so the handler refreshes the grid instead of
     * treating the message as an avatar path.
     */
    private IHttpDownLoadListener mSelectionDownLoadCallback = new IHttpDownLoadListener() {
        @Override
        public void onSuccess(String url, String value) {
            Message msg = new Message();
            msg.what = 4099;
            msg.obj = mSelectionDownLoadCallback;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFailure(String url, String value) {
            Message msg = new Message();
            msg.what = 4100;
            msg.obj = value;
            mHandler.sendMessage(msg);

        }

        @Override
        public void onProgress(String url, int progress, int current, int total) {
        }
    };
    /**
     * Success posts the value as obj, and the 4099 branch reads it as the avatar file path to
     * decode.
     */
    private IHttpDownLoadListener mIconDownLoadCallback = new IHttpDownLoadListener() {
        @Override
        public void onSuccess(String url, String value) {
            Message msg = new Message();
            msg.what = 4099;
            msg.obj = value;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFailure(String url, String value) {
            Message msg = new Message();
            msg.what = 4100;
            msg.obj = value;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(String url, int progress, int current, int total) {
        }
    };
    private int LOGIN_REQUEST_CODE = 1;
    private int SETTING_REQUEST_CODE = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A view can have only one parent, so the reused view is detached from its old container
        // first; adding it again while still attached would throw IllegalStateException.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_resource, container, false);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mUser is reloaded on every call, while views and the request are set up only once, and
        // updateView always reapplies the logo.
        initData();
        if (bInited == false) {
            initView();
            requestSelections();
            bInited = true;
        }
        updateView();
    }


    private void initData() {
        // A null user means not logged in; the click handler and onResume branch on it.
        mUser = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
    }

    private void initView() {
        headIconIV = (RoundImageView) mView.findViewById(R.id.fragment_resource_iv_headIcon);
        mTvSelections = (TextView) mView.findViewById(R.id.tv_selections);
        mTvMore = (TextView) mView.findViewById(R.id.tv_more);
        mTvSearch = (TextView) mView.findViewById(R.id.tv_search);
        userNameTV = (TextView) mView.findViewById(R.id.fragment_resource_tv_userName);
        msgRL = (RelativeLayout) mView.findViewById(R.id.fragment_resource_rl_msg);
        msgTipView = mView.findViewById(R.id.fragment_resource_view_msg_tip);
        searchLL = (LinearLayout) mView.findViewById(R.id.fragment_resource_ll_search);
        mLogoImageView = (ImageView) mView.findViewById(R.id.fragment_resource_logo);
        moreSelectionsLL = (LinearLayout) mView
                .findViewById(R.id.fragment_resource_ll_selections_more);
        mGridView = (NoScrollGridView) mView.findViewById(R.id.fragment_resource_gv_selections);
        // The adapter is given mHandler so it can post to this fragment's handler.
        mAdapter = new SelectionLatestAdapter(getActivity(), mHandler);
        mGridView.setAdapter(mAdapter);
        headIconIV.setOnClickListener(this);
        userNameTV.setOnClickListener(this);
        msgRL.setOnClickListener(this);
        searchLL.setOnClickListener(this);
        moreSelectionsLL.setOnClickListener(this);
    }

    private void updateView() {

        // 配置语言
        String language = SharedPrefsUtil.getValue(mView.getContext(),
                "LANGUAGE_user", TelroFenDefines.LANGUAGE_ENGISH);
        if (language.equals(TelroFenDefines.LANGUAGE_CHINESE)) {

            mLogoImageView.setImageResource(R.drawable.logo_homepage_zh);
        } else if (language.equals(TelroFenDefines.LANGUAGE_ENGISH)) {

            mLogoImageView.setImageResource(R.drawable.logo_homepage_en);
        } else if (language.equals(TelroFenDefines.LANGUAGE_SYSTEM)) {
            // 系统语言，判断当前配置
            Locale locale = getResources().getConfiguration().locale;
            language = locale.getLanguage();
            // Compares the locale's language code, for example "zh" or "en"; any other device
            // language keeps the current logo.
            if (language.endsWith("zh")) {
                mLogoImageView.setImageResource(R.drawable.logo_homepage_zh);
            } else if (language.endsWith("en")) {
                mLogoImageView.setImageResource(R.drawable.logo_homepage_en);
            }
        }
    }

    /**
     * 请求精选资源数据
     */
    private void requestSelections() {
        // Asks for page 1 with 10 items, which matches the ten-item cap in the parser.
        HashMap param = new HashMap<>();
        param.put("action", "get_querySelected_Topic");
        param.put("v", "2");
        param.put("page", "1");
        param.put("p_num", "10");
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param,
                mSelectionsRequestCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    private void updateSelectionsListView() {

        // The adapter is emptied and refilled in list order, then set again so the grid redraws
        // with the new items.
        mAdapter.removeAll();
        for (int i = 0; i < mArrayList.size(); i++) {
            AwardsInfo result = mArrayList.get(i);
            mAdapter.addItem(result);
        }
        mGridView.setAdapter(mAdapter);
    }

    private void setSelectionGridiewType() {

        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        int selectionCount = mArrayList.size();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // Each column gets a third of the screen width, divided before multiplying: 1080 px and 10
        // items give 360 * 10 = 3600 px, with one column per item in a single row.
        params.width = width / 3 * selectionCount;
        mGridView.setLayoutParams(params);
        mGridView.setNumColumns(mArrayList.size());

    }

    @Override
    public void onRightImageViewClicked(View view) {

    }

    @Override
    public void onClick(View v) {
        // Avatar and name act the same: login when no user is loaded, otherwise switch to tab 3.
        if (v == headIconIV || v == userNameTV) {
            // 去登录或者去主页

            if (mUser == null) {
                UtilMedic.goToLogin(getActivity());
            } else {
                HomeActivity.changeTab(3);
            }

        } else if (v == msgRL) {
            if (mUser == null) {
                UtilMedic.goToLogin(getActivity());
            } else {
                startActivity(new Intent(getActivity(), MsgActivity.class));
            }
        } else if (v == searchLL) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            startActivity(intent);
        } else if (v == moreSelectionsLL) {
            // Switches to tab 1 and stores the follow-awards flag as the string "true", the same
            // string form used for HAS_MSG.
            HomeActivity.changeTab(1);
            // 改变获奖资源选项
            DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.FOLLOW_AWARDS_KEY, "true");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 若没有登陆，改变显示信息
        if (mUser == null) {

            // Only the logged-out text is set here; a logged-in name is set by updateLogin in
            // onStart, which runs before onResume.
            userNameTV.setText(getString(R.string.account_login));

        }

        // Labels are set again on every resume, so a language change made elsewhere shows up when
        // the tab returns.
        mTvSearch.setText(getString(R.string.resource_search_hint_all));
        mTvSelections.setText(getString(R.string.resource_selections));
        mTvMore.setText(getString(R.string.selections_more));

        // 如果有新信息，显示小红点
        String hasMsg = (String) DataStoreOpt.getInstance().getDataStore(
                TelroFenDefines.HAS_MSG);
        // The badge shows only when the store holds exactly "true"; null, empty or any other value
        // hides it. isEmpty also covers null, so equals is never called on null.
        if (!TextUtils.isEmpty(hasMsg) && hasMsg.equals("true")) {
            msgTipView.setVisibility(View.VISIBLE);
        } else {
            msgTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onActivityCreated has bound the views, and before onResume reads mUser.
        updateData();
    }

    private void updateData() {

        // The result replaces mUser, and mIconDownLoadCallback is passed in so avatar download
        // results can reach mHandler.
        mUser = UtilMedic.updateLogin(userNameTV, headIconIV, getActivity(), mIconDownLoadCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logI(requestCode + "requestCode" + resultCode + "resultCode");
        // Only request code 4 with RESULT_OK reloads the user; any other code or result is logged
        // and ignored.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // 登录了，数据改变
            // 加载用户信息显示
            mUser = UtilMedic.updateLogin(userNameTV, headIconIV, getActivity(), mIconDownLoadCallback);

        }

    }

    /**
     * Canonical paths resolve ".." segments and links, so a name such as "../x" ends up outside
     * the base and fails. A separator is appended so that "/cache" does not match "/cache2/a.jpg",
     * and an IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String filePath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void goToLogin() {
        // 去登录
        Intent intent = new Intent(getActivity(), com.telrofen.xtmedic.activity.Account.LoginActivity.class);
        startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

}
