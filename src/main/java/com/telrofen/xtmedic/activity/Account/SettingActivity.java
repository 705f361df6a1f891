/*
 * Settings screen that holds two switches kept in SharedPreferences ("msgSwitch", which also stops
 * or resumes JPush, and "downloadSwitch"). It also shows the size of the cache directory with a
 * clear action, opens the language and about screens, shares the app, and offers a logout button
 * that is visible only while a User is in the data store. Confirmation dialogs from CmnUi report
 * back through mHandler for logout and mCacheHandler for cache clearing, and both act only on
 * msg.what 17 and 18. Logout empties the stored user, raises several data store flags and returns
 * RESULT_OK. onResume rebuilds the views and reloads the data each time the screen comes to the
 * front.
 */
package com.telrofen.xtmedic.activity.Account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.FileOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.ui.CmnUi;
import com.mob.sharesdk.ShareDialog;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.base.AppDefines;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Set;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvAbout, mTvQuitApp, mTvMsgSwitch, mTvClearCache,
            mTvStopDownLoadSwitch;
    private RelativeLayout mRlClaerCache, mRlAbout, mRlShareApp,
            mRlLanguage;
    private String mFileSize;
    /**
     * In-memory copies of the two stored switches. Each tap flips one, swaps its drawable and
     * writes it back, so field, image and preference stay in step.
     */
    private boolean mMsgSwitch, mStopDownLoadSwitch;
    private Dialog mClearCacheDialog;
    private Dialog mDialogQuit;
    private User mUser;
    private ShareDialog mShareDialog;

    /**
     * Logs out locally. It blanks the persisted user JSON that SelectScienceActivity writes,
     * removes the in-memory user, sets the account and resource login flags to "true" and stops
     * push delivery.
     */
    private void clearData() {
        SharedPrefsUtil.putValue(SettingActivity.this, "SharedPreferences_user", "");
        
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.USER_KEY, null);
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.LOGIN_SUCCESS_ACCOUNT, "true");
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.LOGIN_SUCCESS_RESOURCE, "true");
        JPushInterface.stopPush(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);

        initView();
        initData();
    }

    private void initView() {
        updateTitle(getString(R.string.account_setting));

        mTvAbout = (TextView) findViewById(R.id.setting_tv_about);
        mTvAbout.setText(getString(R.string.account_about) + " " + getString(R.string.app_name));
        updateLeftImageView(R.drawable.ic_arrow_left);

        mTvQuitApp = (TextView) findViewById(R.id.tv_quit_app);
        mTvMsgSwitch = (TextView) findViewById(R.id.setting_tv_msg_switch);
        mTvClearCache = (TextView) findViewById(R.id.setting_tv_clear_cache);
        mRlClaerCache = (RelativeLayout) findViewById(R.id.setting_rl_clear_cache);
        mRlAbout = (RelativeLayout) findViewById(R.id.setting_rl_about);

        mRlShareApp = (RelativeLayout) findViewById(R.id.setting_rl_share_app);

        mTvStopDownLoadSwitch = (TextView) findViewById(R.id.setting_tv_stop_download_switch);
        mRlLanguage = (RelativeLayout) findViewById(R.id.setting_rl_language);

        mTvQuitApp.setOnClickListener(SettingActivity.this);
        mTvMsgSwitch.setOnClickListener(SettingActivity.this);
        mRlClaerCache.setOnClickListener(SettingActivity.this);
        mRlAbout.setOnClickListener(SettingActivity.this);
        mRlShareApp.setOnClickListener(SettingActivity.this);
        mTvStopDownLoadSwitch.setOnClickListener(SettingActivity.this);
        mRlLanguage.setOnClickListener(SettingActivity.this);
    }

    private void initData() {
        // The quit button is shown only while a user object is stored, so a logged-out user cannot
        // trigger the logout dialog.
        mUser = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
        if (mUser != null) {
            mTvQuitApp.setVisibility(View.VISIBLE);
        } else {
            mTvQuitApp.setVisibility(View.GONE);
        }
        // Both switches read as off when their keys have never been written.
        mMsgSwitch = SharedPrefsUtil.getValue(this, "msgSwitch", false);
        mStopDownLoadSwitch = SharedPrefsUtil.getValue(this, "downloadSwitch", false);

        if (mMsgSwitch) {
            mTvMsgSwitch.setBackgroundResource(R.drawable.ic_account_msg_open);
        } else {
            mTvMsgSwitch.setBackgroundResource(R.drawable.ic_account_msg_close);
        }

        if (mStopDownLoadSwitch) {
            mTvStopDownLoadSwitch.setBackgroundResource(R.drawable.ic_account_msg_open);
        } else {
            mTvStopDownLoadSwitch.setBackgroundResource(R.drawable.ic_account_msg_close);
        }

        // This default text stays when the cache directory is missing, has size 0 or less, or its
        // size cannot be measured because FileOpt throws.
        mFileSize = "0.00 k";
        File file = new File(TelroFenDefines.Const_Cache_Dir);
        if (file.exists()) {
            try {

                long fileSize = FileOpt.getFileSize(file);
                if (fileSize <= 0) {
                    mFileSize = "0.00 k";
                } else {
                    mFileSize = formetFileSize(fileSize);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mTvClearCache.setText(getResources().getString(R.string.account_clear_cache) + "(" + mFileSize + ")");

    }

    @Override
    public void onLeftImageViewClicked(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_rl_language:
                Intent intent = new Intent(this, LanguageSelectActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_rl_share_app:
                mShareDialog = ShareDialog.getInstance();
                mShareDialog.updateContext(SettingActivity.this);
                // The share text puts the app name in square brackets, then the download title and
                // the download address. The same address is also passed as the link arguments.
                mShareDialog.updateData(getString(R.string.share_myapp), "[" + getString(R.string.app_name) + "]" + getString(R.string.share_app_download_title) + AppDefines.App_Download, AppDefines.App_Download, AppDefines.App_Download, "", TelroFenDefines.Share_app_img);
                mShareDialog.show();
                break;
            case R.id.setting_rl_clear_cache:
                // The answer from this dialog is handled by mCacheHandler, not mHandler, so it
                // cannot trigger a logout.
                mClearCacheDialog = CmnUi.createNormalAskDialog(this, mCacheHandler, getResources().getString(R.string.account_clear_cache_confirm));
                mClearCacheDialog.show();
                break;
            case R.id.setting_tv_stop_download_switch:
                if (mStopDownLoadSwitch) {
                    mStopDownLoadSwitch = false;
                    mTvStopDownLoadSwitch.setBackgroundResource(R.drawable.ic_account_msg_close);
                } else {
                    mStopDownLoadSwitch = true;
                    mTvStopDownLoadSwitch.setBackgroundResource(R.drawable.ic_account_msg_open);
                }
                SharedPrefsUtil.putValue(this, "downloadSwitch", mStopDownLoadSwitch);
                break;
            case R.id.setting_rl_about:
                Intent intent1 = new Intent(this, AboutActivity.class);
                startActivity(intent1);
                break;
            case R.id.setting_tv_msg_switch:

                // Push is stopped or resumed along with the image, and the new state is saved
                // afterwards. The saved value therefore always matches the last action taken.
                if (mMsgSwitch) {
                    mMsgSwitch = false;
                    mTvMsgSwitch.setBackgroundResource(R.drawable.ic_account_msg_close);
                    JPushInterface.stopPush(this);
                } else {
                    JPushInterface.resumePush(this);
                    mMsgSwitch = true;
                    mTvMsgSwitch.setBackgroundResource(R.drawable.ic_account_msg_open);
                }
                SharedPrefsUtil.putValue(this, "msgSwitch", mMsgSwitch);
                break;
            case R.id.tv_quit_app:
                mDialogQuit = CmnUi.createNormalAskDialog(this, mHandler, getString(R.string.account_login_exit));
                mDialogQuit.show();
                break;

            default:
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // The 17 branch runs the logout. The push alias is reset first with a callback
                // that ignores its result. Then local data is cleared and the remaining flags are
                // set before RESULT_OK and finish, so the caller sees every flag already updated.
                case 17:
                    if (mDialogQuit != null && mDialogQuit.isShowing()) {
                        mDialogQuit.hide();
                    }
                    JPushInterface.setAlias(SettingActivity.this, "setting", new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {
                        }
                    });
                    clearData();
                    DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.CHANGE_LOGIN_SUBJECT_KEY, "true");
                    DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.LOGIN_SUCCESS_LITERATURE, "true");
                    DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.LOGIN_SUCCESS_BOOK, "true");
                    setResult(RESULT_OK);

                    finish();

                    break;
                // The 18 branch only hides the quit dialog and changes nothing else.
                case 18:
                    if (mDialogQuit != null && mDialogQuit.isShowing()) {
                        mDialogQuit.hide();
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A dialog still showing when the activity is destroyed would outlive its window, so it is
        // dismissed here.
        if (mDialogQuit != null && mDialogQuit.isShowing()) {
            mDialogQuit.dismiss();
        }
    }

    private Handler mCacheHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 17:
                    if (mClearCacheDialog != null && mClearCacheDialog.isShowing()) {
                        mClearCacheDialog.dismiss();
                    }
                    // Deletes the whole cache directory through FileOpt. The label is then reset
                    // to a fixed zero text instead of being measured again.
                    File file = new File(TelroFenDefines.Const_Cache_Dir);
                    if (file.exists()) {
                        FileOpt.deleteFile(file);
                    }

                    mTvClearCache.setText(getResources().getString(R.string.account_clear_cache) + "(0.00K)");

                    break;
                case 18:
                    if (mClearCacheDialog != null && mClearCacheDialog.isShowing()) {
                        mClearCacheDialog.dismiss();
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Picks the unit by binary thresholds (1024² and 1024³ bytes) and formats with two decimals.
     * For example, 1536 bytes is 1.5 and gives "1.50K", and 3145728 bytes gives "3.00M". Because
     * of "#.00", 512 bytes gives ".50K" with no leading zero. An input of 0 is replaced by "0.0K".
     */
    public static String formetFileSize(long fileS) {// 转换文件大小
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }

        if (fileS == 0) {
            fileSizeString = "0.0K";
        }
        return fileSizeString;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout is inflated again and every listener and value is reloaded, so switch states,
        // login visibility and cache size reflect the current stored data after returning from
        // another screen. On first start these run twice, once in onCreate and once here.
        setContentView(R.layout.activity_account_setting);

        initView();
        initData();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press, not only back, sets RESULT_OK before the default key handling runs.
        setResult(RESULT_OK);
        return super.onKeyDown(keyCode, event);
    }
}
