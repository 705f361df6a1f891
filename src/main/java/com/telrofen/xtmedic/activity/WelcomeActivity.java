/*
 * Shows the splash image and decides where a launch goes, using the stored
 * "SharedPreferences_App_First" flag. When the flag is set, or APP_KEY is not APP_MEDIC, handler
 * message 1 is posted after 2000 ms and opens HomeActivity; otherwise the try and login choices
 * are shown and stay until the user taps one. Each button path that leaves this screen saves the
 * flag as true before finishing, so later launches skip the choices. The signed-in User is read
 * from DataStoreOpt in onCreate and read again when a started activity returns RESULT_OK.
 */
package com.telrofen.xtmedic.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.ExampleUtil;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.activity.Account.InterestedSubjectActivity;
import com.telrofen.xtmedic.activity.Account.LoginActivity;
import com.telrofen.xtmedic.base.AppDefines;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;

public class WelcomeActivity extends BaseActivity {

    private LinearLayout mLlTry;
    private LinearLayout mLlLogin;
    private LinearLayout mLlSubject;
    private Button mTryBtn = null;
    private Button mLoginBtn = null;
    private Button mSubjectBtn = null;
    /**
     * Also gates message 1: mHandler opens HomeActivity only while this is true.
     */
    private boolean bFirst = false;
    private Dialog mLoaddingDialog;
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String Name = "Activity";
    private MessageReceiver mMessageReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_welcome);

        mUser = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
        initView();
        mLoaddingDialog = CmnUi.createCanelableProgressDialog(mContext);
    }

    private void initView() {
        ImageView imageView = (ImageView) findViewById(R.id.activity_app_welcome_imageview);

        imageView.setImageResource(R.drawable.app_welcome);

        mLlTry = (LinearLayout) findViewById(R.id.activity_app_welcome_ll_try);
        mLlLogin = (LinearLayout) findViewById(R.id.activity_app_welcome_ll_login);
        mLlSubject = (LinearLayout) findViewById(R.id.activity_app_welcome_ll_subject);
        mTryBtn = (Button) findViewById(R.id.activity_app_welcome_btn_try);
        mLoginBtn = (Button) findViewById(R.id.activity_app_welcome_btn_login);
        mSubjectBtn = (Button) findViewById(R.id.activity_app_welcome_btn_subject);

        mTryBtn.setOnClickListener(mOnClickListener);
        mLoginBtn.setOnClickListener(mOnClickListener);
        mSubjectBtn.setOnClickListener(mOnClickListener);

        // 读取是否已进入过的标记
        bFirst = SharedPrefsUtil.getValue(this, "SharedPreferences_App_First", false);
        if (bFirst) {
            // Returning users see the splash for 2000 ms and then go to HomeActivity without any
            // choice.
            mHandler.sendEmptyMessageDelayed(1, 2000L);
        } else {
            if(AppDefines.APP_KEY.equals(TelroFenDefines.APP_MEDIC)){
                mLlTry.setVisibility(View.VISIBLE);
                mLlLogin.setVisibility(View.VISIBLE);
            }else{
                bFirst = true;// 非医学版不显示选择，延时后直接进入主页
                mHandler.sendEmptyMessageDelayed(1, 2000L);
                mLlSubject.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Acts only on MESSAGE_RECEIVED_ACTION, and adds the extras line only when ExampleUtil.isEmpty
     * reports the extras as non-empty; it receives broadcasts only after registerMessageReceiver
     * has been called.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {//resultCode为回传的标记
            // Refreshes mUser, so after the login started for request 4, the next tap on the
            // subject button takes the signed-in branch if the store now holds a user.
            case RESULT_OK:
                mUser = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
                break;
            // Result code 2 posts message 1 at once instead of waiting; it still opens
            // HomeActivity only when bFirst is true.
            case 2:
                Message message = Message.obtain();
                message.what = 1;
                mHandler.sendMessage(message);
                break;
            default:
                break;
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mTryBtn) {
                Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                startActivity(intent);
                SharedPrefsUtil.putValue(WelcomeActivity.this, "SharedPreferences_App_First", true);
                finish();
            } else if (v == mLoginBtn) {
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                intent.putExtra("IntentParam_User1", Name);
                startActivity(intent);
                SharedPrefsUtil.putValue(WelcomeActivity.this, "SharedPreferences_App_First", true);
                finish();
            } else if (v == mSubjectBtn) {
                // With no user, the subject choice first starts LoginActivity for request 4 and
                // stays on this screen; with a user, it opens InterestedSubjectActivity, saves the
                // first-run flag and finishes.
                if (mUser == null) {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    startActivityForResult(mIntent, 4);
                } else {
                    Intent intent = new Intent(WelcomeActivity.this, InterestedSubjectActivity.class);
                    intent.putExtra("IntentParam_User1", Name);
                    intent.putExtra("type", TelroFenDefines.PAGETYPE_FROM_WELCOME);
                    startActivity(intent);
                    SharedPrefsUtil.putValue(WelcomeActivity.this, "SharedPreferences_App_First", true);
                    finish();
                }
            }
        }
    };

    /**
     * Null when no user is stored; set in onCreate and again on RESULT_OK.
     */
    private User mUser;
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    //判断海外版
                    if(AppDefines.APP_KEY.equals(TelroFenDefines.APP_FOREIGN)){
                        // On this path no choice button is tapped, so message 1 itself saves the
                        // flag and later launches read it as set.
                        SharedPrefsUtil.putValue(WelcomeActivity.this, "SharedPreferences_App_First", true);
                    }

                    if (bFirst) {
                        Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each call creates a new MessageReceiver, stores it in mMessageReceiver and registers it for
     * MESSAGE_RECEIVED_ACTION with SYSTEM_HIGH_PRIORITY.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
}
