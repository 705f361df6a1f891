/*
 * Lists the user's applications with literature name and author. Tapping a row wraps the entry's
 * docid in a PubMedResourceInfo, stores it in DataStoreOpt under "DataStoreId_SearchSelect_PubMed"
 * and starts PubMedDetailActivity directly, passing that key as "IntentParam_User1". addItems
 * refreshes the list itself, while addItem and clear leave the refresh to the caller.
 */
package com.telrofen.xtmedic.adapter.Account;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.activity.Resource.PubMedDetailActivity;
import com.telrofen.xtmedic.vo.Account.MyApplyInfo;
import com.telrofen.xtmedic.vo.Resource.PubMedResourceInfo;

import java.util.ArrayList;
import java.util.List;

/***
 * <p>描述:我的申请adapter</p>
 */
public class MyApplyAdapter extends BaseAdapter {

    private List<MyApplyInfo> mListData = new ArrayList<MyApplyInfo>();
    private Context mContext;

    public MyApplyAdapter(Context context) {
        this.mContext = context;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_my_apply, null);
            viewHold = new ViewHold();
            viewHold.mLiteratureNamee = (TextView) convertView.findViewById(R.id.tv_title);
            viewHold.mAuthor = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        final MyApplyInfo info = mListData.get(position);
        // For a null entry the texts are not reset, so a recycled view keeps the previous row's
        // text.
        if (info != null) {
            viewHold.mLiteratureNamee.setText(info.getLiteratureName());
            viewHold.mAuthor.setText(info.getAuthor());
        }
        //跳转到详情
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PubMedResourceInfo pubMedInfo = new PubMedResourceInfo();
                // The docid is carried in the url field of the object handed to the detail screen.
                pubMedInfo.setUrl(info.getDocid());
                // The store is created under the key before it is updated with the object.
                DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_PubMed", "Object");
                DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_PubMed", pubMedInfo);
                Intent intent = new Intent(mContext, PubMedDetailActivity.class);
                intent.putExtra("IntentParam_User1", "DataStoreId_SearchSelect_PubMed");
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Unlike addItems, does not refresh the list.
     */
    public void addItem(MyApplyInfo info) {
        mListData.add(info);
    }

    /**
     * Refreshes at once, so callers need no separate notifyDataSetChanged.
     */
    public void addItems(List<MyApplyInfo> lists) {
        mListData.addAll(lists);
        this.notifyDataSetChanged();//更新adapter
    }

    public void clear() {
        mListData.clear();
    }

    class ViewHold {
        private TextView mLiteratureNamee;
        private TextView mAuthor;
    }
}
