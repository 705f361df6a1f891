/*
 * Shows an About screen with the app name and a version line, closes on the title bar's left arrow
 * and opens FeedbackActivity when the feedback row is tapped. onCreate inflates the layout,
 * initView binds views and the title bar, then initData fills in the text.
 */
package com.telrofen.xtmedic.activity.Account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.func.ExampleUtil;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.base.BaseActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTvTitle;
    private TextView mTvVersion;
    private RelativeLayout mRlFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_about);
        initView();
        // initData must run after initView because it writes to the text views that initView looks
        // up; reversing the order would dereference null fields.
        initData();
    }

    private void initView(){
        updateTitle(getString(R.string.account_about)+ " " +getString(R.string.app_name));
        updateLeftImageView(R.drawable.ic_arrow_left);

        mTvTitle = (TextView)findViewById(R.id.about_tv_title);
        mTvVersion = (TextView)findViewById(R.id.about_tv_versionName);

        mRlFeedback = (RelativeLayout)findViewById(R.id.about_rl_feedback);
        mRlFeedback.setOnClickListener(this);
    }

    private void initData(){
        String versionName = ExampleUtil.GetVersion(this);

        mTvTitle.setText( getString(R.string.app_name));
        // The version name comes first and the account_version string is appended directly, with
        // no separator added here.
        mTvVersion.setText(versionName + getString(R.string.account_version));
    }

    @Override
    public void onLeftImageViewClicked(View v){
        super.onLeftImageViewClicked(v);
        // After the base class handles the click, the screen finishes and returns to the activity
        // that started it.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.about_rl_feedback:
                Intent intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            // Within this class only the feedback row registers this listener, so other ids fall
            // through and do nothing.
            default:
        }
    }
}
