/*
 * Fragment counterpart of BaseActivity. onCreate fetches the shared HttpManager through the host
 * activity. The title helpers take the fragment's root view as an argument because the fragment
 * has no window of its own. Their taps go through one listener to four overridable empty hooks.
 * Resume and pause report only page start and end to the analytics agent, not session resume and
 * pause.
 */
package com.telrofen.xtmedic.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.http.HttpManager;
import com.gallabex.cmnobject.ui.base.IBaseTitle;
import com.telrofen.xtmedic.R;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment implements IBaseTitle {

    /**
     * Set in onCreate, so it is null until super.onCreate has run.
     */
    protected HttpManager mHttpManager;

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
     * The view must be the fragment's inflated root containing the title bar. Unlike the activity
     * helpers, these never show the word labels beside the images.
     */
    protected void updateTitle(View view, String title) {
        TextView textView = (TextView) view.findViewById(R.id.title_textview_title);
        textView.setText(title);
    }

    protected void updateLeftImageView(View view, int resourceId) {
        ImageView imageView = (ImageView) view.findViewById(R.id.title_imagebutton_left);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(resourceId);
        imageView.setOnClickListener(mOnClickListener);
    }

    protected void updateRightImageView(View view, int resourceId) {
        ImageView imageView = (ImageView) view.findViewById(R.id.title_imagebutton_right);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(resourceId);
        imageView.setOnClickListener(mOnClickListener);
    }

    protected void updateLeftTextView(View view, String text) {
        TextView textView = (TextView) view.findViewById(R.id.title_textview_left);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        textView.setOnClickListener(mOnClickListener);
    }

    protected void updateRightTextView(View view, String text) {
        TextView textView = (TextView) view.findViewById(R.id.title_textview_right);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        textView.setOnClickListener(mOnClickListener);
    }

    /**
     * Empty by default; a subclass overrides the hooks for the title buttons it enables.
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

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the simple class name after the last dot, matched by onPageEnd in
        // onPause.
        MobclickAgent.onPageStart(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onCreate runs after the fragment is attached.
        mHttpManager = HttpManager.getInstance(getActivity());
    }
}
