/*
 * Supplies one inflated tag view per string in the list, for a layout that asks an adapter for its
 * item views, such as TagCloudLayout. The list is kept by reference and not copied, so a caller
 * who changes it must notify the adapter for the views to refresh.
 */
package com.gallabex.cmnobject.ui.taglayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallabex.cmnobject.R;

import java.util.List;

public class TagBaseAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mList;

    public TagBaseAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty rather than failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tagview, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tag_btn);
        textView.setText(getItem(position));
        return convertView;
    }
}
