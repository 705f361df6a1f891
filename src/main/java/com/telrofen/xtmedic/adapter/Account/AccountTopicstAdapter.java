/*
 * Lists topic tags, each with an icon, and marks the tag whose id, as a string, equals topicsId. A
 * tap does not change the mark itself: it sends a Message with what = 1 and the row's TopicsInfo
 * to the constructor's Handler. Moving the mark needs setTopicsId followed by
 * notifyDataSetChanged. Rows are appended with addItem or addItems and removed with clear, none of
 * which refresh the list.
 */
package com.telrofen.xtmedic.adapter.Account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Account.TopicsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * <p>描述:科学话题实体类适配器</p>
 * <p/>
 */
public class AccountTopicstAdapter extends BaseAdapter {

    private Context mContext;
    private Handler mHandler;

    private List<TopicsInfo> mListData = new ArrayList<TopicsInfo>();

    private String scienceTitle, topicsId;

    public AccountTopicstAdapter(Context context, String topicsId, Handler handler) {
        this.mContext = context;
        // An empty id leaves topicsId null, and either way no row is marked.
        if (!TextUtils.isEmpty(topicsId)) {
            this.topicsId = topicsId;
        }

        this.mHandler = handler;
    }

    public void setTopicsId(String topicsId) {
        this.topicsId = topicsId;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_interested_subject, null);
            viewHold = new ViewHold();
            viewHold.mTvScienceTitle = (TextView) convertView.findViewById(R.id.tv_science_title);
            viewHold.mIvScienceSelect = (ImageView) convertView.findViewById(R.id.iv_science_select);
            viewHold.mChStudyDir = (CheckBox) convertView.findViewById(R.id.ch_study_dir);
            viewHold.mImIcon = (ImageView) convertView.findViewById(R.id.im_icon);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // 显示icon
        viewHold.mImIcon.setVisibility(View.VISIBLE);

        final TopicsInfo topicsInfo = mListData.get(position);

        String topicsTitle = topicsInfo.getTagname();
        viewHold.mTvScienceTitle.setText(topicsTitle);

        // The id is compared as a string, e.g. topicsId "12" matches getId() 12 because 12 + ""
        // gives "12".
        if (!TextUtils.isEmpty(topicsId) && topicsId.equals(topicsInfo.getId() + "")) {
            viewHold.mIvScienceSelect.setBackgroundResource(R.drawable.ic_subject_select);
            viewHold.mIvScienceSelect.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space in the layout and clears any mark
            // left on a recycled view.
            viewHold.mIvScienceSelect.setVisibility(View.INVISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the tapped TopicsInfo is sent; the adapter's own selection stays as it is
                // until topicsId is changed.
                Message msg = new Message();
                msg.what = 1;//单选
                msg.obj = topicsInfo;
                mHandler.sendMessage(msg);
            }
        });
        return convertView;
    }

    public void addItem(TopicsInfo topicsInfo) {
        mListData.add(topicsInfo);
    }

    public void addItems(List<TopicsInfo> list) {
        mListData.addAll(list);
    }

    public void setTitle(String title) {
        this.scienceTitle = title;
    }

    class ViewHold {
        private TextView mTvScienceTitle;
        private ImageView mIvScienceSelect;
        private CheckBox mChStudyDir;
        private ImageView mImIcon;
    }

    public void clear() {
        mListData.clear();
    }
}
