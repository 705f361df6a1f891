/*
 * Shows one PubMed record's title and author with a four-stage audit trail: submit, user, pubmed
 * and ok. onCreate reads a permission code and a data-store id from the launching Intent, then
 * looks up the record in DataStoreOpt. It inflates the views and paints each stage's icon, label
 * color and connecting line from that code. The back button in the title bar closes the page.
 */
package com.telrofen.xtmedic.activity.Resource;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.LogUtil;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.vo.Resource.PubMedDetailInfo;

/**
 * 审核详情页
 */

public class AuditDetailActivity extends BaseActivity {

    /**
     * 请求全文权限
     */
    private String mPerApplyFullText = "7";

    /**
     * 用户申请中
     */
    private String mPerUserApply = "81";

    /**
     * pubmed处理中
     */
    private String mPerPubmedApply = "80";

    /**
     * 用户拒绝
     */
    private String mPerRefuseByUser = "90";

    /**
     * pubmed拒绝
     */
    private String mPerRefuseByPubmed = "91";

    /**
     * 用户下载全文
     */
    private String mPerDownloadFullText = "10";

    /**
     * 当前文献权限
     */
    private String mPermission;

    /**
     * Record taken from DataStoreOpt by the id in "IntentParam_User2". updateView reads its title
     * and author, so it must be set before updateView runs.
     */
    private PubMedDetailInfo mPubMedDetailInfo;

    private TextView mTitleTV;

    private TextView mAuthorTV;

    private ImageView mOkIV;

    private TextView mOkTV;

    private ImageView mPubmedIV;

    private TextView mPubmedTV;

    private ImageView mUserIV;

    private TextView mUserTV;

    private ImageView mSubmitIV;

    private TextView mSubmitTV;

    /**
     * The three steps must stay in this order. initData fills mPermission and mPubMedDetailInfo,
     * initView binds the view fields, and updateView reads both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout has to be inflated before initView, since every findViewById lookup below
        // depends on it.
        setContentView(R.layout.activity_audit_detail);

        initData();

        initView();

        updateView();
    }

    /**
     * Both extras are read as strings. "IntentParam_User1" holds the permission code that
     * updateView compares against the mPer* constants.
     */
    private void initData() {

        mPermission = getIntent().getStringExtra("IntentParam_User1");

        LogUtil.logI("mPermission==========" + mPermission);

        String dataStoreId = getIntent().getStringExtra("IntentParam_User2");

        // The stored object is cast to PubMedDetailInfo, so the sender has to have stored that
        // type under this id.
        mPubMedDetailInfo = (PubMedDetailInfo) DataStoreOpt.getInstance().getDataStore(dataStoreId);
    }

    /**
     * Sets the title-bar text and back icon through BaseActivity, then binds an icon and a label
     * for each of the four stages.
     */
    private void initView() {

        updateTitle(getResources().getString(R.string.resource_apply_detail));

        updateLeftImageView(R.drawable.com_title_back);

        mTitleTV = (TextView) findViewById(R.id.aad_tv_title);

        mAuthorTV = (TextView) findViewById(R.id.aad_tv_author);

        mOkIV = (ImageView) findViewById(R.id.aad_iv_ok);

        mPubmedIV = (ImageView) findViewById(R.id.aad_iv_pubmed);

        mUserIV = (ImageView) findViewById(R.id.aad_iv_user);

        mSubmitIV = (ImageView) findViewById(R.id.aad_iv_submit);

        mOkTV = (TextView) findViewById(R.id.aad_tv_ok);

        mPubmedTV = (TextView) findViewById(R.id.aad_tv_pubmed);

        mUserTV = (TextView) findViewById(R.id.aad_tv_user);

        mSubmitTV = (TextView) findViewById(R.id.aad_tv_submit);
    }

    /**
     * Each stage gets one of three looks: icon_audit_pre with a pale label, icon_audit_success
     * with a title-colored label, or icon_audit_fail with a red label. Each branch also picks
     * solid or dashed for the three connecting lines.
     */
    private void updateView() {

        mTitleTV.setText(mPubMedDetailInfo.getTitle());

        mAuthorTV.setText(mPubMedDetailInfo.getAuthor());

        // The code is matched exactly as a string against the mPer* fields. A code outside those
        // six leaves the stage icons and colors as the layout inflated them.
        if (mPermission.equals(mPerApplyFullText)) {

            mOkIV.setImageResource(R.drawable.icon_audit_pre);

            mOkTV.setTextColor(getResources().getColor(R.color.color_cbdce7));

            mPubmedIV.setImageResource(R.drawable.icon_audit_pre);

            mPubmedTV.setTextColor(getResources().getColor(R.color.color_cbdce7));

            mUserIV.setImageResource(R.drawable.icon_audit_pre);

            mUserTV.setTextColor(getResources().getColor(R.color.color_cbdce7));

            mSubmitIV.setImageResource(R.drawable.icon_audit_pre);

            mSubmitTV.setTextColor(getResources().getColor(R.color.color_cbdce7));

            okLine(false);

            pubmedLine(false);

            userLine(false);

        } else if (mPermission.equals(mPerUserApply)) {

            // This is the user-applying code "81", where only the submit stage shows success.
            mOkIV.setImageResource(R.drawable.icon_audit_pre);

            mOkTV.setTextColor(getResources().getColor(R.color.color_cbdce7));

            mPubmedIV.setImageResource(R.drawable.icon_audit_pre);

            mPubmedTV.setTextColor(getResources().getColor(R.color.color_cbdce7));

            mUserIV.setImageResource(R.drawable.icon_audit_pre);

            mUserTV.setTextColor(getResources().getColor(R.color.color_cbdce7));

            mSubmitIV.setImageResource(R.drawable.icon_audit_success);

            mSubmitTV.setTextColor(getResources().getColor(R.color.title_color));

            okLine(false);

            pubmedLine(false);

            userLine(false);

        } else if (mPermission.equals(mPerRefuseByUser)) {

            //用户拒绝
            mOkIV.setImageResource(R.drawable.icon_audit_pre);

            // For "90", submit shows success and user shows fail in red. Pubmed and ok stay pre.
            // Only the user line is drawn solid, so the solid line reaches up to the failed stage.
            mOkTV.setTextColor(getResources().getColor(R.color.color_cbdce7));

            mPubmedIV.setImageResource(R.drawable.icon_audit_pre);

            mPubmedTV.setTextColor(getResources().getColor(R.color.color_cbdce7));

            mUserIV.setImageResource(R.drawable.icon_audit_fail);

            mUserTV.setTextColor(getResources().getColor(R.color.red));

            mSubmitIV.setImageResource(R.drawable.icon_audit_success);

            mSubmitTV.setTextColor(getResources().getColor(R.color.title_color));

            okLine(false);

            pubmedLine(false);

            userLine(true);

        } else if (mPermission.equals(mPerPubmedApply)) {

            //pubmed 审核中
            mOkIV.setImageResource(R.drawable.icon_audit_pre);

            // For "80", submit and user show success while pubmed and ok stay pre. The user line
            // is solid and the later two are dashed.
            mOkTV.setTextColor(getResources().getColor(R.color.color_cbdce7));

            mPubmedIV.setImageResource(R.drawable.icon_audit_pre);

            mPubmedTV.setTextColor(getResources().getColor(R.color.color_cbdce7));

            mUserIV.setImageResource(R.drawable.icon_audit_success);

            mUserTV.setTextColor(getResources().getColor(R.color.title_color));

            mSubmitIV.setImageResource(R.drawable.icon_audit_success);

            mSubmitTV.setTextColor(getResources().getColor(R.color.title_color));

            okLine(false);

            pubmedLine(false);

            userLine(true);

        } else if (mPermission.equals(mPerRefuseByPubmed)) {

            //pubmed拒绝
            mOkIV.setImageResource(R.drawable.icon_audit_pre);

            // For "91", pubmed shows fail in red after submit and user succeeded. Both the pubmed
            // and user lines are solid, and the ok line stays dashed.
            mOkTV.setTextColor(getResources().getColor(R.color.color_cbdce7));

            mPubmedIV.setImageResource(R.drawable.icon_audit_fail);

            mPubmedTV.setTextColor(getResources().getColor(R.color.red));

            mUserIV.setImageResource(R.drawable.icon_audit_success);

            mUserTV.setTextColor(getResources().getColor(R.color.title_color));

            mSubmitIV.setImageResource(R.drawable.icon_audit_success);

            mSubmitTV.setTextColor(getResources().getColor(R.color.title_color));

            okLine(false);

            pubmedLine(true);

            userLine(true);

        } else if (mPermission.equals(mPerDownloadFullText)) {

            // For "10", every stage shows success. The ok label uses color_003e7a instead of
            // title_color.
            mOkIV.setImageResource(R.drawable.icon_audit_success);

            mOkTV.setTextColor(getResources().getColor(R.color.color_003e7a));

            mPubmedIV.setImageResource(R.drawable.icon_audit_success);

            mPubmedTV.setTextColor(getResources().getColor(R.color.title_color));

            mUserIV.setImageResource(R.drawable.icon_audit_success);

            mUserTV.setTextColor(getResources().getColor(R.color.title_color));

            mSubmitIV.setImageResource(R.drawable.icon_audit_success);

            mSubmitTV.setTextColor(getResources().getColor(R.color.title_color));

            // All three lines are drawn solid only in this branch.
            okLine(true);

            pubmedLine(true);

            userLine(true);
        }

    }

    /**
     * Toggles a solid/dashed pair of views so that exactly one is visible. true shows the solid
     * line and hides the dash with GONE, which also frees its layout space; false does the
     * reverse.
     */
    private void okLine(boolean lineIsTrue) {
        if (lineIsTrue) {
            findViewById(R.id.aad_line_audit_ok).setVisibility(View.VISIBLE);
            findViewById(R.id.aad_line_audit_ok_dash).setVisibility(View.GONE);
        } else {
            findViewById(R.id.aad_line_audit_ok).setVisibility(View.GONE);
            findViewById(R.id.aad_line_audit_ok_dash).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same solid-or-dashed toggle as okLine, applied to the pubmed pair of views.
     */
    private void pubmedLine(boolean lineIsTrue) {
        if (lineIsTrue) {
            findViewById(R.id.aad_line_audit_pubmed).setVisibility(View.VISIBLE);
            findViewById(R.id.aad_line_audit_pubmed_dash).setVisibility(View.GONE);
        } else {
            findViewById(R.id.aad_line_audit_pubmed).setVisibility(View.GONE);
            findViewById(R.id.aad_line_audit_pubmed_dash).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same solid-or-dashed toggle, applied to the user pair of views.
     */
    private void userLine(boolean lineIsTrue) {
        if (lineIsTrue) {
            findViewById(R.id.aad_line_audit_user).setVisibility(View.VISIBLE);
            findViewById(R.id.aad_line_audit_user_dash).setVisibility(View.GONE);
        } else {
            findViewById(R.id.aad_line_audit_user).setVisibility(View.GONE);
            findViewById(R.id.aad_line_audit_user_dash).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the page and returns to the previous screen.
     */
    @Override
    public void onLeftImageViewClicked(View view) {

        finish();
    }
}
