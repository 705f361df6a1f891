/*
 * Shows the detail screen for one award topic. initData takes an AwardsInfo object and the
 * logged-in User from the shared DataStoreOpt, using the key passed in the intent. updateData then
 * queues HTTP requests for the topic details, its list of year entries and, when a user is
 * present, the follow state. Each IHttpRequestListener parses its JSON reply into shared fields
 * (mAwardsInfo, mYearArrayList, mBookListItemArrayList, bCollected) and posts a Message to
 * mHandler, which updates the views. A year-list reply chains a book request for the first year
 * entry, so that list shows up last. onCreate must run initData, initView and updateData in that
 * order, because the later steps read the AwardsInfo and the dialog set up by the earlier ones.
 */
package com.telrofen.xtmedic.activity.Selections;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.adapter.SimpleListAdapter;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.ImageHListView;
import com.gallabex.cmnobject.ui.NoScrollListView;
import com.gallabex.cmnobject.ui.OnImageHListViewClick;
import com.gallabex.cmnobject.vo.ImageHListItem;
import com.gallabex.cmnobject.vo.SimpleListItem;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Util.UtilMedic;
import com.telrofen.xtmedic.base.AppDefines;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;
import com.telrofen.xtmedic.vo.Selections.AwardsInfo;
import com.telrofen.xtmedic.vo.Selections.BookInfo;
import com.telrofen.xtmedic.vo.Selections.InstituteInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AwardsDetailActivity extends BaseActivity {

    private TextView mTvAwardsTitle;
    private User mUser;
    private boolean mIsFromFollow = false;

    private ImageHListView mBookListView = null;

    private NoScrollListView mYearListView = null;
    private SimpleListAdapter mYearListAdapter = null;

    /**
     * Follow state of the topic. The query, collect and uncollect results set it, and
     * onRightImageViewClicked reads it to pick between the collect and uncollect requests.
     */
    private boolean bCollected = false;

    private ImageView mAwardsImageView = null;
    private TextView mDescribeTextView = null;
    private TextView mInstituteTextView = null;
    private TextView mLastYearTextView = null;
    private TextView mBookMoreTextView = null;
    private TextView mDescribeMoreTextView = null;
    private TextView mTotalTextView = null;
    private LinearLayout mInstituteLayout = null;
    private LinearLayout mDescribeLayout = null;
    private LinearLayout mLastYearLayout = null;
    private LinearLayout mPassedTimesLayout = null;
    /**
     * Comes from the caller through DataStoreOpt and must be non-null before initView.
     * mAwardsCallBack later overwrites its fields with the server's data.
     */
    private AwardsInfo mAwardsInfo = null;
    /**
     * Filled only by mYearListCallBack, which appends. Element 0 is shown in the last-year row and
     * its books are loaded; the remaining elements go to mYearListAdapter.
     */
    private ArrayList<SimpleListItem> mYearArrayList = new ArrayList<SimpleListItem>();
    /**
     * Book entries for the first year entry. The book-list result hands the whole list to
     * mBookListView in one call.
     */
    private ArrayList<ImageHListItem> mBookListItemArrayList = new ArrayList<ImageHListItem>();

    /**
     * Created in initView and shown by getYearList. It is hidden when the book list arrives, when
     * the year list comes back empty, or on any 4098 failure message.
     */
    private Dialog mLoadingDialog = null;

    /**
     * A Handler built with no Looper argument binds to the thread that constructs it, here the
     * main thread of the activity, so every view change in the callbacks is routed through
     * handleMessage. Cases are chosen by msg.what, and within a case by comparing msg.obj by
     * identity against the listener fields.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            SimpleListItem listItem;
            DataStoreOpt dataStore;
            switch(msg.what) {
                // Reached when msg.obj is the year adapter, which was given mHandler in initView.
                // The tapped row's SimpleListItem comes from the message bundle, and its year JSON
                // is stored under the fixed key "DataStoreId_Key" before BookListActivity is
                // started.
                case 1:
                    if(msg.obj == mYearListAdapter) {
                        listItem = (SimpleListItem)msg.getData().getSerializable("com.tutor.objecttran.ser");
                        dataStore = DataStoreOpt.getInstance();
                        dataStore.createDataStore("DataStoreId_Key", "Object");
                        dataStore.updateDataStore("DataStoreId_Key", listItem.getObject());

                        intent = new Intent(AwardsDetailActivity.this, BookListActivity.class);
                        intent.putExtra("IntentParam_User1", BookListActivity.Type_Year);
                        intent.putExtra("IntentParam_User2", "DataStoreId_Key");
                        startActivity(intent);
                    }
                    break;
                // Every request listener's onSuccess posts 4097 with itself as obj, so the
                // identity checks below tell which reply has just been parsed.
                case 4097:
                    if(msg.obj == mAwardsCallBack) {
                        updateView();
                    } else if(msg.obj == mYearListCallBack) {
                        ArrayList<SimpleListItem> newYearArrayList = new ArrayList<SimpleListItem>();
                        if(mYearArrayList.size() > 0) {
                            mLastYearTextView.setText(mYearArrayList.get(0).getDisplayName());
                            getBookList(mYearArrayList.get(0).getId());

                            newYearArrayList = (ArrayList<SimpleListItem>)mYearArrayList.clone();
                            newYearArrayList.remove(0);

                            mYearListAdapter.removeAll();
                            mYearListAdapter.addItemArrayList(newYearArrayList);
                            mYearListAdapter.notifyDataSetChanged();
                            mPassedTimesLayout.setVisibility(View.VISIBLE);
                        } else {
                            mLoadingDialog.hide();
                        }
                    } else if(msg.obj == mBookListCallBack) {
                        mLoadingDialog.hide();
                        mBookListView.updateView(mBookListItemArrayList);
                        mLastYearLayout.setVisibility(View.VISIBLE);
                    } else if (msg.obj == mTopicQueryCallBack) {
                        if (bCollected) {
                            updateRightImageView(R.drawable.selections_awards_collect_selected);
                        } else {
                            updateRightImageView(R.drawable.selections_awards_collect_unselected);
                        }
                    } else if (msg.obj == mTopicCollectCallBack) {
                        bCollected = true;
                        updateRightImageView(R.drawable.selections_awards_collect_selected);
                        String message = getResources().getString(R.string.account_follows_success);
                        Toast.makeText(AwardsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else if (msg.obj == mTopicUnCollectCallBack) {
                        bCollected = false;
                        updateRightImageView(R.drawable.selections_awards_collect_unselected);
                        String message = getResources().getString(R.string.account_unfollows_success);
                        Toast.makeText(AwardsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 4098 comes from every onFailure. The toast shows a fixed network-error string
                // rather than the message carried in msg.obj.
                case 4098:
                    String msgStr = getResources().getString(R.string.http_network_error);
                    ToastOpt.CreateToast(AwardsDetailActivity.this, msgStr);
                    mLoadingDialog.hide();
                    break;
                // 4099 is posted when any queued download finishes, whether the award cover or a
                // book cover, since all share mDownLoadCallback. Each one re-runs updateView so
                // the cover is decoded once its cache file exists. 4100 (download failure) has no
                // case and reaches only super.handleMessage.
                case 4099:
                    if(msg.obj == mDownLoadCallback) {
                        updateView();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * One listener serves the three clickable text views, which it tells apart by identity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {

            if (view == mDescribeMoreTextView) {
                // Describe More
                Intent intent = new Intent(AwardsDetailActivity.this, AwardsDescribeActivity.class);
                String id = DataStoreOpt.getInstance().createDataStore("Object");
                DataStoreOpt.getInstance().updateDataStore(id, mAwardsInfo);
                intent.putExtra("IntentParam_User1", id);
                startActivity(intent);
            } else if(view == mBookMoreTextView) {
                // Assumes at least one year entry has arrived, because get(0) on an empty list
                // throws IndexOutOfBoundsException. It opens the same year entry that the
                // last-year row shows.
                SimpleListItem listItem = mYearArrayList.get(0);
                DataStoreOpt dataStore = DataStoreOpt.getInstance();
                dataStore.createDataStore("DataStoreId_Key", "Object");
                dataStore.updateDataStore("DataStoreId_Key", listItem.getObject());

                Intent intent = new Intent(AwardsDetailActivity.this, BookListActivity.class);
                intent.putExtra("IntentParam_User1", BookListActivity.Type_Year);
                intent.putExtra("IntentParam_User2", "DataStoreId_Key");
                startActivity(intent);
            } else if(view == mInstituteTextView) {
                // Only when the app key matches the medic constant. The institute id and name are
                // read from the topic JSON that mAwardsCallBack stored with setObject.
                if (AppDefines.APP_KEY.equals(TelroFenDefines.APP_MEDIC)) {
                    JSONObject jsonObject = (JSONObject)mAwardsInfo.getObject();
                    InstituteInfo instituteInfo = new InstituteInfo();
                    try {
                        instituteInfo.setId(jsonObject.getString("orgaid"));
                        instituteInfo.setName(jsonObject.getString("organame"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    DataStoreOpt dataStore = DataStoreOpt.getInstance();
                    dataStore.createDataStore("DataStoreId_Key", "Object");
                    dataStore.updateDataStore("DataStoreId_Key", instituteInfo);

                    Intent intent = new Intent(AwardsDetailActivity.this, InstituteDetailActivity.class);
                    intent.putExtra("IntentParam_User1", "DataStoreId_Key");
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Parses the topic detail reply. Every element of the "content" array writes into the same
     * mAwardsInfo, so the last element's values win. 4097 is posted even when "content" is absent.
     */
    private IHttpRequestListener mAwardsCallBack = new IHttpRequestListener() {
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                // A non-zero error_code goes to onFailure with optString("msg"), which yields an
                // empty string when "msg" is missing.
                if (jsonObject.getInt("error_code") == 0) {
                    if(jsonObject.has("content")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        for(int index = 0 ; index < jsonArray.length() ; index++) {
                            JSONObject jsonObjectTmp = jsonArray.getJSONObject(index);

                            String describe = jsonObjectTmp.getString("content");
                            mAwardsInfo.setDescribe(describe);

                            if(jsonObjectTmp.has("organame")) {
                                String institute = jsonObjectTmp.getString("organame");
                                mAwardsInfo.setInstitute(institute);
                            }

                            String name = jsonObjectTmp.getString("name");
                            mAwardsInfo.setName(name);

                            String id = jsonObjectTmp.getString("id");
                            mAwardsInfo.setId(id);
                            mAwardsInfo.setObject(jsonObjectTmp);

                            // awardbookcount arrives as a string and is parsed with
                            // Integer.valueOf.
                            String total = jsonObjectTmp.getString("awardbookcount");
                            mAwardsInfo.setTotal(Integer.valueOf(total));

                            if (jsonObjectTmp.has("cover")) {
                                // The image path is set before the download finishes; updateView
                                // checks whether the file exists before decoding it. Example: name
                                // "Art/Design" gives Const_Cache_Dir + "Art_Design.jpg".
                                String path = TelroFenDefines.Const_Cache_Dir + toCacheFileName(jsonObjectTmp.getString("name")) + ".jpg";
                                mAwardsInfo.setImagePath(path);
                                HttpDownLoadInfo downLoadInfo = new HttpDownLoadInfo(TelroFenDefines.HttpUrl_File + jsonObjectTmp.getString("cover"), path, mDownLoadCallback);
                                HttpDownLoadThread.getInstance().appendQueue(downLoadInfo);
                            }
                        }
                    }

                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mAwardsCallBack;
                    mHandler.sendMessage(msg);
                } else {
                    onFailure(jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(e.getMessage());
            }
        }
        public void onFailure(String value) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = value;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Collects year entries. Array elements without "pub_year" are skipped. The id becomes the
     * topicid of the later book search, and pub_year becomes the display text.
     */
    private IHttpRequestListener mYearListCallBack = new IHttpRequestListener() {
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.getInt("error_code") == 0) {
                    if(jsonObject.has("content")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        for(int index = 0 ; index < jsonArray.length() ; index++) {
                            JSONObject jsonObjectTmp = jsonArray.getJSONObject(index);
                            if (jsonObjectTmp.has("pub_year")) {
                                SimpleListItem listItem = new SimpleListItem();
                                listItem.setId(jsonObjectTmp.getString("id"));
                                listItem.setDisplayName(jsonObjectTmp.getString("pub_year"));
                                listItem.setObject(jsonObjectTmp);

                                mYearArrayList.add(listItem);
                            }
                        }
                    }

                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mYearListCallBack;
                    mHandler.sendMessage(msg);
                } else {
                    onFailure(jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(e.getMessage());
            }
        }
        public void onFailure(String value) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = value;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Builds the book entries for the first year entry. The keys booktitle, id, author, viewnum,
     * amazion_rate and amazon_rate_count are read with getters that throw. If one is missing,
     * earlier entries stay in mBookListItemArrayList, but onFailure replaces the 4097 message, so
     * the view is not refreshed.
     */
    private IHttpRequestListener mBookListCallBack = new IHttpRequestListener() {
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.getInt("error_code") == 0) {
                    if(jsonObject.has("content")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        for(int index = 0 ; index < jsonArray.length() ; index++) {
                            JSONObject jsonObjectTmp = jsonArray.getJSONObject(index);

                            // Newlines become spaces and the title is cut to 100 characters.
                            // Example: a 130-character title keeps its first 100, and a
                            // 40-character title is kept whole.
                            String name = jsonObjectTmp.getString("booktitle").replace("\n"," ");
                            name = name.substring(0, name.length() > 100 ? 100 : name.length());

                            BookInfo bookInfo = new BookInfo();
                            bookInfo.setId(jsonObjectTmp.getString("id"));
                            bookInfo.setName(name);
                            bookInfo.setAuthor(jsonObjectTmp.getString("author"));
                            if (jsonObjectTmp.has("publisher")) {
                                bookInfo.setPublisher(jsonObjectTmp.getString("publisher"));
                            }

                            // Only the exact string "1" counts as true; any other value, or a
                            // missing key, leaves the flag at its default.
                            if (jsonObjectTmp.has("is_new")) {
                                String isNew = jsonObjectTmp.getString("is_new");
                                bookInfo.setNew(isNew.equals("1"));
                            }

                            if (jsonObjectTmp.has("is_hot")) {
                                String isHot = jsonObjectTmp.getString("is_hot");
                                bookInfo.setHot(isHot.equals("1"));
                            }

                            if (jsonObjectTmp.has("copy_year")) {
                                bookInfo.setYear(jsonObjectTmp.getString("copy_year"));
                            }

                            bookInfo.setReadNum(jsonObjectTmp.getInt("viewnum"));
                            bookInfo.setScore(jsonObjectTmp.getDouble("amazion_rate"));
                            bookInfo.setCount(jsonObjectTmp.getInt("amazon_rate_count"));
                            bookInfo.setObject(jsonObjectTmp);

                            // The cover is queued only for a non-empty img_url. Its cache file
                            // name comes from the truncated title.
                            if(jsonObjectTmp.has("img_url") && !jsonObjectTmp.getString("img_url").isEmpty()) {
                                String path = TelroFenDefines.Const_Cache_Dir + toCacheFileName(name) + ".jpg";
                                bookInfo.setImagePath(path);
                                HttpDownLoadInfo downLoadInfo = new HttpDownLoadInfo(TelroFenDefines.HttpUrl_File + jsonObjectTmp.getString("img_url"), path, mDownLoadCallback);
                                HttpDownLoadThread.getInstance().appendQueue(downLoadInfo);
                            }

                            ImageHListItem imageTextHttpListItem = new ImageHListItem();
                            imageTextHttpListItem.setId(bookInfo.getId());
                            imageTextHttpListItem.setName(bookInfo.getName());
                            imageTextHttpListItem.setDescribe(bookInfo.getAuthor());
                            imageTextHttpListItem.setObject(bookInfo);
                            // Same condition as above, so a list item carries a URL and path only
                            // when a download was queued for it.
                            if(jsonObjectTmp.has("img_url") && !jsonObjectTmp.getString("img_url").isEmpty()) {
                                imageTextHttpListItem.setImageUrl(TelroFenDefines.HttpUrl_File + jsonObjectTmp.getString("img_url"));
                                imageTextHttpListItem.setImagePath(bookInfo.getImagePath());
                            }

                            mBookListItemArrayList.add(imageTextHttpListItem);
                        }
                    }

                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mBookListCallBack;
                    mHandler.sendMessage(msg);
                } else {
                    onFailure(jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(e.getMessage());
            }
        }
        public void onFailure(String value) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = value;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Reads the follow flag from "content". 0 clears bCollected, 1 sets it, and any other number
     * leaves it unchanged, though the icon is still refreshed.
     */
    private IHttpRequestListener mTopicQueryCallBack = new IHttpRequestListener() {
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.getInt("error_code") == 0) {
                    if (jsonObject.has("content")) {
                        int isFollow = jsonObject.getInt("content");
                        if (isFollow == 0) {
                            bCollected = false;
                        } else if (isFollow == 1) {
                            bCollected = true;
                        }
                    }

                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mTopicQueryCallBack;
                    mHandler.sendMessage(msg);
                } else {
                    onFailure(jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(e.getMessage());
            }
        }

        public void onFailure(String value) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = value;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Only error_code is checked. bCollected and the icon change in handleMessage, on the main
     * thread.
     */
    private IHttpRequestListener mTopicCollectCallBack = new IHttpRequestListener() {
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.getInt("error_code") == 0) {
                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mTopicCollectCallBack;
                    mHandler.sendMessage(msg);
                } else {
                    onFailure(jsonObject.optString("msg"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(e.getMessage());
            }
        }

        public void onFailure(String value) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = value;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Mirror of the collect listener; on success the handler clears bCollected.
     */
    private IHttpRequestListener mTopicUnCollectCallBack = new IHttpRequestListener() {
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.getInt("error_code") == 0) {
                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = mTopicUnCollectCallBack;
                    mHandler.sendMessage(msg);
                } else {
                    onFailure(jsonObject.optString("msg"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(e.getMessage());
            }
        }

        public void onFailure(String value) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = value;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Progress is ignored. Success posts 4099 with this listener as obj, and failure posts 4100
     * with the error text.
     */
    private IHttpDownLoadListener mDownLoadCallback = new IHttpDownLoadListener() {
        public void onProgress(String uri, int progress, int current, int total) {

        }
        public void onSuccess(String uri, String value) {
            Message msg = new Message();
            msg.what = 4099;
            msg.obj = mDownLoadCallback;
            mHandler.sendMessage(msg);
        }
        public void onFailure(String uri, String value) {
            Message msg = new Message();
            msg.what = 4100;
            msg.obj = value;
            mHandler.sendMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, which reads mAwardsInfo.getName(). initView must run
        // before updateData, which shows the dialog that initView creates.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selections_awards_detail);

        initData();
        initView();
        updateData();
    }

    private void initData() {
        // Stays null when the intent lacks IntentParam_User1, and that null is then used as the
        // lookup key.
        String listParam = null;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("IntentParam_User1")) {
                listParam = intent.getStringExtra("IntentParam_User1");
            }

            if (intent.hasExtra("pageType")) {
                mIsFromFollow = intent.getBooleanExtra("pageType", false);
            }

        }

        DataStoreOpt dataStore = DataStoreOpt.getInstance();
        // Null when no user is logged in. updateData then skips the follow query, and the collect
        // actions fall back to the login screen.
        mUser = (User) dataStore.getDataStore(TelroFenDefines.USER_KEY);
        mAwardsInfo = (AwardsInfo)dataStore.getDataStore(listParam);
    }

    private void initView() {
        // The title bar shows a fixed string, and the award name goes in its own text view. The
        // right icon starts as unselected until the follow query answers.
        mTvAwardsTitle = (TextView)findViewById(R.id.tv_awards_title);
        int txtSize = getResources().getDimensionPixelSize(R.dimen.textsize_22px);
        updateTitle(getString(R.string.selection_institute_title));
        mTvAwardsTitle.setText(mAwardsInfo.getName());
        updateLeftImageView(R.drawable.com_title_back);
        updateRightImageView(R.drawable.selections_awards_collect_unselected);
        ((TextView) findViewById(R.id.title_textview_right_word)).setText(R.string.title_follow);

        mInstituteLayout = (LinearLayout)findViewById(R.id.activity_selections_awards_detail_layout_institute);
        mDescribeLayout = (LinearLayout)findViewById(R.id.activity_selections_awards_detail_layout_describe);
        mLastYearLayout = (LinearLayout)findViewById(R.id.activity_selections_awards_detail_layout_lastyear);
        mPassedTimesLayout = (LinearLayout)findViewById(R.id.activity_selections_awards_detail_layout_passedtimes);

        mAwardsImageView = (ImageView)findViewById(R.id.activity_selections_awards_detail_imageview);
        mDescribeTextView = (TextView)findViewById(R.id.activity_selections_awards_detail_textview_describe);
        mInstituteTextView = (TextView)findViewById(R.id.activity_selections_awards_detail_textview_institute);
        mLastYearTextView = (TextView)findViewById(R.id.activity_selections_awards_detail_textview_lastyear);
        mBookMoreTextView = (TextView)findViewById(R.id.activity_selections_awards_detail_textview_more);
        mDescribeMoreTextView = (TextView)findViewById(R.id.activity_selections_awards_detail_textview_describe_more);
        mTotalTextView = (TextView)findViewById(R.id.activity_selections_awards_detail_textview_total);

        mBookMoreTextView.setOnClickListener(mOnClickListener);
        mInstituteTextView.setOnClickListener(mOnClickListener);
        mDescribeMoreTextView.setOnClickListener(mOnClickListener);

        mBookListView = (ImageHListView)findViewById(R.id.activity_selections_awards_detail_imagehlistview);
        mBookListView.setType(ImageHListView.Type_ImageWithName, R.drawable.app_default);
        // Tapping a book passes only its id, in a new BookInfo under the fixed data-store key.
        mBookListView.setOnImageHListViewClick(new OnImageHListViewClick() {
            public void clicked(ImageHListItem listItem) {
                BookInfo bookInfo = new BookInfo();
                bookInfo.setId(listItem.getId());

                DataStoreOpt dataStore = DataStoreOpt.getInstance();
                dataStore.createDataStore("DataStoreId_Key", "Object");
                dataStore.updateDataStore("DataStoreId_Key", bookInfo);

                Intent intent = new Intent(AwardsDetailActivity.this, BookDetailActivity.class);
                intent.putExtra("IntentParam_User1", "DataStoreId_Key");
                startActivity(intent);
            }
        });

        mYearListView = (NoScrollListView)findViewById(R.id.activity_selections_awards_detail_listview);
        // The adapter receives mHandler; this is how year-row taps arrive as case 1 in
        // handleMessage.
        mYearListAdapter = new SimpleListAdapter(this, mHandler, "More");
        int normalTextSize = (int) getResources().getDimension(R.dimen.textsize_24px);
        int normalTextColor = getResources().getColor(R.color.color_black);
        mYearListAdapter.updateTextStyle(normalTextSize, normalTextColor);
        mYearListView.setAdapter(mYearListAdapter);

        ScrollView scrollView = (ScrollView)findViewById(R.id.activity_selections_awards_detail_scrollview);
        // Scrolls the content 20 pixels down from the top.
        scrollView.smoothScrollTo(0, 20);

        // Must exist before updateData runs, since getYearList calls show() on it right away.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(AwardsDetailActivity.this);
    }

    /**
     * Replaces '/', '\' and NUL with '_' so a title can serve as one file name under the cache
     * directory. Example: "A/B\C" becomes "A_B_C".
     */
    private static String toCacheFileName(String name) {
        return name.replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    /**
     * The three requests are queued independently. The book request is not sent here; it follows
     * from the year-list result.
     */
    private void updateData() {
        getAwardDetail();
        getYearList();

        if (mUser != null) {
            getTopicCollected();
        }
    }

    /**
     * Runs after the topic detail arrives and after each finished download. It relies on
     * mAwardsInfo having non-null image path and institute strings, because new File(null) and
     * null.isEmpty() would throw. The institute row is shown only for a non-empty name.
     */
    private void updateView() {
        File imageFile = new File(mAwardsInfo.getImagePath());
        if(imageFile.exists()) {
            mAwardsImageView.setImageBitmap(BitmapFactory.decodeFile(mAwardsInfo.getImagePath()));
        }

        if(!mAwardsInfo.getInstitute().isEmpty()) {
            mInstituteLayout.setVisibility(View.VISIBLE);
            mInstituteTextView.setText(mAwardsInfo.getInstitute());
        }

        mDescribeTextView.setText(mAwardsInfo.getDescribe());

        // Example: a total of 12 shows as "12 " followed by the book unit string.
        mTotalTextView.setText(String.valueOf(mAwardsInfo.getTotal()) + " " + getResources().getString(R.string.selections_book_unit));

        mDescribeLayout.setVisibility(View.VISIBLE);
    }

    //获取大赛信息
    private void getAwardDetail() {
        // Fetches the topic by id; "v" is sent as 2 on every request in this class.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("action", "get_querySelected_Topic");
        map.put("topicid", mAwardsInfo.getId());
        map.put("v", 2);

        HttpRequestInfo requestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, map, mAwardsCallBack);
        HttpRequestThread.getInstance().appendQueue(requestInfo);
    }

    //获取大赛年份列表
    private void getYearList() {
        // The dialog shown here stays up through the chained book request.
        mLoadingDialog.show();

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("action", "get_subbook_list");
        map.put("parentid", mAwardsInfo.getId());
        map.put("v", 2);

        HttpRequestInfo requestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, map, mYearListCallBack);
        HttpRequestThread.getInstance().appendQueue(requestInfo);
    }

    //获取年份所包含图书列表
    private void getBookList(String year) {
        // Receives a year entry's id, not its display text (see case 4097), and asks for the first
        // page of 10 books.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("action", "result_search");
        map.put("topicid", year);
        map.put("page", 1);
        map.put("p_num", 10);
        map.put("v", 2);

        HttpRequestInfo requestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, map, mBookListCallBack);
        HttpRequestThread.getInstance().appendQueue(requestInfo);
    }

    //查询大赛是否已经被收藏
    private void getTopicCollected() {
        // Callers check that mUser is non-null before calling, because its id is read directly
        // here.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("action", "set_checkTopic_Interest");
        map.put("user_id", mUser.getId());
        map.put("topic_id", mAwardsInfo.getId());
        map.put("v", 2);

        HttpRequestInfo requestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, map, mTopicQueryCallBack);
        HttpRequestThread.getInstance().appendQueue(requestInfo);
    }

    //收藏大赛
    private void doCollectTopic() {
        // Without a user, the login screen is opened and the request is still queued, only without
        // user_id.
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("action", "set_user_like");
        if(mUser != null) {
            map.put("user_id", mUser.getId());
        } else {
            UtilMedic.goToLogin(AwardsDetailActivity.this);
        }
        map.put("id", mAwardsInfo.getId());
        map.put("v", 2);
        map.put("type", 1);  //type：1收藏

        HttpRequestInfo requestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, map, mTopicCollectCallBack);
        HttpRequestThread.getInstance().appendQueue(requestInfo);
    }

    //取消收藏大赛
    private void doUnCollectTopic() {
        // Same flow as doCollectTopic, but with the removal action and a "topic_id" key instead of
        // "id".
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("action", "set_removeInterest");
        if(mUser != null) {
            map.put("user_id", mUser.getId());
        } else {
            UtilMedic.goToLogin(AwardsDetailActivity.this);
        }
        map.put("topic_id", mAwardsInfo.getId());
        map.put("v", 2);

        HttpRequestInfo requestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, map, mTopicUnCollectCallBack);
        HttpRequestThread.getInstance().appendQueue(requestInfo);
    }

    @Override
    public void onLeftImageViewClicked(View v) {
        // RESULT_OK is set before finishing, so the caller always sees OK from the back icon.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key, not only back. The result is set before super handles the key, so it
        // is in place if the key closes the screen.
        setResult(RESULT_OK);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRightImageViewClicked(View v) {
        // The request is picked from the current state. The icon changes only after the server
        // confirms, in handleMessage.
        if(bCollected) {
            doUnCollectTopic();
        } else {
            doCollectTopic();
        }
    }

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
        // The user is re-read on every resume, so a login made on another screen updates the
        // follow icon. On first start this runs after onCreate, so a logged-in user triggers the
        // follow query twice.
        super.onResume();
        DataStoreOpt dataStore = DataStoreOpt.getInstance();
        mUser = (User) dataStore.getDataStore(TelroFenDefines.USER_KEY);
        if (mUser != null) {
            getTopicCollected();
        }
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
