/*
 * Keeps one shared instance that holds the current context and share parameters between uses.
 * Callers set the context with updateContext and the content with updateData, then call show. show
 * lists three platforms and passes the chosen one to share. share hands the parameters to ShareSDK
 * and posts a toast on the main thread when the platform reports success or failure; a cancel
 * shows nothing.
 */
package com.mob.sharesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.telrofen.xtmedic.R;

import java.util.HashMap;

/**
 * 分享对话框；选择平台后通过ShareSDK分享，完成后提示结果
 */
public class ShareDialog {
    /**
     * The order must match the labels built in show, because the tapped index selects the platform
     * from this array.
     */
    private static final String[] PLATFORMS = {QQ.NAME, SinaWeibo.NAME, Wechat.NAME};
    private static ShareDialog sInstance = null;
    private Context mContext;
    private Platform.ShareParams mParams = new Platform.ShareParams();

    private ShareDialog() {
    }

    /**
     * Creates the instance on the first call and returns the same one after that.
     */
    public static ShareDialog getInstance() {
        if (sInstance == null) {
            sInstance = new ShareDialog();
        }
        return sInstance;
    }

    public void updateContext(Context context) {
        mContext = context;
    }

    public void updateData(String title, String text, String titleUrl, String url, String imageUrl, String imagePath) {
        // A fresh ShareParams is built on each call, so an image from an earlier share does not
        // carry over when the new data has none.
        mParams = new Platform.ShareParams();
        mParams.setTitle(title);
        mParams.setText(text);
        mParams.setTitleUrl(titleUrl);
        mParams.setUrl(url);
        if (!TextUtils.isEmpty(imageUrl)) {
            mParams.setImageUrl(imageUrl);
        }
        if (!TextUtils.isEmpty(imagePath)) {
            mParams.setImagePath(imagePath);
        }
    }

    public void show() {
        // updateContext must be called first, because mContext has no default.
        String[] items = {mContext.getString(R.string.sharesdk_qq), mContext.getString(R.string.sharesdk_sina),
                mContext.getString(R.string.sharesdk_wechat)};
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.sharesdk_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(PLATFORMS[which]);
                    }
                })
                .setNegativeButton(R.string.sharesdk_cancel, null)
                .show();
    }

    private void share(String platformName) {
        // Strings are resolved now and the application context is kept for the toasts, so the
        // callbacks do not use mContext.
        final Context context = mContext.getApplicationContext();
        final String done = mContext.getString(R.string.sharesdk_done);
        final String failed = mContext.getString(R.string.sharesdk_failed);
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                toast(context, done);
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                toast(context, failed);
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        platform.share(mParams);
    }

    private void toast(final Context context, final String text) {
        // Posting to the main looper lets the toast show on whichever thread the platform calls
        // back.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
