/*
 * Shows popup menu entries as single text rows and keeps one choice marked. Tapping a row marks as
 * chosen every bean whose title equals the tapped one and clears the rest. It then redraws the
 * list so the chosen row turns red, and posts a message with what 1, the adapter and the bean to
 * the handler.
 */
package com.gallabex.cmnobject.bll.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallabex.cmnobject.R;
import com.gallabex.cmnobject.vo.CmnPopupBean;

import java.util.ArrayList;
import java.util.List;

public class SimplePopupTxtAdapter extends BaseAdapter {

    private Context context = null;
    private Handler mHandler = null;
    private List<CmnPopupBean> mPopupBeansList;

    public SimplePopupTxtAdapter(Context context, List<CmnPopupBean> mPopupBeansList,
            Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
        // A null or empty list is replaced by a new empty one, so getCount never sees null. A
        // non-empty list is kept by reference, so choice changes land in the caller's beans.
        if (null != mPopupBeansList && mPopupBeansList.size() > 0) {
            this.mPopupBeansList = mPopupBeansList;
        } else {
            this.mPopupBeansList = new ArrayList<CmnPopupBean>();
        }

    }

    @Override
    public int getCount() {
        return mPopupBeansList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPopupBeansList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CmnPopupBean curPoPupBean = mPopupBeansList.get(position);
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.item_popup_cmn_txt, null);
            holder.mTitleTV = (TextView) convertView.findViewById(R.id.ipct_tv_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mTitleTV.setText(curPoPupBean.getTitle());
        // Color is set on every bind because a recycled row may have shown a chosen entry.
        if(curPoPupBean.isChoose()) {
            holder.mTitleTV.setTextColor(this.context.getResources().getColor(R.color.color_red));
        } else {
            holder.mTitleTV.setTextColor(this.context.getResources().getColor(R.color.textcolor_191919));
        }

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Matches by title, not by position, so beans sharing a title are all marked
                // chosen. A bean with a null title throws on equals.
                for (int i = 0; i < mPopupBeansList.size(); i++) {
                    if(mPopupBeansList.get(i).getTitle().equals(curPoPupBean.getTitle())) {
                        mPopupBeansList.get(i).setIsChoose(true);
                    } else {
                        mPopupBeansList.get(i).setIsChoose(false);
                    }
                }

                // Redraw comes before the message so the new choice is already shown when the
                // handler runs.
                notifyDataSetChanged();
                Message mag = new Message();
                mag.obj = SimplePopupTxtAdapter.this;
                mag.what = 1;
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.tutor.objecttran.ser", curPoPupBean);
                mag.setData(bundle);
                mHandler.sendMessage(mag);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView mTitleTV;
    }
}
