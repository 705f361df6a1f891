/*
 * Lists research directions and shows each name in English or Chinese depending on the
 * "LANGUAGE_user" preference, in one of two modes set by type. In single-choice mode (0), the row
 * whose Chinese name equals scienceTitle gets a mark. A tap in that mode shows a toast, records
 * that name, redraws and stores the MyDirectInfo in DataStoreOpt under SELECT_SCIENCE_KEY. In
 * multi-choice mode (1), each row shows a checkbox, ticked when its resdirectid is found in
 * mSelectData, and a tap toggles both the box and the list entry. The caller supplies the starting
 * selection with setSelectData and reads the result back with getSelectData.
 */
package com.telrofen.xtmedic.adapter.Account;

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
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.MyDirectInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @className: AccountScienceAdapter
 * @packageName: com.telrofen.xtmedic.adapter.Account
 * @description: 所学类别和感兴趣学科的适配器
 */
public class AccountScienceAdapter extends BaseAdapter {

    private Context mContext;
    private Handler mHandler;

    private List<MyDirectInfo> mListData = new ArrayList<MyDirectInfo>();
    /**
     * Current multi-choice selection; membership is tested by resdirectid through containItem.
     */
    private List<MyDirectInfo> mSelectData = new ArrayList<MyDirectInfo>();
    /**
     * 0 is single choice and 1 is multi choice; a tap on any nonzero type goes down the toggle
     * path.
     */
    private int type = 0;
    /**
     * Compared only against the Chinese name, whatever the display language.
     */
    private String scienceTitle;
    private HashMap<String, MyDirectInfo> map = new HashMap<String, MyDirectInfo>();
    public AccountScienceAdapter(Context context, int type, Handler handler) {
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
        final MyDirectInfo scienceInfo = mListData.get(position);
        // Captured as final so the listener toggles the checkbox of this row's view.
        final CheckBox mChStudyDir = viewHold.mChStudyDir;
        if (scienceInfo != null) {
            String language = SharedPrefsUtil.getValue(mContext, "LANGUAGE_user", "");
            if (!TextUtils.isEmpty(language) && language.equals(TelroFenDefines.LANGUAGE_ENGISH)) {// 英语
                viewHold.mTvScienceTitle.setText(scienceInfo.getResdirectname_en());
            } else {
                viewHold.mTvScienceTitle.setText(scienceInfo.getResdirectname_zh());
            }
        }

        // 判断是否选中
        if (type == 0) {// 单选(所学类别)
            // Because the Chinese name is compared even in English mode, setTitle must be given
            // the Chinese name for the mark to show.
            if (!TextUtils.isEmpty(scienceTitle) && scienceTitle.equals(scienceInfo.getResdirectname_zh())) {
                viewHold.mIvScienceSelect.setVisibility(View.VISIBLE);
                viewHold.mIvScienceSelect.setBackgroundResource(R.drawable.fragment_bookshelf_selected);
            } else {
                viewHold.mIvScienceSelect.setVisibility(View.GONE);
            }
        } else if (type == 1) {// 多选(感兴趣的学科)
            // The checked state is set on every call because a recycled view keeps the previous
            // row's state; the second branch covers exactly the remaining case.
            viewHold.mChStudyDir.setVisibility(View.VISIBLE);
            if (containItem(scienceInfo.getResdirectid())) {
                viewHold.mChStudyDir.setChecked(true);
            } else if (!containItem(scienceInfo.getResdirectid())) {
                viewHold.mChStudyDir.setChecked(false);
            }

        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    ToastOpt.CreateToast(mContext, mContext.getResources().getString(R.string.account_update_science_success));
                    // The Chinese name is stored so that the next redraw matches it against the
                    // same field.
                    scienceTitle = scienceInfo.getResdirectname_zh();
                    notifyDataSetChanged();//更新adapter
                    DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.SELECT_SCIENCE_KEY, scienceInfo);
                } else {
                    // The toggle is decided by id membership, and the checkbox is updated directly
                    // without redrawing the list.
                    if (containItem(scienceInfo.getResdirectid())) {
                        mChStudyDir.setChecked(false);
                        mSelectData.remove(scienceInfo);
                    } else if (!containItem(scienceInfo.getResdirectid())) {
                        mChStudyDir.setChecked(true);
                        mSelectData.add(scienceInfo);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * @description:判断获取的ID是否已经被选中
     */
    private boolean containItem(int resdirectid) {
        if (mSelectData != null) {
            for (int i = 0; i < mSelectData.size(); i++) {
                MyDirectInfo scienceInfo = mSelectData.get(i);
                if (scienceInfo != null && scienceInfo.getResdirectid() == resdirectid) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addItem(MyDirectInfo scienceInfo) {
        mListData.add(scienceInfo);
    }

    public void addItems(List<MyDirectInfo> list) {
        mListData.addAll(list);
    }

    public void setTitle(String title) {
        this.scienceTitle = title;
    }

    /**
     * Keeps the caller's list by reference, so later taps add to and remove from that same list.
     */
    public void setSelectData(List<MyDirectInfo> mSelectData) {
        this.mSelectData = mSelectData;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<MyDirectInfo> getSelectData() {
        return mSelectData;
    }

    class ViewHold {
        private TextView mTvScienceTitle;
        private ImageView mIvScienceSelect;//  学科的选中状态 type = 0
        private CheckBox mChStudyDir;// 学科的选中状态 type = 1
    }

    public void clear() {
        mListData.clear();
    }

}
