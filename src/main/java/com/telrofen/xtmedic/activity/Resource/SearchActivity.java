/*
 * Runs the resource search screen. The user types a keyword, taps an item from their study
 * directory list, or taps a past search, and the screen opens a results screen chosen by the
 * search type passed in the launching intent. Past searches live in SharedPreferences as an
 * ordered list of ids stored under one key, and each id points to its own serialized HisInfo
 * value. Each day gets a header entry with an empty time, followed by that day's keywords, and new
 * days and keywords are inserted at the front. saveSearchRecord and removeSearchRecord rewrite
 * that list, updateHistoryData rebuilds the history adapter from it, and the adapters and ask
 * dialogs report taps back through mHandler's message codes.
 */
package com.telrofen.xtmedic.activity.Resource;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.NoDataView;
import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.LogUtil;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.func.StringUtil;
import com.gallabex.cmnobject.bll.func.Util;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.NoScrollListView;
import com.gallabex.cmnobject.ui.swipelistview.OnMenuItemClickListener;
import com.gallabex.cmnobject.ui.swipelistview.SwipeMenu;
import com.gallabex.cmnobject.ui.swipelistview.SwipeMenuCreator;
import com.gallabex.cmnobject.ui.swipelistview.SwipeMenuItem;
import com.gallabex.cmnobject.ui.swipelistview.SwipeMenuListView;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.activity.Selections.BookListActivity;
import com.telrofen.xtmedic.adapter.Resource.HistoryListAdapter;
import com.telrofen.xtmedic.adapter.Resource.StudyDicAdapter;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.MyDirectInfo;
import com.telrofen.xtmedic.vo.Account.User;
import com.telrofen.xtmedic.vo.Resource.HisInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the two clear controls; everything else arrives through mHandler
 * or the inline listeners set up in initView.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Intent extra key read in onCreate; its value picks one of the two modes below, and a missing
     * extra leaves SearchType_All.
     */
    public static final String SearchType = "SearchType";
    public static final String SearchType_All = "SearchType_All";
    /**
     * Book-only mode keeps a separate history under its own preference key and id prefix, and
     * sends searches to BookListActivity through DataStoreOpt instead of to SearchListActivity.
     */
    public static final String SearchType_BookOnly = "SearchType_BookOnly";

    private String mSearchType = SearchType_All;
    /**
     * SharedPreferences key holding the ordered list of history ids; initView switches it for
     * book-only mode so the two modes never read each other's list.
     */
    private String mSharedkey = "SharedPreferences_SearchHistory_Resource_All";
    /**
     * Prepended to every history id before it is used as a preference key. It is empty in All
     * mode, so there a keyword is stored under its own text and a day header under its date
     * string; book-only mode uses the list key plus an underscore.
     */
    private String mHisIdPrefix = "";
    private String mUserId = "";
    private User mUser = null;
    private EditText mSearchET = null;
    private LinearLayout mClearLL = null;
    private TextView mClearRecordTV = null;
    private NoScrollListView mStudyDicSLV = null;
    private StudyDicAdapter mStudyDicListAdapter = null;
    private TextView mStudyDicLabelTV = null;
    private View mStudyDicLineView = null;
    private SwipeMenuListView mHistorySLV = null;
    private HistoryListAdapter mHistoryListAdapter = null;
    private List<HisInfo> mHistoryDicArrayList = new ArrayList<HisInfo>();
    private LinearLayout mHisLabelLL = null;
    private View mHisLineView = null;
    /**
     * History entry waiting for delete confirmation; set by the swipe menu or by message 3, and
     * read by removeSearchRecord when message 17 arrives from mDeleteDialog.
     */
    private HisInfo mCurSelectedHisInfo = new HisInfo();
    private Dialog mLoadingDialog = null;
    private Dialog mDeleteDialog = null;
    private Dialog mClearAskDialog = null;
    private NoDataView noHistoryData;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resource_search);

        // Any other value is copied in as well. initView then keeps All-mode storage, but the
        // search branches match neither type, so a search is saved without opening a results
        // screen.
        String searchType = getIntent().getStringExtra(SearchType);
        if(null != searchType)
        {
            mSearchType = searchType;
        }

        // initData must run before updateStudyDicData, which reads mUser, and initView must run
        // before both update calls because they fill the adapters and views it creates.
        initData();
        initView();

        updateStudyDicData();
        updateHistoryData();
    }

    private void initData()
    {
        // The logged-in user comes from the shared in-memory store; if none is stored, mUser stays
        // null, mUserId stays empty and the study directory section stays hidden.
        mUser = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
        if(null != mUser)
        {
            mUserId = mUser.getId() + "";
        }
    }

    private void initView()
    {
        updateTitle(getResources().getString(R.string.resource_search_title));
        updateLeftImageView(R.drawable.com_title_back);
        // The no-data view starts hidden; only updateHistoryData shows it, when the history
        // adapter ends up empty.
        noHistoryData = (NoDataView)findViewById(R.id.has_nodata);
        noHistoryData.setVisibility(View.GONE);
        mSearchET = (EditText) findViewById(R.id.activity_resource_search_edittext_search_content);

        // The mode is settled here, before any history is read or saved, because it fixes the
        // preference key and id prefix used by every later call.
        if(mSearchType.equals(SearchType_All))
        {
            // nothing to do
        }
        else if(mSearchType.equals(SearchType_BookOnly))
        {
            // Book-only history gets its own list key, and its entries get a matching prefix, so a
            // keyword searched in both modes is stored as two separate entries.
            mSharedkey = "SharedPreferences_SearchHistory_Resource_BookOnly";
            mHisIdPrefix = mSharedkey + "_";

            mSearchET.setHint(R.string.resource_search_hint_bookonly);
        }

        // Only the keyboard's search action is consumed; other actions return false so the
        // EditText keeps its default handling.
        mSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // The keyboard is hidden before the toast or the next screen appears.
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive())
                    {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    String name = mSearchET.getText().toString();
                    // Whitespace-only input passes this check; saveSearchRecord then stores
                    // nothing because it trims first, but the search still starts with the
                    // untrimmed text.
                    if(TextUtils.isEmpty(name))
                    {
                        Toast.makeText(SearchActivity.this, getResources().getString(R.string.toast_input_content), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Saving before starting the next activity means onResume shows the new
                        // entry when the user comes back.
                        saveSearchRecord(name);

                        if(mSearchType.equals(SearchType_All))
                        {
                            Intent intent = new Intent(SearchActivity.this, SearchListActivity.class);
                            intent.putExtra("IntentParam_User1", name);
                            startActivity(intent);
                        }
                        else if(mSearchType.equals(SearchType_BookOnly))
                        {
                            // The keyword reaches BookListActivity as a JSON object in
                            // DataStoreOpt under a fixed id. The intent carries only that id and a
                            // marker saying this is a search, and the store entry is created
                            // before it is updated.
                            JSONObject jsonObject = new JSONObject();
                            try
                            {
                                jsonObject.put("name", name);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
                            DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", jsonObject);

                            Intent intent = new Intent(SearchActivity.this, BookListActivity.class);
                            intent.putExtra("IntentParam_User1", "Type_Search");
                            intent.putExtra("IntentParam_User2", "DataStoreId_Key");
                            startActivity(intent);
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });
                mStudyDicLabelTV = (TextView) findViewById(R.id.activity_resource_search_textview_studiydic_label);
        mStudyDicLineView = findViewById(R.id.activity_resource_search_view_studiydic_line);
        mHisLabelLL = (LinearLayout) findViewById(R.id.activity_resource_search_ll_his_label);
        mHisLineView = findViewById(R.id.activity_resource_search_view_his_line);

        // All section labels start hidden; updateStudyDicData and updateHistoryData show them only
        // when their lists have data.
        mStudyDicLabelTV.setVisibility(View.GONE);
        mStudyDicLineView.setVisibility(View.GONE);
        mHisLabelLL.setVisibility(View.GONE);
        mHisLineView.setVisibility(View.GONE);

        mClearLL = (LinearLayout) findViewById(R.id.activity_resource_search_ll_clear);
        mClearRecordTV = (TextView) findViewById(R.id.activity_resource_search_textview_clear_his);
        mStudyDicSLV = (NoScrollListView) findViewById(R.id.activity_resource_search_listview_study_dic);
        mHistorySLV = (SwipeMenuListView) findViewById(R.id.activity_resource_search_swipelistview_listview_history);
        // mHandler is a field initializer, so it already exists when onCreate runs and the
        // adapters can post their tap messages to it.
        mStudyDicListAdapter = new StudyDicAdapter(this, mHandler);
        mHistoryListAdapter = new HistoryListAdapter(this, mHandler);

        mStudyDicSLV.setAdapter(mStudyDicListAdapter);
        mHistorySLV.setAdapter(mHistoryListAdapter);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {
            // Each swipe row gets a single red delete button 50 dp wide, so the click listener
            // below only needs to handle index 0.
            @Override
            public void create(SwipeMenu menu)
            {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(R.color.red);
                // set item width
                openItem.setWidth(Util.dp2px(SearchActivity.this, 50));
                // set item title
                openItem.setTitle(R.string.account_mail_del);
                openItem.setTitleColor(getResources().getColor(R.color.white));
                openItem.setTitleSize(18);
                // This second size call replaces the 18 set above; the title ends up at the 24px
                // dimension converted to sp for this screen's density.
                openItem.setTitleSize(Util.px2sp(SearchActivity.this, getResources().getDimension(R.dimen.textsize_24px)));
                // add to menu
                menu.addMenuItem(openItem);

            }
        };
        // set creator
        mHistorySLV.setMenuCreator(creator);

        // step 2. listener item click event
        mHistorySLV.setOnMenuItemClickListener(new OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                // The row's HisInfo is only remembered here; the delete runs after mDeleteDialog
                // is confirmed, through message 17 in mHandler.
                HisInfo hisInfo = (HisInfo)mHistoryListAdapter.getItem(position);
                switch (index)
                {
                    case 0:
                    {
                        mCurSelectedHisInfo = hisInfo;
                        // mDeleteDialog is created at the end of initView, before any row can be
                        // swiped, so it is set by the time this runs.
                        mDeleteDialog.show();

                        break;
                    }
                }
                return false;
            }
        });

        mClearLL.setOnClickListener(this);
        mClearRecordTV.setOnClickListener(this);

        // The two ask dialogs post to mHandler, and the handler compares msg.obj of message 17
        // against each dialog to tell a clear-all confirmation from a single delete.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
        mDeleteDialog = CmnUi.createNormalAskDialog(this, mHandler, getResources().getString(R.string.dialog_isdel));
        mClearAskDialog = CmnUi.createNormalAskDialog(this, mHandler, this.getResources().getString(R.string.resource_clear_his));
    }

    /**
     * Refills the study directory adapter from the user's directory list in list order, and shows
     * its label and divider only when that list has at least one item. A null user or a null or
     * empty list hides them and leaves the adapter as it was.
     */
    private void updateStudyDicData()
    {
        if(null != mUser)
        {
            if(null != mUser.getUserDirectList() && mUser.getUserDirectList().size() > 0)
            {
                List<MyDirectInfo> arrayList = mUser.getUserDirectList();
                mStudyDicListAdapter.removeAll();
                for(int i = 0; i < arrayList.size(); ++i)
                {
                    mStudyDicListAdapter.addItem(arrayList.get(i));
                }
                mStudyDicListAdapter.notifyDataSetChanged();

                mStudyDicLabelTV.setVisibility(View.VISIBLE);
                mStudyDicLineView.setVisibility(View.VISIBLE);
            }
            else
            {
                mStudyDicLabelTV.setVisibility(View.GONE);
                mStudyDicLineView.setVisibility(View.GONE);
            }
        }
        else
        {
            mStudyDicLabelTV.setVisibility(View.GONE);
            mStudyDicLineView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the history rows from preferences on every call. The adapter is emptied first, then
     * each id in the stored list is looked up under its own preference key and converted to a
     * HisInfo, headers and keywords alike, in stored order. Called from onCreate, onResume,
     * removeSearchRecord and clearHis.
     */
    private void updateHistoryData()
    {
        mHistoryListAdapter.removeAll();

        // A missing list is treated as empty, which leads to the no-data view below.
        ArrayList<String> arrayList = SharedPrefsUtil.getValue(this, mSharedkey);
        if(null == arrayList)
        {
            arrayList = new ArrayList<String>();
        }
        for(int i = 0; i < arrayList.size(); ++i)
        {
            String value = SharedPrefsUtil.getValue(this, arrayList.get(i), "");
            HisInfo info = HisInfo.cvtFromSharedPrefsString(value);
            mHistoryListAdapter.addItem(info);
        }

        // The label is decided twice: the adapter-count check below runs last, so it wins and also
        // toggles the no-data view, while the divider line depends only on this id list.
        if(arrayList.size() > 0)
        {
            mHisLabelLL.setVisibility(View.VISIBLE);
            mHisLineView.setVisibility(View.VISIBLE);
        }
        else
        {
            mHisLabelLL.setVisibility(View.GONE);
            mHisLineView.setVisibility(View.GONE);
        }

        if(mHistoryListAdapter!=null){
            if(mHistoryListAdapter.getCount()==0){
                mHisLabelLL.setVisibility(View.GONE);
                noHistoryData.setVisibility(View.VISIBLE);
                noHistoryData.updateData("", null, R.drawable.ic_search_nodata,
                        getString(R.string.resource_search_nodata));

            }else{
                noHistoryData.setVisibility(View.GONE);
                mHisLabelLL.setVisibility(View.VISIBLE);
            }
        }

        mHistoryListAdapter.notifyDataSetChanged();
        // The height is recomputed from the rows after notifying, so the list grows or shrinks
        // with the number of entries.
        Util.setListViewHeightBasedOnChildren(mHistorySLV);
    }

    /**
     * Moves or adds a keyword to the top of today's group. Example within one day, starting empty:
     * searching heart gives [D, heart] where D is today's header; searching lung gives [D, lung,
     * heart]; searching heart again first removes it, finds two entries left for D (the header and
     * lung) so keeps the header, then gives [D, heart, lung].
     */
    private void saveSearchRecord(String content)
    {
        // Ids are built from the trimmed text, so a keyword with and without surrounding spaces
        // shares one entry, and input that is empty after trimming saves nothing.
        String keyValue = new String(content);
        keyValue = keyValue.trim();
        // Each entry's year field holds the full yyyy/MM/dd date, so groups are per day; the HH:mm
        // time marks an entry as a keyword, and headers get an empty time.
        String curYear = StringUtil.getTime("yyyy/MM/dd");
        String curTime = StringUtil.getTime("HH:mm");
        // 条目和日期的存储id，按搜索类型区分
        String keyId = mHisIdPrefix + keyValue;
        String yearId = mHisIdPrefix + curYear;

        if(!keyValue.isEmpty())
        {
            ArrayList<String> arrayList = SharedPrefsUtil.getValue(this, mSharedkey);
            if(null == arrayList)
            {
                arrayList = new ArrayList<String>();
            }

            // del before, then add
            if(CmnObjectFuncs.isArrayListContainsString(arrayList, keyId))
            {
                // A repeat search drops the old entry first so it is not listed twice. The count
                // below includes the day header, because a header's year equals its own date, so a
                // count of 1 means the header has no keywords left and it is removed too.
                String value = SharedPrefsUtil.getValue(this, keyId, "");
                HisInfo info = HisInfo.cvtFromSharedPrefsString(value);
                String year = info.getYear();

                // del content
                CmnObjectFuncs.removeStringFromArrayList(arrayList, keyId);
                SharedPrefsUtil.removeValue(this, keyId);

                // del year if need
                int count =0;
                String signValue = "";
                for(int i = 0; i < arrayList.size(); ++i)
                {
                    value = SharedPrefsUtil.getValue(this, arrayList.get(i), "");
                    info = HisInfo.cvtFromSharedPrefsString(value);
                    if(year.equals(info.getYear()))
                    {
                        ++count;
                        signValue = info.getId();
                    }
                }
                // del year, only one left and represent this year
                if(count == 1)
                {
                    CmnObjectFuncs.removeStringFromArrayList(arrayList, signValue);
                    SharedPrefsUtil.removeValue(this, signValue);
                }
            }

            // add before
            if(CmnObjectFuncs.isArrayListContainsString(arrayList, yearId))
            {
                // Today's header already exists, so only the keyword is inserted at index 1,
                // directly under the header at index 0. This relies on today's group being first,
                // which holds while new days are always inserted at the front.
                arrayList.add(1, keyId);
                // year exists, add content
                HisInfo info = new HisInfo();
                info.setId(keyId);
                info.setName(keyValue);
                info.setYear(curYear);
                info.setTime(curTime);
                SharedPrefsUtil.putValue(this, info.getId(), info.cvtToSharedPrefsString());
            }
            else
            {
                // The keyword is inserted first and the header second, both at index 0, so the
                // list then starts with the header followed by the keyword.
                arrayList.add(0, keyId);
                arrayList.add(0, yearId);

                // new, add content
                HisInfo info = new HisInfo();
                info.setId(keyId);
                info.setName(keyValue);
                info.setYear(curYear);
                info.setTime(curTime);
                SharedPrefsUtil.putValue(this, info.getId(), info.cvtToSharedPrefsString());

                // new, add year
                HisInfo info2 = new HisInfo();
                // A header's id and name are both the date and its time is empty;
                // removeSearchRecord and the click handler use that empty time to tell headers
                // from keywords.
                info2.setId(yearId);
                info2.setName(curYear);
                info2.setYear(curYear);
                info2.setTime("");
                SharedPrefsUtil.putValue(this, info2.getId(), info2.cvtToSharedPrefsString());
            }
            // The reordered id list is written back last; each entry's value was already written
            // under its own key above.
            SharedPrefsUtil.putValue(this, mSharedkey, arrayList);
        }
    }

    /**
     * Deletes the entry held in mCurSelectedHisInfo after the user confirms, then saves the id
     * list and redraws. A header deletes its whole day; a keyword deletes itself and, if it was
     * that day's last keyword, its header.
     */
    private void removeSearchRecord()
    {
        ArrayList<String> arrayList = SharedPrefsUtil.getValue(this, mSharedkey);
        String value;
        HisInfo info;

        if(null == arrayList)
        {
            arrayList = new ArrayList<String>();
        }
        LogUtil.logI(arrayList.size() + "");

        // If the id is no longer in the list nothing is removed, but the list is still written
        // back and the view refreshed.
        if(CmnObjectFuncs.isArrayListContainsString(arrayList, mCurSelectedHisInfo.getId()))
        {
            value = SharedPrefsUtil.getValue(this, mCurSelectedHisInfo.getId(), "");
            info = HisInfo.cvtFromSharedPrefsString(value);
            // The stored value, looked up by id, decides whether the selected entry is a day
            // header.
            if(TextUtils.isEmpty(info.getTime()))
            {
                // time is empty, del year, then del all
                LogUtil.logI(arrayList.size()+"array");
                // Walks backwards so removing an element never shifts an index still to be
                // visited. Every entry whose date matches, header included, loses both its list id
                // and its stored value; e.g. [D, lung, heart, E, kidney] with D selected becomes
                // [E, kidney].
                for(int i = (arrayList.size() - 1); i >= 0; --i)
                {
                    LogUtil.logI(i+"i");
                    value = SharedPrefsUtil.getValue(this, arrayList.get(i), "");
                    LogUtil.logI(value+i);
                    info = HisInfo.cvtFromSharedPrefsString(value);
                    if(mCurSelectedHisInfo.getYear().equals(info.getYear()))
                    {
                        LogUtil.logI(i+"i++++");
                        CmnObjectFuncs.removeStringFromArrayList(arrayList, info.getId());
                        SharedPrefsUtil.removeValue(this, info.getId());
                        arrayList.remove(info.getId());
                    }
                }
            }
            else
            {
                // del content
                CmnObjectFuncs.removeStringFromArrayList(arrayList, mCurSelectedHisInfo.getId());
                SharedPrefsUtil.removeValue(this, mCurSelectedHisInfo.getId());
                arrayList.remove(mCurSelectedHisInfo.getId());

                // del year if need
                int count =0;
                // Same rule as in saveSearchRecord: the count includes the day header, so exactly
                // 1 means only the header is left and it is deleted as well; e.g. [D, lung, E,
                // kidney] minus lung leaves one D entry, giving [E, kidney].
                String signRemoveValue = "";
                for(int i = 0; i < arrayList.size(); ++i)
                {
                    value = SharedPrefsUtil.getValue(this, arrayList.get(i), "");
                    info = HisInfo.cvtFromSharedPrefsString(value);
                    if(mCurSelectedHisInfo.getYear().equals(info.getYear()))
                    {
                        ++count;
                        signRemoveValue = info.getId();
                    }
                }
                // del year, only one left and represent this year
                if(count == 1)
                {
                    CmnObjectFuncs.removeStringFromArrayList(arrayList, signRemoveValue);
                    SharedPrefsUtil.removeValue(this, signRemoveValue);
                    arrayList.remove(signRemoveValue);
                }
            }
        }
        // Written back even when nothing matched, then updateHistoryData redraws from the saved
        // list.
        SharedPrefsUtil.putValue(this, mSharedkey, arrayList);

        updateHistoryData();
    }

    @Override
    public void onClick(View v)
    {
        // The clear control only empties the search box; the clear-history text asks first, and
        // clearing happens in clearHis once mClearAskDialog reports confirmation through message
        // 17.
        if(v == mClearLL)
        {
            mSearchET.setText("");
        }
        else if(v == mClearRecordTV)
        {
            mClearAskDialog.show();
        }
    }

    /**
     * Writing an empty id list is enough to empty the screen, because updateHistoryData only loads
     * entries whose ids are in that list.
     */
    private void clearHis(){
        ArrayList<String> arrayList=  new ArrayList<String>();
        SharedPrefsUtil.putValue(this, mSharedkey, arrayList);
        updateHistoryData();
    }

    @Override
    public void onLeftImageViewClicked(View v)
    {
        finish();
    }

    /**
     * Receives taps from both adapters and confirmations from both ask dialogs on the thread that
     * created the activity. Code 1 opens a search for a tapped row, 3 asks to delete a history
     * row, 17 carries a confirmed dialog, and 4097 and 4098 hide the loading dialog if it is
     * showing.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case 4097:
                {
                    if (null != mLoadingDialog && mLoadingDialog.isShowing())
                    {
                        mLoadingDialog.hide();
                    }
                }
                break;
                case 4098:
                {
                    if (null != mLoadingDialog && mLoadingDialog.isShowing())
                    {
                        mLoadingDialog.hide();
                    }
                }
                break;

                case 1:
                {
                    // msg.obj names the sending adapter, and the tapped item arrives as a
                    // Serializable in the message bundle under a shared key.
                    if(msg.obj == mStudyDicListAdapter)
                    {
                        Bundle data = msg.getData();
                        final MyDirectInfo studyDicInfo = (MyDirectInfo)data.getSerializable("com.tutor.objecttran.ser");
                        String language = SharedPrefsUtil.getValue(SearchActivity.this, "LANGUAGE_user", "");
                        String searchName;
                        // A saved English language setting picks the English directory name; any
                        // other or missing value uses the Chinese name.
                        if (!TextUtils.isEmpty(language) && language.equals(TelroFenDefines.LANGUAGE_ENGISH))
                        {
                            searchName =  studyDicInfo.getResdirectname_en();
                        }
                        else
                        {
                            searchName = studyDicInfo.getResdirectname_zh();
                        }
                        // Unlike typed searches, a directory tap is not saved to history.
                        if(mSearchType.equals(SearchType_All))
                        {
                            Intent intent = new Intent(SearchActivity.this, SearchListActivity.class);
                            intent.putExtra("IntentParam_User1", searchName);
                            startActivity(intent);
                        }
                        else if(mSearchType.equals(SearchType_BookOnly))
                        {
                            JSONObject jsonObject = new JSONObject();
                            try
                            {
                                jsonObject.put("name", searchName);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
                            DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", jsonObject);

                            Intent intent = new Intent(SearchActivity.this, BookListActivity.class);
                            intent.putExtra("IntentParam_User1", "Type_Search");
                            intent.putExtra("IntentParam_User2", "DataStoreId_Key");
                            startActivity(intent);
                        }
                    }
                    else if(msg.obj == mHistoryListAdapter)
                    {
                        Bundle data = msg.getData();
                        HisInfo hisInfo = (HisInfo)data.getSerializable("com.tutor.objecttran.ser");
                        // Only keyword rows have a time, so tapping a day header does nothing. A
                        // keyword tap is saved again, which moves it under today's header with the
                        // current time before the search opens.
                        if(!TextUtils.isEmpty(hisInfo.getTime()))
                        {
                            saveSearchRecord(hisInfo.getName());

                            String searchName = hisInfo.getName();
                            if(mSearchType.equals(SearchType_All))
                            {
                                Intent intent = new Intent(SearchActivity.this, SearchListActivity.class);
                                intent.putExtra("IntentParam_User1", searchName);
                                startActivity(intent);
                            }
                            else if(mSearchType.equals(SearchType_BookOnly))
                            {
                                JSONObject jsonObject = new JSONObject();
                                try
                                {
                                    jsonObject.put("name", searchName);
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                                DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
                                DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", jsonObject);

                                Intent intent = new Intent(SearchActivity.this, BookListActivity.class);
                                intent.putExtra("IntentParam_User1", "Type_Search");
                                intent.putExtra("IntentParam_User2", "DataStoreId_Key");
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;
                case 3:
                {
                    Bundle data = msg.getData();
                    // Set before the dialog shows so removeSearchRecord later deletes the row that
                    // was tapped.
                    mCurSelectedHisInfo = (HisInfo)data.getSerializable("com.tutor.objecttran.ser");

                    // show dialog
                    mDeleteDialog.show();
                }
                break;
                case 17:
                {
                    // Each dialog is hidden before its action runs, and the null and isShowing
                    // checks let the hide be skipped when it is already closed.
                    if(msg.obj == mClearAskDialog)
                    {
                        if(null != mClearAskDialog && mClearAskDialog.isShowing())
                        {
                            mClearAskDialog.hide();
                        }
                        clearHis();
                    }
                    else if(msg.obj == mDeleteDialog)
                    {
                        if(null != mDeleteDialog && mDeleteDialog.isShowing())
                        {
                            mDeleteDialog.hide();
                        }
                        removeSearchRecord();
                    }
                }
                break;
                default:
                {

                }
                break;
            }
        };
    };

    /**
     * Android calls onResume right after onCreate, so history loads twice at launch; this refresh
     * is what shows entries saved by a search once the user returns from the results screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateHistoryData();
    }
}
