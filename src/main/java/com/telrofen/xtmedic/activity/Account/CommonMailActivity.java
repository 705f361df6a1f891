/*
 * Shows the signed-in user's saved mail addresses in a swipe-menu list and lets the user add,
 * edit, move to the top or delete an entry, each through a server request. Each operation builds a
 * parameter map and queues an HttpRequestInfo on the shared HttpRequestThread. The matching
 * IHttpRequestListener parses the JSON reply and posts a Message to mHandler, whose obj tells
 * which operation finished. mHandler dismisses the loading dialog and updates mListMail, the
 * adapter and the empty view. mListMail, mMailInfo and mToastMsg are shared by the listeners and
 * the handler, so the selected entry must be in mMailInfo before a move-to-top or delete is sent.
 */
package com.telrofen.xtmedic.activity.Account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lee.pullrefresh.ui.NoDataView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.LogUtil;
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
import com.telrofen.xtmedic.adapter.Account.AccountMailAdapter;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.MailInfo;
import com.telrofen.xtmedic.vo.Account.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the add button, the row buttons and the empty view's retry control;
 * the pull-to-refresh callbacks are empty.
 */
public class CommonMailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {

    private Dialog mLoaddingDialog;
    private AccountMailAdapter mAdapter;
    private SwipeMenuListView mLvMail;
    private TextView mTvMailAdd;
    /**
     * Local copy of the server list that the adapter is refilled from after each change;
     * onMenuItemClick indexes it by row position, so it must keep the same order as the adapter's
     * items.
     */
    private List<MailInfo> mListMail = new ArrayList<>();
    /**
     * Entry the last row or menu action targeted; the handler removes or moves this same object
     * once the server confirms, so it must not change while a move-to-top or delete is pending.
     */
    private MailInfo mMailInfo;
    private NoDataView mLlNoData;
    /**
     * Written by a listener just before it posts a message and read by mHandler for the toast;
     * failures whose obj is a String do not change it.
     */
    private String mToastMsg = "";//ToastOpt弹出的提示内容
    private User mUser;//User对象


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_mail);
        // initView must run first, because initData attaches the adapter and swipe menu to
        // mLvMail, which initView looks up.
        initView();
        initData();
    }

    private void initView() {
        updateTitle(getString(R.string.account_common_mail));
        updateLeftImageView(R.drawable.ic_arrow_left);
        // Shown before requests and dismissed by mHandler on every message it handles.
        mLoaddingDialog = CmnUi.createCanelableProgressDialog(this);
        mLvMail = (SwipeMenuListView) findViewById(R.id.lv_mail);
        mLlNoData = (NoDataView) findViewById(R.id.has_nodata);
        mTvMailAdd = (TextView) findViewById(R.id.tv_mail_add);
        mTvMailAdd.setOnClickListener(this);
    }

    @Override
    public void onLeftImageViewClicked(View view) {
        super.onLeftImageViewClicked(view);
        finish();
    }

    private void initData() {
        // The activity is passed as click listener; onClick casts the clicked view's tag to
        // MailInfo for the row buttons.
        mAdapter = new AccountMailAdapter(this, mHandler, this);
        mLvMail.setAdapter(mAdapter);
        // Adds three items in a fixed order (top, edit, delete); that order gives the index values
        // 0, 1 and 2 that onMenuItemClick switches on.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "top" item
                SwipeMenuItem topMenu = new SwipeMenuItem(
                        CommonMailActivity.this);
                // set item background
                topMenu.setBackground(android.R.color.darker_gray);
                // set item width
                topMenu.setWidth(Util
                        .dp2px(CommonMailActivity.this, 60));
                // set item title
                topMenu.setTitle(R.string.account_mail_go_top);
                // set item title color
                topMenu.setTitleColor(getResources().getColor(R.color.white));
                // getDimension returns the text size in pixels; px2sp converts it before it is
                // used as the title size.
                topMenu.setTitleSize(Util
                        .px2sp(
                                CommonMailActivity.this,
                                getResources()
                                        .getDimension(R.dimen.textsize_24px)));
                // add to menu
                menu.addMenuItem(topMenu);

                // create "edit" item
                SwipeMenuItem editMenu = new SwipeMenuItem(
                        CommonMailActivity.this);
                // set item background
                editMenu.setBackground(R.color.color_66B6FF);
                // set item width
                editMenu.setWidth(Util
                        .dp2px(CommonMailActivity.this, 60));
                // set item title
                editMenu.setTitle(R.string.account_mail_edit);
                // set item title color
                editMenu.setTitleColor(getResources().getColor(R.color.white));
                editMenu.setTitleSize(Util
                        .px2sp(
                                CommonMailActivity.this, getResources()
                                        .getDimension(R.dimen.textsize_24px)));
                // add to menu
                menu.addMenuItem(editMenu);

                // create "delete" item
                SwipeMenuItem delMenu = new SwipeMenuItem(
                        CommonMailActivity.this);
                // set item background
                delMenu.setBackground(R.color.red);
                // set item width
                delMenu.setWidth(Util
                        .dp2px(CommonMailActivity.this, 60));
                delMenu.setTitle(R.string.account_mail_del);
                delMenu.setTitleColor(getResources().getColor(R.color.white));
                delMenu.setTitleSize(Util
                        .px2sp(
                                CommonMailActivity.this,
                                getResources()
                                        .getDimension(R.dimen.textsize_24px)));
                // add to menu
                menu.addMenuItem(delMenu);
            }
        };
        mLvMail.setMenuCreator(creator);
        mLvMail.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Position indexes mListMail directly, which works only while the adapter holds
                // the same items in the same order.
                mMailInfo = mListMail.get(position);
                // Index follows the order items were added in the menu creator: 0 move to top, 1
                // edit, 2 delete.
                switch (index) {
                    case 0:
                        moveTop(mMailInfo.getUsername(), mMailInfo.getEmailAddress(), mMailInfo.getType());
                        break;
                    case 1:
                        // The numeric id is turned into text for the edit request, for example id
                        // 7 becomes "7".
                        addMailDialog(mMailInfo.getUsername(), mMailInfo.getEmailAddress(), true, mMailInfo.getType(), mMailInfo.getId() + "");
                        break;
                    case 2:
                        mailDel(mMailInfo.getUsername(), mMailInfo.getEmailAddress(), mMailInfo.getType());
                        break;
                }

                return false;
            }
        });
        // Without a stored user no query is sent, so the list and empty view stay as they were
        // created.
        mUser = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
        if (mUser != null) {
            queryMyMail();
        }
    }

    /**
     * Appends parsed entries to mListMail without clearing it, so every caller clears the list
     * first; only the first call from initData starts with an empty list.
     */
    private void queryMyMail() {
        // Shown only if not already visible, so repeated calls do not stack the dialog.
        if (null != mLoaddingDialog && !mLoaddingDialog.isShowing()) {
            mLoaddingDialog.show();
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("action", "query_UserMailList");
        param.put("v", "2");
        if (mUser != null) {
            param.put("userid", mUser.getId() + "");
        }
        // Unlike the other operations, which append a path to HttpUrl_File, the query uses
        // HttpUrl_EBook and names its operation in the action parameter.
        String url = TelroFenDefines.HttpUrl_EBook;
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(url, param, mQueryMyMail);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    private boolean isAddMail(String email) {
        boolean isAddMail = false;
        for (int i = 0; i < mListMail.size(); i++) {
            MailInfo mailInfo = mListMail.get(i);
            if (mailInfo.getEmailAddress().equals(email)) {
                isAddMail = true;
                break;
            }
        }

        return isAddMail;
    }

    /**
     * A duplicate address only raises a toast and sends nothing. Unlike the other requests, this
     * one does not show the loading dialog.
     */
    private void addMail(String username, String email) {
        HashMap<String, String> param = new HashMap<String, String>();
        if (isAddMail(email)) {
            ToastOpt.CreateToast(CommonMailActivity.this, getString(R.string.account_already_add_mail));
        } else {
            param.put("email", email);
            param.put("username", username);
            if (mUser != null) {
                param.put("userid", mUser.getId() + "");
            }
            // New entries are always sent with type "2"; move-to-top, delete and edit send the
            // entry's own type instead.
            param.put("type", "2");
            String url = TelroFenDefines.HttpUrl_File + "addUserMail.do";
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(url, param, mAddMyMail);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    /**
     * The reply is applied to mMailInfo, not to these arguments, so callers set mMailInfo to the
     * same entry first.
     */
    private void moveTop(String username, String email, String type) {
        mLoaddingDialog.show();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("email", email);
        param.put("username", username);
        if (mUser != null) {
            param.put("userid", mUser.getId() + "");
        }
        param.put("type", type);
        String url = TelroFenDefines.HttpUrl_File + "setTopUserMail.do";
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(url, param, mGotoTop);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * As with moveTop, the handler removes mMailInfo from the list on success, so it must hold the
     * entry being deleted.
     */
    private void mailDel(String username, String email, String type) {
        mLoaddingDialog.show();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("email", email);
        param.put("username", username);
        if (mUser != null) {
            param.put("userid", mUser.getId() + "");
        }
        param.put("type", type);
        String url = TelroFenDefines.HttpUrl_File + "delUserMail.do";
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(url, param, mMailDel);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    @Override
    public void onClick(View v) {
        // Read before the id check; for the add button or the retry control the tag is not used.
        mMailInfo = (MailInfo) v.getTag();
        // Retry from the empty or error view: the list is cleared first because queryMyMail only
        // appends.
        if (mLlNoData.getmTvReflush() == v.getId()) {
            mListMail.clear();
            queryMyMail();
        }
        switch (v.getId()) {
            case R.id.tv_mail_add:
                LogUtil.logI("\u55f2\u4f60");
                // A new entry has no type or id yet, so placeholders are passed; addMail ignores
                // both.
                addMailDialog("", "", false, "-1", "");
                break;
            case R.id.tv_mail_goTop:
                moveTop(mMailInfo.getUsername(), mMailInfo.getEmailAddress(), mMailInfo.getType());
                break;
            case R.id.tv_mail_edit:
                addMailDialog(mMailInfo.getUsername(), mMailInfo.getEmailAddress(), true, mMailInfo.getType(), mMailInfo.getId() + "");
                break;
            case R.id.tv_mail_del:
                mailDel(mMailInfo.getUsername(), mMailInfo.getEmailAddress(), mMailInfo.getType());
                break;
        }
    }

    /**
     * Builds a fresh dialog on each call, prefilled only with non-empty values. The same dialog
     * serves add and edit; isEdit, type and id are captured for the OK handler.
     */
    private void addMailDialog(String userName, String email, final boolean isEdit, final String type, final String id) {
        final Dialog dialog = new Dialog(this, R.style.customdialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_mail_add, null);
        final EditText mEtUserName = (EditText) view.findViewById(R.id.account_dialog_ed_name);
        if (!TextUtils.isEmpty(userName)) {
            mEtUserName.setText(userName);
        }
        final EditText mEtAddress = (EditText) view.findViewById(R.id.account_dialog_ed_mailAddress);
        if (!TextUtils.isEmpty(email)) {
            mEtAddress.setText(email);
        }

        TextView mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView mTvOk = (TextView) view.findViewById(R.id.tv_ok);
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mailUserName = mEtUserName.getText().toString();
                String mailAddress = mEtAddress.getText().toString();
                // Checks in order name empty, address empty, then address format; the first
                // failure shows a toast and leaves the dialog open.
                if (TextUtils.isEmpty(mailUserName)) {
                    ToastOpt.CreateToast(CommonMailActivity.this, getString(R.string.account_username_isNull));
                } else if (TextUtils.isEmpty(mailAddress)) {
                    ToastOpt.CreateToast(CommonMailActivity.this, getString(R.string.mail_isnull));
                } else if (!StringUtil.isEmail(mailAddress)) {
                    ToastOpt.CreateToast(CommonMailActivity.this, getString(R.string.mail_isWrong));
                } else {
                    dialog.dismiss();
                    // Edits skip the duplicate check that addMail performs, so changing an address
                    // to one already in the list is sent to the server.
                    if (!isEdit) {
                        addMail(mailUserName, mailAddress);
                    } else {
                        mailEdit(mailUserName, mailAddress, type, id);
                    }
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();

        // The width is set after show, to the screen width minus 100 pixels; on a 1080-pixel-wide
        // display the dialog is 980 pixels wide.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth() - 100;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Identifies the entry by usermailid instead of userid, and adds it only when a user is
     * loaded. On success the whole list is queried again rather than patched.
     */
    private void mailEdit(String username, String email, String type, String id) {
        mLoaddingDialog.show();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("email", email);
        param.put("username", username);
        if (mUser != null) {
            param.put("usermailid", id);
        }
        param.put("type", type);
        String url = TelroFenDefines.HttpUrl_File + "editUserMail.do";
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(url, param, mMailEdit);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * Created with the no-argument constructor, so it runs on the thread that builds the activity.
     * It first closes the loading dialog for every message. 4097 marks success and 4098 failure,
     * and obj is compared by identity with the listener fields to tell operations apart.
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
                    // After an add the list is cleared and fully reloaded; queryMyMail shows the
                    // loading dialog again until that reply arrives.
                    if (msg.obj == mAddMyMail) {
                        mListMail.clear();
                        queryMyMail();
                        ToastOpt.CreateToast(CommonMailActivity.this, mToastMsg);
                    } else if (msg.obj == mQueryMyMail) {
                        // Rebuilds the adapter from mListMail; an empty result switches to the
                        // no-data view, whose text joins two strings with ";".
                        mAdapter.clear();
                        mAdapter.addItems(mListMail);
                        if (mListMail.size() == 0) {
                            mLlNoData.updateData("", null, R.drawable.ic_no_mail, getString(R.string.account_no_mail) + ";" + getString(R.string.account_click_add));
                            mLvMail.setVisibility(View.GONE);
                        } else {
                            mLlNoData.setVisibility(View.GONE);
                            mLvMail.setVisibility(View.VISIBLE);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else if (msg.obj == mGotoTop) {
                        ToastOpt.CreateToast(CommonMailActivity.this, mToastMsg);
                        // Local reorder only, with no reload: with [A, B, C] and C moved to the
                        // top, the list becomes [C, A, B].
                        mListMail.remove(mMailInfo);
                        mListMail.add(0, mMailInfo);
                        mAdapter.clear();
                        mAdapter.addItems(mListMail);
                        mAdapter.notifyDataSetChanged();
                    } else if (msg.obj == mMailDel) {
                        ToastOpt.CreateToast(CommonMailActivity.this, mToastMsg);
                        // Removes the confirmed entry locally and shows the empty view if it was
                        // the last one.
                        mListMail.remove(mMailInfo);
                        mAdapter.clear();
                        if (mListMail.size() == 0) {
                            mLlNoData.setVisibility(View.VISIBLE);
                            mLvMail.setVisibility(View.GONE);
                        } else {
                            mLlNoData.setVisibility(View.GONE);
                            mLvMail.setVisibility(View.VISIBLE);
                        }
                        mAdapter.addItems(mListMail);
                        mAdapter.notifyDataSetChanged();
                        if (mListMail.size() > 0) {
                            mLlNoData.setVisibility(View.GONE);
                        } else {
                            mLlNoData.setVisibility(View.VISIBLE);
                        }
                    } else if (msg.obj == mMailEdit) {
                        // Cleared before queryMyMail because that method appends.
                        mListMail.clear();
                        ToastOpt.CreateToast(CommonMailActivity.this, mToastMsg);
                        queryMyMail();
                    }

                    break;
                case 4098:
                    // A listener obj comes from a rejected reply and shows the toast that listener
                    // prepared. A String obj comes from onFailure, after a network or parse error;
                    // that string is not shown. The empty view switches to an error state instead,
                    // with this activity as listener, which onClick matches against getmTvReflush
                    // to retry.
                    if (msg.obj instanceof IHttpRequestListener) {
                        ToastOpt.CreateToast(CommonMailActivity.this, mToastMsg);
                        break;
                    }
                    mLlNoData.updateData(getString(R.string.net_error_reflush), CommonMailActivity.this, R.drawable.ic_server_error, getString(R.string.net_error));
                    break;
            }
        }
    };

    /**
     * Runs when the list query returns. It reads the "content" string as a JSON array and turns
     * each object into a MailInfo, setting only the fields present, then appends it to mListMail
     * before notifying mHandler.
     */
    private IHttpRequestListener mQueryMyMail = new IHttpRequestListener() {
        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                // The value is ignored, but getInt throws JSONException when the key is missing,
                // which sends the reply to onFailure.
                jsonObject.getInt("error_code");
                String data = jsonObject.getString("content");
                JSONArray array = new JSONArray(data);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject arrayObject = array.optJSONObject(i);
                        MailInfo mailInfo = new MailInfo();
                        if (arrayObject.has("id")) {
                            mailInfo.setId(arrayObject.getInt("id"));
                        }
                        if (arrayObject.has("createtime")) {
                            mailInfo.setCreatetime(arrayObject.getString("createtime"));
                        }
                        if (arrayObject.has("email")) {
                            mailInfo.setEmailAddress(arrayObject.getString("email"));
                        }
                        if (arrayObject.has("type")) {
                            mailInfo.setType(arrayObject.getString("type"));
                        }
                        if (arrayObject.has("userid")) {
                            mailInfo.setUserid(arrayObject.getString("userid"));
                        }
                        if (arrayObject.has("username")) {
                            mailInfo.setUsername(arrayObject.getString("username"));
                        }
                        mListMail.add(mailInfo);
                    }
                }

                Message message = new Message();
                message.what = 4097;
                message.obj = mQueryMyMail;
                mHandler.sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse errors take the same path as network failures and end as a 4098 message
                // with a String obj.
                onFailure(getString(R.string.data_parse_error));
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
     * Code 0 posts a success message and 166 a failure with a prepared toast; any other code posts
     * nothing. mToastMsg is set before sendMessage so the handler reads the new text.
     */
    private IHttpRequestListener mAddMyMail = new IHttpRequestListener() {
        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    Message message = new Message();
                    message.what = 4097;
                    mToastMsg = getString(R.string.account_add_mail_success);
                    message.obj = mAddMyMail;
                    mHandler.sendMessage(message);
                } else if (code == 166) {
                    Message message = new Message();
                    message.what = 4098;
                    mToastMsg = getString(R.string.account_add_mail_fail); //错误信息，提示失败.
                    message.obj = mAddMyMail;
                    mHandler.sendMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(getString(R.string.data_parse_error));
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
     * Same reply handling as mAddMyMail, with move-to-top toast texts; on success the handler
     * moves mMailInfo to the front of the list.
     */
    private IHttpRequestListener mGotoTop = new IHttpRequestListener() {
        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    Message message = new Message();
                    message.what = 4097;
                    mToastMsg = getString(R.string.account_top_mail_success);
                    message.obj = mGotoTop;
                    mHandler.sendMessage(message);
                } else if (code == 166) {
                    Message message = new Message();
                    message.what = 4098;
                    mToastMsg = getString(R.string.account_top_mail_fail); //错误信息，提示失败.
                    message.obj = mAddMyMail;
                    mHandler.sendMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(getString(R.string.data_parse_error));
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
     * Same reply handling, with delete toast texts; on success the handler removes mMailInfo from
     * the list.
     */
    private IHttpRequestListener mMailDel = new IHttpRequestListener() {
        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    Message message = new Message();
                    message.what = 4097;
                    mToastMsg = getString(R.string.account_del_mail_success);
                    message.obj = mMailDel;
                    mHandler.sendMessage(message);
                } else if (code == 166) {
                    Message message = new Message();
                    message.what = 4098;
                    mToastMsg = getString(R.string.account_del_mail_fail); //错误信息，提示失败.
                    message.obj = mMailDel;
                    mHandler.sendMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(getString(R.string.data_parse_error));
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
     * Same pattern, except that failure is signalled by code -1 instead of 166; other codes post
     * nothing.
     */
    private IHttpRequestListener mMailEdit = new IHttpRequestListener() {
        @Override
        public void onSuccess(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    Message message = new Message();
                    message.what = 4097;
                    mToastMsg = getString(R.string.account_edit_mail_success);
                    message.obj = mMailEdit;
                    mHandler.sendMessage(message);
                } else if (code == -1) {
                    Message message = new Message();
                    message.what = 4098;
                    mToastMsg = getString(R.string.account_edit_mail_fail); //错误信息，提示失败.
                    message.obj = mMailEdit;
                    mHandler.sendMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(getString(R.string.data_parse_error));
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
     * Both pull-to-refresh callbacks do nothing; after the first load, the list reloads only
     * through the retry control or after an add or edit.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
}
