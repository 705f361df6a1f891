/*
 * Base activity for the app's screens. onCreate records the activity as mContext and fetches the
 * shared HttpManager. The title helpers find standard title-bar views in the current content, make
 * them visible and send their taps through one listener to four empty hooks that subclasses
 * override. Resume and pause report the page and the session to the analytics agent and the push
 * library. getResources forces a default configuration that keeps only the current locale.
 */
package com.telrofen.xtmedic.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gallabex.cmnobject.bll.http.HttpManager;
import com.gallabex.cmnobject.ui.base.IBaseTitle;
import com.telrofen.xtmedic.R;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity implements IBaseTitle {
    protected Context mContext;
    protected HttpManager mManager;

    /**
     * Dispatches by view id. Only views wired by the update helpers reach it, and any other id is
     * ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_imagebutton_left:
                    onLeftImageViewClicked(view);
                    break;
                case R.id.title_textview_left:
                    onLeftTextViewClicked(view);
                    break;
                case R.id.title_textview_right:
                    onRightTextViewClicked(view);
                    break;
                case R.id.title_imagebutton_right:
                    onRightImageViewClicked(view);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The content view must already contain the title bar, otherwise findViewById returns null and
     * setText throws.
     */
    protected void updateTitle(String title) {
        TextView textView = (TextView) findViewById(R.id.title_textview_title);
        textView.setText(title);
    }

    protected void updateTitle(String title, int textSize) {
        TextView textView = (TextView) findViewById(R.id.title_textview_title);
        textView.setText(title);
        // The size is in raw pixels, not scaled units.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    protected void updateLeftImageView(int resourceId) {
        ImageView imageView = (ImageView) findViewById(R.id.title_imagebutton_left);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(resourceId);
        imageView.setOnClickListener(mOnClickListener);
        // Also reveals the word label next to the image; nothing in this class hides it again.
        findViewById(R.id.title_textview_left_word).setVisibility(View.VISIBLE);
    }

    protected void updateRightImageView(int resourceId) {
        ImageView imageView = (ImageView) findViewById(R.id.title_imagebutton_right);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(resourceId);
        imageView.setOnClickListener(mOnClickListener);
        findViewById(R.id.title_textview_right_word).setVisibility(View.VISIBLE);
    }

    protected void updateLeftTextView(String text) {
        TextView textView = (TextView) findViewById(R.id.title_textview_left);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        textView.setOnClickListener(mOnClickListener);
    }

    protected void updateRightTextView(String text) {
        TextView textView = (TextView) findViewById(R.id.title_textview_right);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        textView.setOnClickListener(mOnClickListener);
    }

    /**
     * 获取左边控件
     */
    public TextView getLeftTextView() {

        // Returns null when the current layout has no left title text.
        TextView leftTextView = (TextView) findViewById(R.id.title_textview_left);

        return leftTextView;
    }

    public TextView getRightTextView() {

        TextView rightTextView = (TextView) findViewById(R.id.title_textview_right);

        return rightTextView;
    }

    /**
     * The four hooks do nothing here; subclasses override the ones whose buttons they enable.
     */
    @Override
    public void onLeftImageViewClicked(View view) {

    }

    @Override
    public void onRightImageViewClicked(View view) {

    }

    @Override
    public void onLeftTextViewClicked(View view) {

    }

    @Override
    public void onRightTextViewClicked(View view) {

    }

    /**
     * Runs on every resource lookup. setToDefaults resets font scale and the other user display
     * settings, and only the current locale is copied back. As a result, scaled text renders as if
     * the system font size were the default.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        config.setLocale(res.getConfiguration().locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 分页统计
        MobclickAgent.onPageStart(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1));
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1));
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before using mContext or mManager.
        mContext = this;
        mManager = HttpManager.getInstance(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
