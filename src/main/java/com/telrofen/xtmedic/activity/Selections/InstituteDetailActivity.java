/*
 * Shows the detail screen for one institute. The institute object is looked up in DataStoreOpt
 * under a key passed in the intent, and an HTTP request then fetches its description and award
 * list. The request listener parses the JSON into AwardsInfo items and posts message 4097 to
 * mHandler. The handler refills the adapter, hides the loading dialog and shows the description.
 * Finished cover downloads post 4099 to redraw the list, and messages 30467/30468 open a book
 * detail or book list screen. Each passes its data through a fixed DataStoreOpt key.
 */
package com.telrofen.xtmedic.activity.Selections;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.NoScrollListView;
import com.gallabex.cmnobject.vo.ImageHListItem;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.adapter.Selections.AwardsDetailListAdapter;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Selections.AwardsInfo;
import com.telrofen.xtmedic.vo.Selections.BookInfo;
import com.telrofen.xtmedic.vo.Selections.InstituteInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstituteDetailActivity extends BaseActivity{

    private NoScrollListView mAwardsListView = null;
    private LinearLayout mDescribeLayout = null;
    private AwardsDetailListAdapter mAwardsDetailListAdapter = null;
    private TextView mDescribeTextView = null;
    private TextView mMoreTextView = null;
    private InstituteInfo mInstituteInfo = null;
    /**
     * Filled only by mAwardsListCallBack, which appends to it; the 4097 handler case copies the
     * whole list into the adapter after clearing the adapter's own items.
     */
    private ArrayList<AwardsInfo> mAwardsInfoArrayList = new ArrayList<AwardsInfo>();
    private Dialog mLoadingDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selections_institute_detail);
        // Order matters: updateData reads mInstituteInfo, set by initData, and shows
        // mLoadingDialog, created by initView.
        initData();

        // init custom view
        initView();

        // update view by data
        updateData();
    }

    private void initData() {
        // The extra carries a DataStoreOpt key rather than the institute itself, and the stored
        // object is cast, so it must be an InstituteInfo.
        String dataStoreId = getIntent().getStringExtra("IntentParam_User1");
        mInstituteInfo = (InstituteInfo)DataStoreOpt.getInstance().getDataStore(dataStoreId);
    }

    private void initView() {
        getResources().getDimensionPixelSize(R.dimen.textsize_22px);
        updateTitle(getString(R.string.selection_institute_title));
        updateLeftImageView(R.drawable.com_title_back);

        // The adapter is given mHandler; the 30467 and 30468 cases below expect messages carrying
        // a serialized item under the bundle key com.tutor.objecttran.ser.
        mAwardsDetailListAdapter = new AwardsDetailListAdapter(this, mHandler);
        mAwardsListView = (NoScrollListView)findViewById(R.id.activity_selections_institute_detail_listview);
        mAwardsListView.setAdapter(mAwardsDetailListAdapter);

        mDescribeLayout = (LinearLayout)findViewById(R.id.activity_selections_institute_detail_layout_describe);
        mDescribeTextView = (TextView)findViewById(R.id.activity_selections_institute_detail_textview_describe);
        mMoreTextView = (TextView)findViewById(R.id.activity_selections_institute_detail_textview_more);
        mMoreTextView.setOnClickListener(mOnClickListener);

        ScrollView scrollView = (ScrollView)findViewById(R.id.activity_selections_institute_detail_scrollview);
        scrollView.smoothScrollTo(0, 20);

        // create progress dialog
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);

    }

    private void updateData() {
        getAwardsList();
    }

    private void updateView() {
        // Runs after the request listener has stored the server's detail text in mInstituteInfo;
        // with empty text the layout's visibility is left unchanged.
        if(!mInstituteInfo.getDescribe().isEmpty()) {
            mDescribeTextView.setText(mInstituteInfo.getDescribe());
            mDescribeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends one request with the action name, a fixed userId of 24, the institute id as orgaid and
     * v set to 2; the reply arrives through mAwardsListCallBack.
     */
    private void getAwardsList() {
        mLoadingDialog.show();
        HashMap<String,Object> param = new HashMap<String,Object>();
        param.put("action", "get_institution_list");
        param.put("userId", 24);
        param.put("orgaid", mInstituteInfo.getId());
        param.put("v", 2);
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, mAwardsListCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * Each reply from the request and download listeners arrives here as a message, and the list's
     * item messages do as well; the what codes choose the case.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 4097:
                {
                    // Accepts only messages whose obj is this screen's request listener, which is
                    // what onSuccess sets.
                    if(msg.obj == mAwardsListCallBack) {
                        mAwardsDetailListAdapter.removeAll();
                        mAwardsDetailListAdapter.addItemArrayList(mAwardsInfoArrayList);
                        mAwardsDetailListAdapter.notifyDataSetChanged();
                        mLoadingDialog.hide();
                        // Called last so the description set during parsing is shown together with
                        // the filled list.
                        updateView();
                    }
                }
                break;

                case 4098:
                {
                    // The text in msg.obj is not used; the toast always shows the generic network
                    // error string.
                    ToastOpt.CreateToast(InstituteDetailActivity.this, getResources().getString(R.string.http_network_error));
                    mLoadingDialog.hide();
                }
                break;
                case 4099:
                {
                    // Posted after a cover image has been saved, so the list is redrawn and can
                    // show the new file.
                    if(msg.obj == mDownLoadCallback) {
                        mAwardsDetailListAdapter.notifyDataSetChanged();
                    }
                }
                break;
                case 30467:
                {
                    Bundle bundle = msg.getData();
                    // Expects a serialized ImageHListItem, one of the book items built in
                    // onSuccess.
                    ImageHListItem imageHListItem = (ImageHListItem) bundle.getSerializable("com.tutor.objecttran.ser");

                    // Only the book id is set; the detail screen gets nothing else from here.
                    BookInfo bookInfo = new BookInfo();
                    bookInfo.setId(imageHListItem.getId());

                    // The key is fixed, so each tap replaces whatever was stored under it before.
                    String dataStoreId = "DataStoreId_Key";
                    DataStoreOpt.getInstance().createDataStore(dataStoreId, "Object");
                    DataStoreOpt.getInstance().updateDataStore(dataStoreId, bookInfo);

                    Intent intent = new Intent(InstituteDetailActivity.this, BookDetailActivity.class);
                    // Uses the same IntentParam_User1 key convention that initData reads on this
                    // screen.
                    intent.putExtra("IntentParam_User1", dataStoreId);
                    startActivity(intent);
                }
                break;
                case 30468:
                {
                    Bundle bundle = msg.getData();
                    AwardsInfo awardsInfo = (AwardsInfo) bundle.getSerializable("com.tutor.objecttran.ser");
                    // The JSON holds the award's latest topic id and its name; if a put fails, the
                    // trace is printed and the screen still opens with whatever was stored.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id",awardsInfo.getLatestTopicId());
                        obj.put("awards_name",awardsInfo.getName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String dataStoreId = "DataStoreId_Key";
                    DataStoreOpt.getInstance().createDataStore(dataStoreId, "Object");
                    DataStoreOpt.getInstance().updateDataStore(dataStoreId, obj);

                    Intent intent = new Intent(InstituteDetailActivity.this, BookListActivity.class);
                    // The list screen receives the award type in User1 and the data store key in
                    // User2.
                    intent.putExtra("IntentParam_User1", BookListActivity.Type_Awards);
                    intent.putExtra("IntentParam_User2", dataStoreId);
                    startActivity(intent);
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles on the label text: "more" expands the description to 100 lines and switches
            // the label to "less"; "less" collapses it to 6 lines. Any other text does nothing.
            if(view == mMoreTextView) {
                if (mMoreTextView.getText().toString().equals(getResources().getString(R.string.selections_more))) {
                    mMoreTextView.setText(R.string.selections_less);
                    mDescribeTextView.setMaxLines(100);
                } else if (mMoreTextView.getText().toString().equals(getResources().getString(R.string.selections_less))) {
                    mMoreTextView.setText(R.string.selections_more);
                    mDescribeTextView.setMaxLines(6);
                }
            }
        }
    };

    private IHttpRequestListener mAwardsListCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String value) {
            try
            {
                JSONObject jsonObject = new JSONObject(value);
                // An error_code of 0 means success; any other value passes the server's msg to
                // onFailure, which is an empty string if the field is absent.
                int customCode = jsonObject.getInt("error_code");
                if(customCode ==0 ) {
                    // When content is missing, 4097 is still posted, so the dialog closes and the
                    // list is shown empty.
                    if(jsonObject.has("content")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        // Only the first element of content is read; an empty array throws
                        // JSONException and ends in onFailure.
                        JSONObject tmpObj = jsonArray.getJSONObject(0);
                        mInstituteInfo.setDescribe(tmpObj.getString("detail"));
                        JSONArray infoJsonArray = tmpObj.getJSONArray("awardList");
                        for(int i=0;i<infoJsonArray.length();i++) {
                            JSONObject jsonObjectTmp = infoJsonArray.getJSONObject(i);
                            AwardsInfo awardsInfo = new AwardsInfo();
                            awardsInfo.setId(jsonObjectTmp.getString("id"));
                            awardsInfo.setName(jsonObjectTmp.getString("name"));
                            awardsInfo.setLatestTopicYear(jsonObjectTmp.getString("latesttopicyear"));
                            awardsInfo.setLatestTopicId(jsonObjectTmp.getString("latesttopicid"));
                            if(jsonObjectTmp.has("cover")) {
                                // The cover path is the cache dir plus the cleaned award name plus
                                // .jpg; for example, "A/B" gives "A_B.jpg". Awards with the same
                                // name share one file.
                                String dstFileName = TelroFenDefines.Const_Cache_Dir + toFileName(jsonObjectTmp.getString("name")) + ".jpg";
                                awardsInfo.setImagePath(dstFileName);

                                // Queued for download; success posts 4099 and failure posts 4100.
                                HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(TelroFenDefines.HttpUrl_File + jsonObjectTmp.getString("cover"), dstFileName, mDownLoadCallback);
                                HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
                            }
                            // get book list
                            ArrayList<ImageHListItem> imageTextHttpListItemArrayList = new ArrayList<ImageHListItem>();
                            JSONArray jsonBookArray = jsonObjectTmp.getJSONArray("latestBooks");
                            for(int j=0;j<jsonBookArray.length();j++)
                            {
                                JSONObject jsonObjectTmp2 = jsonBookArray.getJSONObject(j);
                                // Newlines become spaces, then the title is cut to its first 100
                                // characters; for example, a 130-character title keeps characters
                                // 0 to 99, and a 40-character title is kept whole.
                                String title = jsonObjectTmp2.getString("booktitle").replace("\n", " ");
                                title = title.substring(0, title.length() > 100?100:title.length());

                                ImageHListItem imageTextHttpListItem = new ImageHListItem();
                                imageTextHttpListItem.setId(jsonObjectTmp2.getString("id"));
                                imageTextHttpListItem.setName(title);
                                imageTextHttpListItem.setDescribe(jsonObjectTmp2.getString("author"));
                                // A URL and cache path are set only when img_url is present and
                                // non-empty; the path is built from the shortened title, not the
                                // book id.
                                if (jsonObjectTmp2.has("img_url") && !jsonObjectTmp2.getString("img_url").isEmpty()) {
                                    imageTextHttpListItem.setImageUrl(TelroFenDefines.HttpUrl_File + jsonObjectTmp2.getString("img_url"));
                                    String dstFileName = TelroFenDefines.Const_Cache_Dir + toFileName(title) +".jpg";
                                    imageTextHttpListItem.setImagePath(dstFileName);
                                }
                                // The raw book JSON stays attached to the item.
                                imageTextHttpListItem.setObject(jsonObjectTmp2);
                                imageTextHttpListItemArrayList.add(imageTextHttpListItem);
                            }

                            awardsInfo.setObject(imageTextHttpListItemArrayList);
                            mAwardsInfoArrayList.add(awardsInfo);
                        }
                    }
                    // Posted only after every award has parsed. A JSONException midway skips it,
                    // but awards already appended stay in mAwardsInfoArrayList.
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mAwardsListCallBack;
                    mHandler.sendMessage(message);
                } else {
                    onFailure(jsonObject.optString("msg"));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // Any parse error is reported with the generic network error string.
                onFailure(getResources().getString(R.string.http_network_error));
            }
        }

        @Override
        public void onFailure(String value) {
            Message message = new Message();
            message.what = 4098;
            // The handler's 4098 case ignores this text.
            message.obj = value;
            mHandler.sendMessage(message);
        }
    };

    private IHttpDownLoadListener mDownLoadCallback = new IHttpDownLoadListener() {
        @Override
        public void onSuccess(String url, String filePath) {
            Message message = new Message();
            message.what = 4099;
            message.obj = mDownLoadCallback;
            mHandler.sendMessage(message);
        }

        @Override
        public void onFailure(String url, String value) {
            Message message = new Message();
            // No handler case matches 4100, so a failed cover download has no visible effect.
            message.what = 4100;
            message.obj = value;
            mHandler.sendMessage(message);
        }

        @Override
        public void onProgress(String url, int progress, int current, int total) {

        }
    };

    /**
     * Replaces both kinds of slash with underscores so the name cannot add path segments; for
     * example, "a/b\c" becomes "a_b_c". Other characters are kept.
     */
    private static String toFileName(String name) {
        return name.replace('/', '_').replace('\\', '_');
    }

    @Override
    public void onLeftImageViewClicked(View view) {
        finish();
    }

    /**
     * These lifecycle overrides only call the superclass; the screen does no work of its own in
     * them.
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
}
