/*
 * Backs a strip of tab labels where one string is the current selection, drawn in the selected
 * text color with its indicator bar visible while the other tabs use the normal color and hide it.
 * Tapping a tab records it as selected, redraws the tabs and posts the tab's string to the Handler
 * given at construction. updateSelector selects by index from code. Strings come in through
 * addItem or addItemArrayList and are styled by updateRender, which should run before tabs are
 * built.
 */
package com.gallabex.cmnobject.bll.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallabex.cmnobject.R;

import java.util.ArrayList;

public class TabSelectorAdapter extends BaseAdapter {

    private Context mContext = null;
    private Handler mHandler = null;
    private ArrayList<String> mArrayList = new ArrayList<String>();
    /**
     * Null until a tab is chosen, so no tab highlights at first.
     */
    private String mCurrentSelector = null;

    private int mBgColor;
    private int mTextSize;
    private int mNormalTextColor;
    private int mSelectorTextColor;
    private int mIndicatorColor;

    public TabSelectorAdapter(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * index must lie within the list or get throws IndexOutOfBoundsException; with three tabs the
     * valid indices are 0 to 2.
     */
    public void updateSelector(int index) {
        mCurrentSelector = mArrayList.get(index);
        this.notifyDataSetChanged();
    }

    /**
     * Text size and indicator color reach a tab only when it is inflated, while the two text
     * colors are applied on every getView.
     */
    public void updateRender(int bgColor,
                             int textSize,
                             int normalTextColor,
                             int selectorTextColor,
                             int indicatorColor) {
        mBgColor = bgColor;
        mTextSize = textSize;
        mNormalTextColor = normalTextColor;
        mSelectorTextColor = selectorTextColor;
        mIndicatorColor = indicatorColor;
    }

    /**
     * Leaves mCurrentSelector and the view untouched; call notifyDataSetChanged and pick a new
     * selection afterwards.
     */
    public void removeAll() {
        mArrayList.clear();
    }

    public void addItem(String item) {
        mArrayList.add(item);
    }

    public void addItemArrayList(ArrayList<String> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            mArrayList.add(arrayList.get(i));
        }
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
        ViewHolder viewHolder = null;

        final String selectorName  = mArrayList.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater =  LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.griddapter_tabselector, null);
            viewHolder.name  = (TextView)convertView.findViewById(R.id.gridadapter_tabselector_textview);
            viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            viewHolder.indicator = (LinearLayout)convertView.findViewById(R.id.gridadapter_tabselector_linearlayout);
            viewHolder.indicator.setBackgroundColor(mIndicatorColor);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is stored before notifying so the redraw already highlights this tab.
                mCurrentSelector = selectorName;

                notifyDataSetChanged();

                Message msg = new Message();
                // what = 5 marks a tab click for the receiving Handler; the tab string travels in
                // the bundle under the fixed key.
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.tutor.objecttran.ser", selectorName);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });

        if (selectorName != null) {
            viewHolder.name.setText(selectorName);
            // Compared by reference, so a tab highlights only when the same String instance was
            // stored; updateSelector and taps both take it from mArrayList, while an equal string
            // from elsewhere would not match.
            if (selectorName == mCurrentSelector) {
                viewHolder.name.setTextColor(mSelectorTextColor);
                viewHolder.indicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.name.setTextColor(mNormalTextColor);
                viewHolder.indicator.setVisibility(View.GONE);
            }
        }


        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        LinearLayout indicator;
    }
}
