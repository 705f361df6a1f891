/*
 * Shows a two-tab screen whose segment control switches one list between institutes (index 0) and
 * awards (index 1), each filled from a JSON request to the e-book endpoint. Requests are queued on
 * the shared HttpRequestThread. Their listeners parse the reply into the fragment's two
 * ArrayLists, queue cover downloads on HttpDownLoadThread, and then post numbered messages to
 * mHandler. mHandler swaps between the list and a no-data scroll view and rebuilds the adapters.
 * Taps relayed from the adapters also arrive as messages, and the chosen item reaches a detail
 * activity through DataStoreOpt under a fixed key whose name travels in the intent. initView must
 * run before the other view methods, because they use the views and the dialog it sets up.
 */
package com.telrofen.xtmedic.activity.Selections;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lee.pullrefresh.ui.NoDataView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.SegmentControl.OnSegmentControlClickListener;
import com.gallabex.cmnobject.ui.SegmentControl.SegmentControl;
import com.gallabex.cmnobject.vo.TextHListItem;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.adapter.Selections.AwardsListAdapter;
import com.telrofen.xtmedic.adapter.Selections.InstituteListAdapter;
import com.telrofen.xtmedic.base.AppDefines;
import com.telrofen.xtmedic.base.BaseFragment;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Selections.AwardsInfo;
import com.telrofen.xtmedic.vo.Selections.InstituteInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectionsFragment extends BaseFragment {
    /**
     * Inflated once and kept across onCreateView calls, so the same view tree and the listeners
     * wired onto it are reused when the fragment is shown again.
     */
    private View mView = null;
    private RelativeLayout mTextTitleLayout = null;
    private RelativeLayout mSegmentTitleLayout = null;
    private SegmentControl mSegmentControl = null;

    private PullToRefreshScrollView mPullToRefreshScrollView = null;
    private PullToRefreshListView mPullToRefreshListView = null;
    private ListView mListView = null;
    private NoDataView mNoDataView;

    private InstituteListAdapter mInstituteListAdapter = null;
    private AwardsListAdapter mAwardsListAdapter = null;


    /**
     * Selected tab: 0 for institutes and 1 for awards. It starts on awards, and any other value
     * leaves the list without a new adapter.
     */
    private int mCurrentIndex = 1;
    /**
     * Page counter. It is set to 1 before a fresh load, raised by a list pull-up and lowered by
     * each failure callback, so a failed first load leaves it at 0 until the next reset.
     */
    private int mCurrentPage = 0;

    /**
     * String flag read from DataStoreOpt; only the exact value "true" forces the awards tab.
     */
    private String isSelectAwards;

    /**
     * Parsed rows per tab. updateData refetches a tab only while its list is empty, so these lists
     * act as a cache across tab switches and restarts.
     */
    private ArrayList<AwardsInfo> mAwardsInfoArrayList = new ArrayList<AwardsInfo>();
    private ArrayList<InstituteInfo> mInstituteInfoArrayList = new ArrayList<InstituteInfo>();

    private Dialog mLoadingDialog = null;

    /**
     * Guards initView so views and listeners are wired only once, even though onActivityCreated
     * may run again for the kept view.
     */
    private boolean bInited = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A kept view may still be attached to the previous container, and adding a child that
        // already has a parent throws, so it is detached before being returned.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_selections, container, false);
        }

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //在关注页面点击进入，只看图书馆年度好书时
        isSelectAwards = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.FOLLOW_AWARDS_KEY);
        if (!bInited) {
            initView();
            bInited = true;
        }
        // This runs on every activity creation after initView, so a visit from the follow page
        // switches to awards even when the fragment is reused; TextUtils.isEmpty covers null
        // before equals is reached.
        if (!TextUtils.isEmpty(isSelectAwards) && isSelectAwards.equals("true")) {
            mCurrentIndex = 1;
            reflushSegmentControl(mCurrentIndex);
        }
    }

    private void initView() {
        mTextTitleLayout = (RelativeLayout) mView.findViewById(R.id.fragement_selections_title_text);
        mSegmentTitleLayout = (RelativeLayout) mView.findViewById(R.id.fragment_selections_segment_layout);

        // Both adapters get mHandler, and the handler tells their messages apart by comparing
        // msg.obj with each adapter by reference.
        mInstituteListAdapter = new InstituteListAdapter(getActivity(), mHandler);
        mAwardsListAdapter = new AwardsListAdapter(getActivity(), mHandler);

        mSegmentControl = (SegmentControl) mView.findViewById(R.id.fragment_selections_segment_control);
        mSegmentControl.setOnSegmentControlClickListener(new OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // The tapped index is stored first because reflushSegmentControl and updateData
                // both read mCurrentIndex.
                mCurrentIndex = index;
                reflushSegmentControl(mCurrentIndex);
            }
        });
        mSegmentControl.setText(getResources().getString(R.string.selections_institute2),
                getResources().getString(R.string.selections_awards2));

        mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.view_cmnobject_xlist_listview);
        mPullToRefreshListView.setOnRefreshListener(mListViewOnRefreshListener);
        // The list itself neither pulls nor scroll-loads; pull gestures are enabled only on the
        // no-data scroll view below.
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setScrollLoadEnabled(false);
        mPullToRefreshListView.setPullRefreshEnabled(false);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);

        // Attach the adapter for the starting tab; with the default index of 1 this is the awards
        // adapter.
        if (mCurrentIndex == 0) {
            mListView.setAdapter(mInstituteListAdapter);
        } else if (mCurrentIndex == 1) {
            mListView.setAdapter(mAwardsListAdapter);
        }
        mNoDataView = (NoDataView) mView.findViewById(R.id.has_nodata);

        mPullToRefreshScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.view_cmnobject_xlist_scrollview);
        // The no-data view is moved from the pull container into its inner ScrollView. With fill
        // viewport on, it stretches to the visible height and stays inside the area the pull
        // gestures act on.
        mPullToRefreshScrollView.removeView(mNoDataView);

        ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
        scrollView.setFillViewport(true);

        scrollView.addView(mNoDataView);
        mPullToRefreshScrollView.setPullLoadEnabled(true);
        mPullToRefreshScrollView.setScrollLoadEnabled(true);
        mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);

        // Created once here; updateData shows it, and messages 4097 and 4098 hide it.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(getActivity());
    }

    /**
     * Fetches page 1 for the current tab only if that tab has no cached rows, so the dialog
     * appears only when a request is actually queued. For example, on awards with 12 cached items,
     * a tab tap or onStart leaves the list as it is.
     */
    private void updateData() {
        mCurrentPage = 1;

        if (mCurrentIndex == 0 && mInstituteInfoArrayList.size() == 0) {
            mLoadingDialog.show();
            queryInstituteList(mCurrentPage);
        } else if (mCurrentIndex == 1 && mAwardsInfoArrayList.size() == 0) {
            mLoadingDialog.show();
            queryAwardsList(mCurrentPage);
        }
    }

    /**
     * Queues an institute-list request answered through mInstituteCallBack; the parameter map
     * carries the action name and v=2.
     */
    private void queryInstituteList(int page) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("action", "get_institution_list");
        param.put("v", 2);
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook,
                param, mInstituteCallBack);

        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * Queues an awards request answered through mAwardsCallBack, with the same endpoint and
     * version value as the institute request.
     */
    private void queryAwardsList(int page) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("action", "get_querySelected_Topic");
        param.put("v", 2);
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook,
                param, mAwardsCallBack);

        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }


    @Override
    public void onStart() {
        super.onStart();

        // onStart follows onActivityCreated, so the views exist here. Returning to the screen
        // refetches only a tab whose list is still empty.
        updateData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRightImageViewClicked(View view) {

    }

    /**
     * The single place where request results and adapter taps touch the UI: msg.what selects the
     * case, and msg.obj identifies the sender by reference.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Adapter tap: the item arrives as a Serializable in the message data. It is
                // stored in DataStoreOpt under DataStoreId_Key, and only that key name goes into
                // the intent for the detail activity to look up.
                case 1: {
                    //带过来实体类
                    if (msg.obj == mInstituteListAdapter) {
                        InstituteInfo instituteInfo = (InstituteInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
                        DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
                        DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", instituteInfo);
                        Intent intent = new Intent(getActivity(), InstituteDetailActivity.class);
                        intent.putExtra("IntentParam_User1", "DataStoreId_Key");
                        startActivity(intent);
                    } else if (msg.obj == mAwardsListAdapter) {

                        AwardsInfo awardsInfo = (AwardsInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
                        DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
                        DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", awardsInfo);
                        Intent intent = new Intent(getActivity(), AwardsDetailActivity.class);
                        intent.putExtra("IntentParam_User1", "DataStoreId_Key");
                        startActivity(intent);
                    }
                }
                break;
                // Request success: shows the list, hides the dialog and rebuilds the adapter of
                // whichever callback sent the message. The update methods then switch to the empty
                // view if that list has no rows.
                case 4097: {
                    mPullToRefreshScrollView.setVisibility(View.GONE);
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    mLoadingDialog.hide();
                    if (msg.obj == mInstituteCallBack) {
                        updateInstituteListView();
                    } else if (msg.obj == mAwardsCallBack) {
                        updateAwardListView();
                    }
                }
                break;
                // Request failure: the no-data view shows the server-error icon and the
                // network-error text. The error text carried in msg.obj is not displayed.
                case 4098: {
                    mPullToRefreshListView.setVisibility(View.GONE);
                    mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                    mNoDataView.updateData("", null, R.drawable.ic_server_error, getString(R.string.net_error));
                    mLoadingDialog.hide();
                    // Stops any refresh indicator left running by the pull that triggered this
                    // request.
                    onXListViewLoaded();
                }
                break;
                case 4099: {
                    // Cover download finished: only the visible tab's adapter is notified, so its
                    // rows are bound again after a file download reports success.
                    if (msg.obj == mDownLoadCallback) {
                        if (mCurrentIndex == 0) {
                            mInstituteListAdapter.notifyDataSetChanged();
                        } else if (mCurrentIndex == 1) {
                            mAwardsListAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
                // Opens an award's institute, and only for the medic app key. The award's raw JSON
                // supplies orgaid and organame. A JSONException is printed, and the activity still
                // starts with whatever fields were set before it.
                case 30465:
                    if (AppDefines.APP_KEY.equals(TelroFenDefines.APP_MEDIC)) {
                        AwardsInfo awardsInfo = (AwardsInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
                        JSONObject jsonObject = (JSONObject) awardsInfo.getObject();
                        InstituteInfo instituteInfo = new InstituteInfo();
                        try {
                            instituteInfo.setId(jsonObject.getString("orgaid"));
                            instituteInfo.setName(jsonObject.getString("organame"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
                        DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", instituteInfo);
                        Intent intent = new Intent(getActivity(), InstituteDetailActivity.class);
                        intent.putExtra("IntentParam_User1", "DataStoreId_Key");
                        startActivity(intent);
                    }
                    break;
                // The item arrives as a Parcelable TextHListItem; only its id and name are copied
                // into a new AwardsInfo before the award detail opens.
                case 30466:
                    TextHListItem awardItem = msg.getData().getParcelable("com.tutor.objecttran.ser");
                    AwardsInfo awardsInfo = new AwardsInfo();
                    awardsInfo.setId(awardItem.getId());
                    awardsInfo.setName(awardItem.getName());
                    DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
                    DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", awardsInfo);
                    Intent intent = new Intent(getActivity(), AwardsDetailActivity.class);
                    intent.putExtra("IntentParam_User1", "DataStoreId_Key");
                    startActivity(intent);
                    break;
                // Message 4100, posted when a download fails, has no case and ends here.
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Parses the institute reply. On page 1, the list that gets cleared follows mCurrentIndex at
     * reply time, not the kind of request that was made.
     */
    private IHttpRequestListener mInstituteCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {
            try {
                if (mCurrentPage == 1) {
                    if (mCurrentIndex == 0) {
                        mInstituteInfoArrayList.clear();
                    } else if (mCurrentIndex == 1) {
                        mAwardsInfoArrayList.clear();
                    }
                }
                JSONObject jsonObject = new JSONObject(value);
                // error_code 0 means success. Any other value goes to onFailure with the reply's
                // msg, or an empty string when msg is absent, since optString is used.
                if (0 == jsonObject.getInt("error_code")) {
                    // A reply without content still posts 4097. After a page-1 clear the list is
                    // empty, so the empty view is shown.
                    if (jsonObject.has("content")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject jsonObjectTmp = jsonArray.getJSONObject(i);
                            InstituteInfo instituteInfo = new InstituteInfo();
                            instituteInfo.setDescribe(jsonObjectTmp.getString("detail"));
                            instituteInfo.setId(jsonObjectTmp.getString("id"));
                            instituteInfo.setName(jsonObjectTmp.getString("name"));
                            instituteInfo.setObject(jsonObjectTmp);

                            // Each institute carries its own award list built from awardList,
                            // keeping only id and name per award. A missing awardList throws, and
                            // the whole reply then fails.
                            ArrayList<AwardsInfo> awardsInfoArrayList = new ArrayList<AwardsInfo>();
                            JSONArray jsonArrayTmp = jsonObjectTmp.getJSONArray("awardList");
                            for (int j = 0; j < jsonArrayTmp.length(); ++j) {
                                JSONObject awardJsonObject = jsonArrayTmp.getJSONObject(j);
                                AwardsInfo awardsInfo = new AwardsInfo();
                                awardsInfo.setId(awardJsonObject.getString("id"));
                                awardsInfo.setName(awardJsonObject.getString("name"));

                                awardsInfoArrayList.add(awardsInfo);
                            }
                            instituteInfo.setAwardsInfoArrayList(awardsInfoArrayList);

                            // The image path is derived from the institute name, and the download
                            // is queued before the item is added; its completion arrives
                            // separately as message 4099.
                            String imagePath = cacheImagePath(jsonObjectTmp.getString("name"));
                            instituteInfo.setImagePath(imagePath);

                            HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(
                                    TelroFenDefines.HttpUrl_File + jsonObjectTmp.getString("imgurl"), imagePath,
                                    mDownLoadCallback);
                            HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
                            mInstituteInfoArrayList.add(instituteInfo);
                        }
                    }
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mInstituteCallBack;
                    mHandler.sendMessage(message);
                } else {
                    onFailure(jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(e.getMessage());
            }
        }

        @Override
        public void onFailure(String value) {
            // Undoes the page step taken before the request. For example, updateData set the
            // counter to 1, so a failure leaves it at 0.
            mCurrentPage--;

            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Parses the awards reply with the same clearing, error and message rules as the institute
     * callback.
     */
    private IHttpRequestListener mAwardsCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String value) {
            try {
                if (mCurrentPage == 1) {
                    if (mCurrentIndex == 0) {
                        mInstituteInfoArrayList.clear();
                    } else if (mCurrentIndex == 1) {
                        mAwardsInfoArrayList.clear();
                    }
                }

                JSONObject jsonObject = new JSONObject(value);
                if (0 == jsonObject.getInt("error_code")) {
                    if (jsonObject.has("content")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject jsonObjectTmp = jsonArray.getJSONObject(i);
                            AwardsInfo awardsInfo = new AwardsInfo();
                            // content, name, id, awardbookcount and latesttopicid are required,
                            // because getString throws when a key is absent; organame,
                            // latesttopicyear and cover are checked with has first.
                            awardsInfo.setDescribe(jsonObjectTmp.getString("content"));
                            if (jsonObjectTmp.has("organame"))
                                awardsInfo.setInstitute(jsonObjectTmp.getString("organame"));
                            awardsInfo.setName(jsonObjectTmp.getString("name"));
                            awardsInfo.setId(jsonObjectTmp.getString("id"));
                            awardsInfo.setObject(jsonObjectTmp);
                            // awardbookcount is read as a string and then converted, so a JSON
                            // value of "7" or 7 both yield 7.
                            awardsInfo.setTotal(Integer.valueOf(jsonObjectTmp.getString("awardbookcount")));
                            if (jsonObjectTmp.has("latesttopicyear"))
                                awardsInfo.setLatestTopicYear(jsonObjectTmp.getString("latesttopicyear"));
                            awardsInfo.setLatestTopicId(jsonObjectTmp.getString("latesttopicid"));
                            // Only awards with a cover get an image path and a queued download.
                            if (jsonObjectTmp.has("cover")) {
                                String imagePath = cacheImagePath(jsonObjectTmp.getString("name"));
                                awardsInfo.setImagePath(imagePath);
                                HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(
                                        TelroFenDefines.HttpUrl_File + jsonObjectTmp.getString("cover"), imagePath,
                                        mDownLoadCallback);
                                HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
                            }
                            mAwardsInfoArrayList.add(awardsInfo);
                        }
                    }
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mAwardsCallBack;
                    mHandler.sendMessage(message);
                } else {
                    onFailure(jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(e.getMessage());
            }
        }

        @Override
        public void onFailure(String value) {
            mCurrentPage--;

            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Both kinds of slash become underscores, so the name stays one file name inside the cache
     * directory. For example, "A/B\C" becomes Const_Cache_Dir + "A_B_C.jpg". Items with the same
     * name share one file.
     */
    private static String cacheImagePath(String name) {
        String fileName = name.replace('/', '_').replace('\\', '_');
        return TelroFenDefines.Const_Cache_Dir + fileName + ".jpg";
    }

    /**
     * Success posts 4099 with this listener as obj, which the handler checks; failure posts 4100
     * with the error text; progress is ignored.
     */
    private IHttpDownLoadListener mDownLoadCallback = new IHttpDownLoadListener() {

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
     * Shows one title bar by app key: the plain text title for the foreign key and the segment bar
     * for the medic key. For other keys this method sets neither; the segment labels are reapplied
     * on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (AppDefines.APP_KEY.equals(TelroFenDefines.APP_FOREIGN)) {
            mTextTitleLayout.setVisibility(View.VISIBLE);
            mAwardsListAdapter.notifyDataSetChanged();
            updateTitle(mView, getResources().getString(R.string.home_tab_selections));
        } else if (AppDefines.APP_KEY.equals(TelroFenDefines.APP_MEDIC)) {
            mSegmentTitleLayout.setVisibility(View.VISIBLE);
        }
        mSegmentControl.setText(getResources().getString(R.string.selections_institute2),
                getResources().getString(R.string.selections_awards2));
    }

    /**
     * Copies the whole cached list into the adapter instead of appending, so each success redraws
     * from scratch; then it shows the list or the empty view by size.
     */
    private void updateInstituteListView() {
        onXListViewLoaded();
        mInstituteListAdapter.removeAll();
        for (int i = 0; i < mInstituteInfoArrayList.size(); ++i) {
            InstituteInfo instituteInfo = mInstituteInfoArrayList.get(i);
            mInstituteListAdapter.addItem(instituteInfo);
        }
        mInstituteListAdapter.notifyDataSetChanged();

        if (mInstituteInfoArrayList.size() > 0) {
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            mPullToRefreshScrollView.setVisibility(View.GONE);
        } else {
            mPullToRefreshListView.setVisibility(View.GONE);
            mPullToRefreshScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rebuild as the institute view; here the adapter is notified after the visibility
     * switch.
     */
    private void updateAwardListView() {
        onXListViewLoaded();
        mAwardsListAdapter.removeAll();
        for (int i = 0; i < mAwardsInfoArrayList.size(); ++i) {
            AwardsInfo awardsInfo = mAwardsInfoArrayList.get(i);
            mAwardsListAdapter.addItem(awardsInfo);
        }

        if (mAwardsInfoArrayList.size() > 0) {
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            mPullToRefreshScrollView.setVisibility(View.GONE);
        } else {
            mPullToRefreshListView.setVisibility(View.GONE);
            mPullToRefreshScrollView.setVisibility(View.VISIBLE);
        }
        mAwardsListAdapter.notifyDataSetChanged();
    }

    /**
     * Ends any running pull animation on both containers and stamps the current time. has-more is
     * set to true on the list each time, so a load never marks the end of the data.
     */
    private void onXListViewLoaded() {
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        mPullToRefreshListView.setHasMoreData(true);
        mPullToRefreshListView.setLastUpdatedTime(System.currentTimeMillis());
    }

    //下拉刷新和滑到底时加载
    private PullToRefreshBase.OnRefreshListener<ListView> mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        // Pull-down restarts at page 1. Pull-up advances the counter, for example from 1 to 2, and
        // a failure then brings it back to 1.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mCurrentPage = 1;
            if (mCurrentIndex == 0) {
                queryInstituteList(mCurrentPage);
            } else if (mCurrentIndex == 1) {
                queryAwardsList(mCurrentPage);
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mCurrentPage++;
            if (mCurrentIndex == 0) {
                queryInstituteList(mCurrentPage);
            } else if (mCurrentIndex == 1) {
                queryAwardsList(mCurrentPage);
            }
        }
    };

    /**
     * Listener for the no-data view: both directions reset to page 1, so pulling either way on the
     * empty or error screen retries the first load.
     */
    private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            mCurrentPage = 1;
            if (mCurrentIndex == 0) {
                queryInstituteList(mCurrentPage);
            } else if (mCurrentIndex == 1) {
                queryAwardsList(mCurrentPage);
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            mCurrentPage = 1;
            if (mCurrentIndex == 0) {
                queryInstituteList(mCurrentPage);
            } else if (mCurrentIndex == 1) {
                queryAwardsList(mCurrentPage);
            }
        }
    };


    /**
     * Public entry for switching tabs: selects the segment, attaches that tab's adapter, stops any
     * pull indicator, then fetches only if the tab's cache is empty. It must run after initView,
     * since it uses the segment control and the list view.
     */
    public void reflushSegmentControl(int currentIndex) {
        mSegmentControl.setCurrentIndex(currentIndex);

        if (currentIndex == 0) {
            mListView.setAdapter(mInstituteListAdapter);
        } else if (currentIndex == 1) {
            mListView.setAdapter(mAwardsListAdapter);
        }
        onXListViewLoaded();
        updateData();
    }
}
