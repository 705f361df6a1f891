/*
 * Screen that shows the logged-in user's chosen subject and study directions and lets the user
 * change them through SelectScienceActivity. The user comes from the shared DataStoreOpt under
 * USER_KEY. The picker screens return their choices through DataStoreOpt keys rather than the
 * result Intent. Each returned result is copied into mUser, and the whole user is then saved as
 * Gson JSON in shared preferences. A subject must be set before directions can be picked, because
 * the direction picker needs its subject id.
 */
package com.telrofen.xtmedic.activity.Account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.LogUtil;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.adapter.Account.AccountScienceAdapter;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.MyDirectInfo;
import com.telrofen.xtmedic.vo.Account.MySubjectInfo;
import com.telrofen.xtmedic.vo.Account.User;

import java.util.ArrayList;
import java.util.List;

public class ScienceDirActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the subject picker (1) and the direction picker (2).
     */
    private int mGotoSelectScience=1;
    private int mGotoSelectStudyDir=2;

    /**
     * Id of the current subject, kept as a string; an empty or null value blocks the direction
     * picker.
     */
    private String mSubjectid;

    private TextView mTvScience;
    private TextView mTvMyScienceSelect;

    private TextView mTvStudyDirSelect;
    private ListView mLvMyStudyDir;

    private AccountScienceAdapter mAdapter;

    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_science_dir);
        initView();
        // initView must run first, since initData fills the adapter and text view created there.
        initData();
    }

    private void initData() {
        mUser=(User)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
        if(mUser!=null){
            mSubjectid=mUser.getSubjectid();

            String language=SharedPrefsUtil.getValue(this,"LANGUAGE_user","");
            // English names are used only when the stored language equals LANGUAGE_ENGISH; an
            // empty or any other value falls back to the Chinese names.
            if(!TextUtils.isEmpty(language) && language.equals(TelroFenDefines.LANGUAGE_ENGISH)){
                String subjectName=mUser.getSubjectname_en();
                mTvScience.setText(mUser.getSubjectname_en());
                // mTvScience starts GONE in initView and becomes visible only when the chosen name
                // is non-empty.
                if(!TextUtils.isEmpty(subjectName)){
                    mTvScience.setVisibility(View.VISIBLE);
                }
            }else{
                String subjectName=mUser.getSubjectname_zh();
                mTvScience.setText(mUser.getSubjectname_zh());
                if(!TextUtils.isEmpty(subjectName)){
                    mTvScience.setVisibility(View.VISIBLE);
                }
            }

            List<MyDirectInfo> mListScience=mUser.getUserDirectList();
            if(mListScience!=null){
                mAdapter.addItems(mListScience);
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handed to AccountScienceAdapter; it handles no message codes itself.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private void initView(){
        updateTitle(getString(R.string.account_science_dic));
        updateLeftImageView(R.drawable.ic_arrow_left);

        mTvScience=(TextView)findViewById(R.id.tv_myScience);
        mTvMyScienceSelect=(TextView)findViewById(R.id.tv_myScience_select);
        mTvStudyDirSelect=(TextView)findViewById(R.id.tv_study_dir_select);
        mLvMyStudyDir=(ListView)findViewById(R.id.lv_my_study_dir);

        // The adapter is created empty and filled only in initData and onActivityResult.
        mAdapter=new AccountScienceAdapter(this,-1,mHandler);

        mTvScience.setVisibility(View.GONE);
        mLvMyStudyDir.setAdapter(mAdapter);

        mTvMyScienceSelect.setOnClickListener(this);
        mTvStudyDirSelect.setOnClickListener(this);
    }

    @Override
    public void onLeftImageViewClicked(View view) {
        super.onLeftImageViewClicked(view);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_myScience_select:
                Intent intent=new Intent(this,SelectScienceActivity.class);
                String title=mTvScience.getText().toString();
                // The type extra selects the picker mode: 0 for subject, 1 for study directions.
                // The current subject name goes along as "title" only when one is shown.
                intent.putExtra("type",0);
                if(!TextUtils.isEmpty(title)){
                    intent.putExtra("title",title);
                }
                startActivityForResult(intent,mGotoSelectScience);
                break;
            case R.id.tv_study_dir_select:
                if(!TextUtils.isEmpty(mSubjectid)){
                    Intent intent2=new Intent(this,SelectScienceActivity.class);
                    intent2.putExtra("type",1);
                    intent2.putExtra("subjectid",mSubjectid);
                    startActivityForResult(intent2,mGotoSelectStudyDir);
                }else{
                    ToastOpt.CreateToast(this,getString(R.string.account_please_select_science));
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==mGotoSelectScience && resultCode==RESULT_OK){//处理页面事件类型结果
            // The picker leaves its choice in DataStoreOpt under SELECT_SCIENCE_KEY; a null value
            // leaves the screen unchanged.
            MySubjectInfo subjectInfo=(MySubjectInfo)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.SELECT_SCIENCE_KEY);
            if(subjectInfo!=null){
                String language=SharedPrefsUtil.getValue(this,"LANGUAGE_user","");
                if(!TextUtils.isEmpty(language) && language.equals(TelroFenDefines.LANGUAGE_ENGISH)){
                    mTvScience.setText(subjectInfo.getSubjectname_en());
                }else{
                    mTvScience.setText(subjectInfo.getSubjectname_zh());
                }
                mUser.setSubjectname_en(subjectInfo.getSubjectname_en());
                mUser.setSubjectname_zh(subjectInfo.getSubjectname_zh());
                // The id is turned into a string by concatenation, so a resdirectid of 12 is
                // stored as "12".
                mUser.setSubjectid(subjectInfo.getResdirectid()+"");
                // A new subject resets the user's direction list to empty and clears the adapter,
                // because directions are chosen per subject id.
                mUser.setUserDirectList(new ArrayList<MyDirectInfo>());
                mSubjectid=subjectInfo.getResdirectid()+"";
                mTvScience.setVisibility(View.VISIBLE);
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
                DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.USER_KEY,mUser);
            }
        }else if(requestCode==mGotoSelectStudyDir && resultCode==RESULT_OK){//处理页面事件方向结果
            LogUtil.logI("研究方向");
            // The selected directions replace the whole list, both on screen and in mUser.
            List<MyDirectInfo> mListScience=(List<MyDirectInfo>)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.SELECT_STUDY_DIR_KEY);
            mAdapter.clear();
            mAdapter.addItems(mListScience);

            mAdapter.notifyDataSetChanged();
            mUser.setUserDirectList(mListScience);
        }
        // Runs after every result, including cancelled ones and unknown request codes, and writes
        // mUser as JSON under "SharedPreferences_user".
        Gson gson=new Gson();
        SharedPrefsUtil.putValue(this, "SharedPreferences_user", gson.toJson(mUser));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the study-direction selection from the shared store so it does not outlive this
        // screen.
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.SELECT_STUDY_DIR_KEY,null);
    }
}
