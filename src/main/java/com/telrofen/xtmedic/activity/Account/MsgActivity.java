/*
 * Shows the signed-in user's push messages in a swipe list, deletes one when its swipe button is
 * pressed, and opens a book or awards detail screen when one is tapped. Three IHttpRequestListener
 * fields handle the list, delete and mark-read replies. Each posts to mHandler with what 4097 on
 * success or 4098 on failure, setting obj to the listener itself so handleMessage can tell the
 * replies apart. After a delete or read reply the list is cleared and fetched again. A read is
 * sent only when the detail screen comes back with RESULT_OK.
 */
package com.telrofen.xtmedic.activity.Account;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.NoDataView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.StringUtil;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.func.Util;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.swipelistview.OnMenuItemClickListener;
import com.gallabex.cmnobject.ui.swipelistview.SwipeMenu;
import com.gallabex.cmnobject.ui.swipelistview.SwipeMenuCreator;
import com.gallabex.cmnobject.ui.swipelistview.SwipeMenuItem;
import com.gallabex.cmnobject.ui.swipelistview.SwipeMenuListView;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.activity.Selections.AwardsDetailActivity;
import com.telrofen.xtmedic.activity.Selections.BookDetailActivity;
import com.telrofen.xtmedic.adapter.Account.AccountMsgAdapter;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.MsgInfo;
import com.telrofen.xtmedic.vo.Account.User;
import com.telrofen.xtmedic.vo.Selections.AwardsInfo;
import com.telrofen.xtmedic.vo.Selections.BookInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {

    private SwipeMenuListView mLvMsg;
    private AccountMsgAdapter mAdapter;
    private Dialog mLoaddingDialog;
    private NoDataView mLlNoData;
    private User mUser;
    /**
     * Shared by the list listener, which appends parsed rows, and the handler, which passes the
     * whole list to the adapter and clears it before refetching. Swipe-menu positions and tap
     * positions index into this list.
     */
    private List<MsgInfo> msgInfoList = new ArrayList<MsgInfo>();

    /**
     * The message tapped last, kept so onActivityResult can mark it read when the detail screen
     * returns.
     */
    private MsgInfo info;

    private List<ApplicationInfo> mAppList;
    private int index;
    private boolean isRead = false;

    /**
     * Request code for both detail screens; onActivityResult reacts only to this code.
     */
    private final int readMsgCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_msg);

        mAppList = getPackageManager().getInstalledApplications(0);

        initView();
        initData();
    }

    private void initView() {
        updateTitle(getString(R.string.account_msg));

        updateLeftImageView(R.drawable.ic_arrow_left);

        mLvMsg = (SwipeMenuListView) findViewById(R.id.msg_lv_swipe);
        // The adapter receives this activity and mHandler. The handler's case 1 expects obj to be
        // a row position into msgInfoList.
        mAdapter = new AccountMsgAdapter(MsgActivity.this, MsgActivity.this, mHandler);
        mLvMsg.setAdapter(mAdapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create delete item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(R.color.red);
                // set item width
                deleteItem.setWidth(Util.dp2px(MsgActivity.this, 50));
                // set item title
                deleteItem.setTitle(R.string.account_mail_del);
                // set item title color
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                // set item title fontsize
                deleteItem.setTitleSize(18);

                // This size, converted from the dimension resource to sp, is the one left in
                // effect on the item.
                deleteItem.setTitleSize(Util.px2sp(MsgActivity.this, getResources().getDimension(R.dimen.textsize_24px)));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mLvMsg.setMenuCreator(creator);
        mLlNoData = (NoDataView) findViewById(R.id.has_nodata);
        // Opening this screen resets the HAS_MSG flag in the shared DataStore to "false".
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.HAS_MSG, "false");
        mLoaddingDialog = CmnUi.createCanelableProgressDialog(this);

        mLvMsg.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // position indexes msgInfoList, so that list must match the rows the adapter
                // shows. The menu index is 0 for the only item, the delete button built by the
                // creator above.
                MsgInfo item = msgInfoList.get(position);
                switch (index) {
                case 0:
                    delMsg(item);
                    break;
                }
                return false;
            }
        });

        mLvMsg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }

    /**
     * Builds the short label shown for a message time, expecting a date part, a space and a time
     * part. A message from today shows its time part cut to five characters, so 09:30:15 becomes
     * 09:30. One from yesterday shows 昨天 ("yesterday"). Anything older shows its date part with
     * each dash replaced by a slash.
     */
    private String setTime(String time) {
        Date date = StringUtil.getStrData(time);
        Calendar todayTime = Calendar.getInstance();
        Calendar todayStart = (Calendar) todayTime.clone();
        // todayStart is today's date at hour and minute zero. The day-before calendar below uses
        // day minus one, which Calendar rolls back into the previous month on the first day.
        todayStart.set(todayTime.get(todayTime.YEAR), todayTime.get(todayTime.MONTH), todayTime.get(todayTime.DATE), 0, 0);
        Calendar theDayBeforeTodayStart = (Calendar) todayTime.clone();
        theDayBeforeTodayStart.set(todayTime.get(todayTime.YEAR), todayTime.get(todayTime.MONTH), todayTime.get(todayTime.DATE) - 1, 0, 0);
        // From here todayTime holds the message's time, not the current time.
        todayTime.setTime(date);
        if (todayTime.after(todayStart)) {
            return time.split(" ")[1].substring(0, 5);
        } else if (todayTime.before(todayStart) && todayTime.after(theDayBeforeTodayStart)) {
            return "昨天";
        } else {
            return time.split(" ")[0].replaceAll("-", "/");
        }
    }

    private void initData() {
        mUser = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
        // With no stored user no request is sent, so the list stays empty.
        if (mUser != null) {
            queryListMsg();
        }
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity.
     * Whatever thread calls the listeners, the UI updates run in handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is dismissed on every message, tap messages included.
            if (mLoaddingDialog != null && mLoaddingDialog.isShowing()) {
                mLoaddingDialog.dismiss();
            }
            switch (msg.what) {
            case 4097:
                // Reference comparison with the listener fields tells which request succeeded.
                if (msg.obj == mMyMsgList) {
                    mAdapter.addItems(msgInfoList);
                    mAdapter.notifyDataSetChanged();
                    if (msgInfoList.size() > 0) {
                        mLlNoData.setVisibility(View.GONE);
                        mLvMsg.setVisibility(View.VISIBLE);
                    } else {
                        mLlNoData.setVisibility(View.VISIBLE);
                        mLlNoData.updateData("", null, R.drawable.ic_no_msg, getString(R.string.account_current_no_msg));
                        mLvMsg.setVisibility(View.GONE);
                    }
                } else if (msg.obj == mDelMsg) {
                    ToastOpt.CreateToast(MsgActivity.this, getString(R.string.account_msg_del_success));
                    // The list is cleared and the empty list is shown before refetching, so the
                    // next reply is not appended to the old rows.
                    msgInfoList.clear();
                    mAdapter.addItems(msgInfoList);
                    mAdapter.notifyDataSetChanged();

                    // 查询是否还有新消息
                    queryListMsg();
                } else if (msg.obj == mReadMsg) {
                    msgInfoList.clear();
                    queryListMsg();
                }
                break;
            case 4098:
                // On any failure the no-data view switches to a retry state, and the listener's
                // text is shown as a toast.
                mLlNoData.updateData(getString(R.string.net_error_reflush), MsgActivity.this, R.drawable.ic_server_error, getString(R.string.net_error));
                ToastOpt.CreateToast(MsgActivity.this, msg.obj.toString());
                break;
            case 1:
                // obj carries the tapped row position.
                index = (Integer) msg.obj;
                info = msgInfoList.get(index);
                // Type "1" opens the book detail; any other type, including a missing one, falls
                // to the awards detail.
                if (info.getType().equals("1")) {
                    Intent intent = new Intent(MsgActivity.this, BookDetailActivity.class);
                    // The detail screen receives only the key name in the extra. The BookInfo or
                    // AwardsInfo object travels through the shared DataStore under that key.
                    DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
                    BookInfo bookInfo = new BookInfo();
                    bookInfo.setId(info.getContentId());
                    bookInfo.setName(info.getContent());
                    DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", bookInfo);
                    intent.putExtra("IntentParam_User1", "DataStoreId_Key");
                    startActivityForResult(intent, readMsgCode);
                } else {
                    Intent intent = new Intent(MsgActivity.this, AwardsDetailActivity.class);
                    DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
                    AwardsInfo awardsInfo = new AwardsInfo();
                    awardsInfo.setId(info.getContentId());
                    awardsInfo.setName(info.getContent());
                    DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", awardsInfo);
                    intent.putExtra("IntentParam_User1", "DataStoreId_Key");
                    startActivityForResult(intent, readMsgCode);
                }

                break;
            }
        }
    };

    private IHttpRequestListener mMyMsgList = new IHttpRequestListener() {
        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                // A nonzero error_code is reported with the parse-error text, not a server
                // message.
                if (jsonObject.getInt("error_code") != 0) {
                    onFailure(getString(R.string.data_parse_error));
                    return;
                }
                // getString coerces a nested array to its JSON text, so "content" works either as
                // an array or as a string holding one.
                String data = jsonObject.getString("content");

                JSONArray array = new JSONArray(data);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject arrayObject = array.optJSONObject(i);
                        MsgInfo info = new MsgInfo();

                        // Each field is copied only when the key is present; an absent key leaves
                        // the MsgInfo default.
                        if (arrayObject.has("content")) {
                            info.setContent(arrayObject.getString("content"));
                        }
                        if (arrayObject.has("contentid")) {
                            info.setContentId(arrayObject.getString("contentid"));
                        }
                        if (arrayObject.has("createtime")) {
                            // The time is stored already formatted by setTime, so the adapter
                            // receives the label rather than the raw timestamp.
                            info.setTime(setTime(arrayObject.getString("createtime")));
                        }
                        if (arrayObject.has("status")) {
                            info.setStatus(arrayObject.getString("status"));
                        }
                        if (arrayObject.has("id")) {
                            info.setId(arrayObject.getString("id"));
                        }
                        if (arrayObject.has("type")) {
                            info.setType(arrayObject.getString("type"));
                        }
                        if (arrayObject.has("userid")) {
                            info.setUserid(arrayObject.getString("userid"));
                        }
                        msgInfoList.add(info);
                    }

                }

                // Posted only after every row is appended, so the handler sees the complete list.
                Message message = new Message();
                message.what = 4097;
                message.obj = mMyMsgList;
                mHandler.sendMessage(message);

            } catch (JSONException e) {
                // Any JSONException, including a missing error_code, becomes a 4098 message with
                // the parse-error text.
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

    private void queryListMsg() {
        // Shown only if not already visible. The handler dismisses it on the next message.
        if (mLoaddingDialog != null && !mLoaddingDialog.isShowing()) {
            mLoaddingDialog.show();
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("action", "get_msg_list");
        param.put("v", "2");
        // Needs mUser to be set; initData checks this before the first query.
        param.put("user_id", mUser.getId() + "");
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, mMyMsgList);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    @Override
    public void onLeftImageViewClicked(View view) {
        super.onLeftImageViewClicked(view);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The delete button carries its MsgInfo as the view tag.
        MsgInfo info = (MsgInfo) v.getTag();
        switch (v.getId()) {
        case R.id.tv_msg_del:
            mLoaddingDialog.show();
            delMsg(info);
            break;
        }

        // The no-data view's refresh control is matched by id, and a click on it reruns the list
        // query.
        if (mLlNoData.getmTvReflush() == v.getId()) {
            queryListMsg();
        }
    }

    private IHttpRequestListener mDelMsg = new IHttpRequestListener() {
        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                int errorCode = jsonObject.getInt("error_code");
                // Only error_code 0 counts as a successful delete; any other code is reported with
                // the delete-fail text.
                if (errorCode == 0) {
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mDelMsg;
                    mHandler.sendMessage(message);
                } else {
                    onFailure(getString(R.string.account_msg_del_fail));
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

    private IHttpRequestListener mReadMsg = new IHttpRequestListener() {
        @Override
        public void onSuccess(String value) {

            try {
                JSONObject jsonObject = new JSONObject(value);
                int errorCode = jsonObject.getInt("error_code");
                if (errorCode == 0) {
                    Message message = new Message();
                    message.what = 4097;
                    message.obj = mReadMsg;
                    mHandler.sendMessage(message);
                } else {
                    // A failed read is reported with the same delete-fail text.
                    onFailure(getString(R.string.account_msg_del_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(getString(R.string.data_parse_error));
            }
            isRead = false;
        }

        @Override
        public void onFailure(String value) {
            Message message = new Message();
            message.what = 4098;
            message.obj = value;
            mHandler.sendMessage(message);
            isRead = false;
        }
    };

    /**
     * delMsg and readMsg send the same set_push_info request built from the MsgInfo fields, with
     * status sent as src_type. They differ only in type: "1" here and "2" in readMsg. Nothing is
     * sent when no user is stored.
     */
    private void delMsg(MsgInfo info) {
        if (mUser != null) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("action", "set_push_info");
            param.put("v", "2");
            param.put("user_id", info.getUserid() + "");
            param.put("content_id", info.getContentId());
            param.put("content", info.getContent());
            param.put("src_type", info.getStatus());
            param.put("type", "1");
            param.put("id", info.getId());
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, mDelMsg);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    private void readMsg(MsgInfo info) {
        if (mUser != null) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("action", "set_push_info");
            param.put("v", "2");
            param.put("user_id", info.getUserid() + "");
            param.put("content_id", info.getContentId());
            param.put("content", info.getContent());
            param.put("src_type", info.getStatus());
            param.put("type", "2");
            param.put("id", info.getId());
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, mReadMsg);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from a screen started with readMsgCode marks a message read, and
        // that message is the one saved by the last tap.
        if (requestCode == readMsgCode && resultCode == RESULT_OK) {
            readMsg(info);
        }
    }

}
