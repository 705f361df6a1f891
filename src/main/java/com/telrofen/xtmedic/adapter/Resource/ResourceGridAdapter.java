/*
 * Backs a grid of tab labels. Items are added in order, and updateSelector marks the item at one
 * index as selected and clears all the others; an index outside the list clears every item.
 * getView colours the chosen label and shows its indicator bar. Taps are not handled here: each
 * cell posts a Handler message with what = 1, the adapter itself as obj and the tapped
 * ResourceGridInfo serialized into the data Bundle.
 */
package com.telrofen.xtmedic.adapter.Resource;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Resource.ResourceGridInfo;

import java.util.ArrayList;

// Tab row of the search result page; the selected tab is coloured and underlined; a tap sends what=1 with the ResourceGridInfo.
public class ResourceGridAdapter extends BaseAdapter {
    private Context mContext = null;
    private Handler mHandler = null;
    private ArrayList<ResourceGridInfo> mArrayList = new ArrayList<ResourceGridInfo>();

    public ResourceGridAdapter(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void addItem(ResourceGridInfo info) {
        mArrayList.add(info);
    }

    /**
     * Example: with three items, updateSelector(1) leaves the flags as false, true, false, and
     * notifyDataSetChanged then redraws the row.
     */
    public void updateSelector(int index) {
        for (int i = 0; i < mArrayList.size(); i++) {
            mArrayList.get(i).setSelected(i == index);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ResourceGridInfo gridInfo = mArrayList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            // A cell is inflated only when there is no recycled view, and its children are cached
            // in a ViewHolder stored as the tag. The indicator colour is fixed, so it is set only
            // at creation.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.griddapter_tabselector, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.gridadapter_tabselector_textview);
            viewHolder.indicator = (LinearLayout) convertView.findViewById(R.id.gridadapter_tabselector_linearlayout);
            viewHolder.indicator.setBackgroundColor(mContext.getResources().getColor(R.color.color_004983));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(gridInfo.getName());
        // Both branches set the colour and the visibility, because a recycled cell may still carry
        // the previous item's state.
        if (gridInfo.isSelected()) {
            viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.color_004983));
            viewHolder.indicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.color_323232));
            // INVISIBLE rather than GONE keeps the bar's space, so selected and unselected labels
            // stay aligned.
            viewHolder.indicator.setVisibility(View.INVISIBLE);
        }

        // A fresh listener is made on every bind and captures this position's gridInfo, so a
        // recycled view reports the item it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = ResourceGridAdapter.this;
                Bundle bundle = new Bundle();
                // Receivers must read the item back with this exact Bundle key.
                bundle.putSerializable("com.tutor.objecttran.ser", gridInfo);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        LinearLayout indicator;
    }
}
