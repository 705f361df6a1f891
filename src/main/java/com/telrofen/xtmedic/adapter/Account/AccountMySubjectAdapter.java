/*
 * Lists subjects for a single choice and shows each one's English or Chinese name, depending on
 * the "LANGUAGE_user" preference. When type is 0, the row whose shown name equals scienceTitle
 * (seeded through setTitle) gets a check icon. Tapping a row in that mode shows a success toast,
 * records the new title and redraws. It then stores the MySubjectInfo in DataStoreOpt under
 * SELECT_SCIENCE_KEY and, if the context is a BaseActivity, sets RESULT_OK and finishes it. With
 * any other type, only titles are drawn and taps do nothing.
 */
package com.telrofen.xtmedic.adapter.Account;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.MySubjectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @className: AccountMySubjectAdapter
 * @packageName: com.telrofen.xtmedic.adapter.Account
 * @description: 我的学科的适配器
 */
public class AccountMySubjectAdapter extends BaseAdapter {

    private Context mContext;
    private Handler mHandler;

    private List<MySubjectInfo> mListData = new ArrayList<MySubjectInfo>();
    /**
     * 0 means single choice; with other values, neither the check icon nor the tap handling runs.
     */
    private int type = 0;
    /**
     * Name of the chosen subject in the display language; rows are matched against it by text, not
     * by id.
     */
    private String scienceTitle;

    public AccountMySubjectAdapter(Context context, int type, Handler handler) {
        this.mContext = context;
        this.type = type;
        this.mHandler = handler;
    }

    @Override
    public int getCount() {
        return (mListData == null) ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_account_science, null);
            viewHold = new ViewHold();
            viewHold.mTvScienceTitle = (TextView) convertView.findViewById(R.id.tv_science_title);
            viewHold.mIvScienceSelect = (ImageView) convertView.findViewById(R.id.iv_science_select);
            viewHold.mChStudyDir = (CheckBox) convertView.findViewById(R.id.ch_study_dir);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        final MySubjectInfo scienceInfo = mListData.get(position);
        // Read for every row and captured as final, so a tap records the name in the same language
        // that the row shows.
        final String language = SharedPrefsUtil.getValue(mContext, "LANGUAGE_user", "");
        // Stays empty for a null entry, and since an empty scienceTitle is excluded, such a row
        // never gets the mark.
        String mySubjectTitle = "";
        if (scienceInfo != null) {
            // Any language value other than the English constant, including an empty one, falls
            // back to the Chinese name.
            if (!TextUtils.isEmpty(language) && language.equals(TelroFenDefines.LANGUAGE_ENGISH)) {// 英语
                mySubjectTitle = scienceInfo.getSubjectname_en();
                viewHold.mTvScienceTitle.setText(mySubjectTitle);
            } else {
                mySubjectTitle = scienceInfo.getSubjectname_zh();
                viewHold.mTvScienceTitle.setText(mySubjectTitle);
            }
        }

        // 判断是否选中
        if (type == 0) {// 单选(所学类别)
            // Matching is by the shown name: if setTitle was given a Chinese name while English is
            // active, no row gets the mark.
            if (!TextUtils.isEmpty(scienceTitle) && scienceTitle.equals(mySubjectTitle)) {
                viewHold.mIvScienceSelect.setVisibility(View.VISIBLE);
                viewHold.mIvScienceSelect.setBackgroundResource(R.drawable.ic_subject_select);
            } else {
                // GONE is set explicitly because a recycled row may still show the previous row's
                // mark.
                viewHold.mIvScienceSelect.setVisibility(View.GONE);
            }
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    ToastOpt.CreateToast(mContext, mContext.getResources().getString(R.string.account_update_science_success));
                    if (!TextUtils.isEmpty(language) && language.equals(TelroFenDefines.LANGUAGE_ENGISH)) {// 英语
                        scienceTitle = scienceInfo.getSubjectname_en();
                    } else {
                        scienceTitle = scienceInfo.getSubjectname_zh();
                    }

                    // Redraws the mark before the data is stored and the screen finishes.
                    notifyDataSetChanged();//更新adapter
                    // The chosen subject goes back through the data store; the activity result
                    // itself carries only RESULT_OK.
                    DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.SELECT_SCIENCE_KEY, scienceInfo);
                    if (mContext instanceof BaseActivity) {
                        BaseActivity baseActivity = (BaseActivity) mContext;
                        baseActivity.setResult(Activity.RESULT_OK);
                        baseActivity.finish();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Like addItems, appends without refreshing the list.
     */
    public void addItem(MySubjectInfo scienceInfo) {
        mListData.add(scienceInfo);
    }

    public void addItems(List<MySubjectInfo> list) {
        mListData.addAll(list);
    }

    /**
     * The title must be given in the current display language to match a row.
     */
    public void setTitle(String title) {
        this.scienceTitle = title;
    }

    class ViewHold {
        private TextView mTvScienceTitle;
        private ImageView mIvScienceSelect;//  学科的选中状态 type = 0
        private CheckBox mChStudyDir;
    }

    public void clear() {
        mListData.clear();
    }
}
