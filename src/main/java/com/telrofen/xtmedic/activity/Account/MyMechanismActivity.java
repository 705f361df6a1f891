/*
 * Lets the signed-in user view and edit their name and institution, which the server then reviews.
 * On create it reads optional extras and fetches the current values through mManager; the review
 * status sets the tip text, and status 2 locks the fields and hides submit. Submit posts the
 * edited values and acts on the string the server returns. When a "type" extra was supplied, every
 * exit path returns the phone number and password it was given with RESULT_OK.
 */
package com.telrofen.xtmedic.activity.Account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.LogUtil;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.IHttpListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.SearchView;
import com.gallabex.cmnobject.ui.dialog.OnTipClickListener;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的机构
 */
public class MyMechanismActivity extends BaseActivity implements View.OnClickListener, OnTipClickListener {

    private SearchView mSvName;
    private SearchView mSvMeshanism;
    private TextView mTvSubmit;
    private String mMedGroupName;
    private String mMedName;
    /**
     * Stays -1 if the server omits med_status, which falls to the default branch and shows the
     * first-time tip.
     */
    private int mMedStatus = -1;//临时未审核状态
    /**
     * Only whether it is empty matters: if it is non-empty, the back key, the title-bar back arrow
     * and a finished submit all return phoneNum and password.
     */
    private String mType;
    private String mPassword, mPhoneNum;
    private TextView mTvMechanismTip;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_my_mechanism);

        initView();
        // initView must run first because the status callback writes into the views it looks up.
        initIntent();
        checkMechanismStatus();
    }


    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("type")) {
                mType = intent.getStringExtra("type");
            }
            if (intent.hasExtra("phoneNum")) {
                mPhoneNum = intent.getStringExtra("phoneNum");
            }
            if (intent.hasExtra("password")) {
                mPassword = intent.getStringExtra("password");
            }

        }
    }

    private void initView() {
        updateTitle(getString(R.string.account_my_mechanism_title));
        updateLeftImageView(R.drawable.ic_arrow_left);

        mSvName = (SearchView) findViewById(R.id.sv_name);
        mSvMeshanism = (SearchView) findViewById(R.id.sv_mechanism);
        mTvSubmit = (TextView) findViewById(R.id.tv_submit);
        mTvSubmit.setOnClickListener(this);

        mTvMechanismTip = (TextView) findViewById(R.id.tv_mechanism_tip);
        mTvMechanismTip.setText(getString(R.string.account_mechanism_status_frist));
    }

    @Override
    public void onLeftImageViewClicked(View view) {
        super.onLeftImageViewClicked(view);
        if (!TextUtils.isEmpty(mType)) {
            Intent intent = new Intent();
            intent.putExtra("phoneNum", mPhoneNum);
            intent.putExtra("password", mPassword);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before super.onKeyDown handles the back key, so it is already in place
        // when the activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!TextUtils.isEmpty(mType)) {
                Intent intent = new Intent();
                intent.putExtra("phoneNum", mPhoneNum);
                intent.putExtra("password", mPassword);
                setResult(RESULT_OK, intent);

            }

        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * With no stored user, no request is sent and no loading dialog is shown, so the first-time
     * tip from initView stays.
     */
    private void checkMechanismStatus() {
        mUser = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
        HashMap<String, String> params = new HashMap<String, String>();
        if (mUser != null) {
            CmnUi.showLoadDiadlog(mContext);
            params.put("userId", "" + mUser.getId());

            mManager.get(TelroFenDefines.HttpUrl_EBook_java + "getCUserInfo.do", new IHttpListener() {
                @Override
                public void onSuccess(int code, String value) {

                    // Only code 0 updates the screen; missing keys leave the earlier field values
                    // in place.
                    if (code == 0) {
                        JSONObject object;
                        try {
                            object = new JSONObject(value);
                            if (object.has("med_name")) {
                                mMedName = object.getString("med_name");
                            }
                            if (object.has("med_group_name")) {
                                mMedGroupName = object.getString("med_group_name");
                            }
                            if (object.has("med_status")) {
                                mMedStatus = object.getInt("med_status");
                            }
                            mSvName.setText(mMedName);
                            mSvMeshanism.setText(mMedGroupName);

                            // Status 0 shows under review, 1 not approved and 2 approved; any
                            // other value, including -1, shows the first-time tip.
                            switch (mMedStatus) {
                                case 0:
                                    mTvMechanismTip.setText(getString(R.string.account_mechanism_status_Audit));
                                    break;
                                case 1:
                                    mTvMechanismTip.setText(getString(R.string.account_mechanism_status_not_approved));
                                    break;
                                case 2:
                                    mTvMechanismTip.setText(getString(R.string.account_mechanism_status_approved));
                                    break;
                                default:
                                    mTvMechanismTip.setText(getString(R.string.account_mechanism_status_frist));
                                    break;
                            }

                            // Once approved, both fields are disabled and submit is hidden, so the
                            // values can no longer be changed here.
                            if (mMedStatus == 2) {
                                mSvName.setEnable(false);
                                mSvMeshanism.setEnable(false);
                                mTvSubmit.setClickable(false);
                                mTvSubmit.setVisibility(View.GONE);
                            }
                            mSvName.clearFocus();
                            mSvMeshanism.clearFocus();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached for every code and after a parse exception, so the loading dialog
                    // always closes on a reply.
                    CmnUi.dismiss();

                }

                @Override
                public void onFailure(String value) {
                    CmnUi.dismiss();
                    LogUtil.logI(value);
                }
            }, params);
        }
    }


    /**
     * With no user nothing is sent; onClick shows the dialog only when mUser is non-null, so no
     * dialog is left open in that case.
     */
    private void update(String name, String meshanism) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (mUser != null) {
            params.put("id", "" + mUser.getId());
            params.put("med_name", name);
            params.put("med_group_name", meshanism);

            mManager.post(TelroFenDefines.HttpUrl_EBook_java + "updateCUser.do", new IHttpListener() {
                @Override
                public void onSuccess(int code, String value) {
                    CmnUi.dismiss();
                    if (code == 0) {
                        // The reply is a plain status string: "0" means no such user, "1" means
                        // saved and "3" opens a tip dialog. Any other value, or a non-zero code,
                        // falls through and finishes without a toast.
                        if (value.equals("0")) {
                            ToastOpt.CreateToast(mContext, getString(R.string.account_user_isnull));
                        } else if (value.equals("1")) {
                            ToastOpt.CreateToast(mContext, getString(R.string.account_set_mechanism_success));
                        } else if (value.equals("3")) {
                            CmnUi.showTipDialog(getString(R.string.account_mechanism_tip), mContext, MyMechanismActivity.this);
                            // Returning here keeps the screen open while the tip dialog shows; the
                            // other replies go on to finish.
                            return;
                        }

                    }
                    if (!TextUtils.isEmpty(mType)) {
                        Intent intent = new Intent();
                        intent.putExtra("phoneNum", mPhoneNum);
                        intent.putExtra("password", mPassword);
                        setResult(RESULT_OK, intent);

                    }
                    finish();
                    CmnUi.dismiss();
                }

                @Override
                public void onFailure(String value) {
                    CmnUi.dismiss();
                    ToastOpt.CreateToast(mContext, getString(R.string.net_error));
                }
            }, params);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                if (mUser != null) {
                    CmnUi.showLoadDiadlog(mContext);
                }
                // The current field text is copied into the fields before sending, so the
                // activity's state matches what was submitted.
                mMedName = mSvName.getText();
                mMedGroupName = mSvMeshanism.getText();

                update(mMedName, mMedGroupName);
                break;
        }
    }

    @Override
    public void onClick() {
        mTvMechanismTip.setText(getString(R.string.account_mechanism_status_Audit));
    }
}
