/*
 * Lays out a table in a grid where each item fills one row of mColumnCount cells. The first cell
 * shows the item's name as a label, and the remaining cells show its values, either as text or as
 * a view the item supplies. Positions are split into a row by division and a column by remainder.
 * updateDisplay sets the colors and sizes, and taps post a message with what 1 and the item to the
 * handler.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallabex.cmnobject.R;
import com.gallabex.cmnobject.vo.SimpleTableItem;

import java.util.ArrayList;

/**
 * 简单表格适配器
 * 
 */
public class SimpleTableAdapter extends BaseAdapter {

    /**
     * Must be at least 1, since positions are divided by it.
     */
    private int mColumnCount = 1;

    private Context mContext = null;
    private Handler mHandler = null;
    private int mBgColor;
    private int mLabelTextSize;
    private int mLabelTextColor;
    private int mValueTextSize;
    private int mValueTextColor;
    private ArrayList<SimpleTableItem> mArrayList = new ArrayList<SimpleTableItem>();

    public SimpleTableAdapter(int columnCount, Context context, Handler handler) {
        mColumnCount = columnCount;
        mContext = context;
        mHandler = handler;
    }

    /**
     * Call this before rows are built, because the background color is applied only when a cell is
     * inflated.
     */
    public void updateDisplay(int bgColor, int labelTextSize, int labelTextColor,
            int valueTextSize, int valueTextColor) {
        mBgColor = bgColor;
        mLabelTextSize = labelTextSize;
        mLabelTextColor = labelTextColor;
        mValueTextSize = valueTextSize;
        mValueTextColor = valueTextColor;
    }

    public void removeAll() {
        mArrayList.clear();
    }

    public void addItem(SimpleTableItem object) {
        mArrayList.add(object);
    }

    public void addItemArrayList(ArrayList<SimpleTableItem> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            mArrayList.add(arrayList.get(i));
        }
    }

    @Override
    public int getCount() {
        // One cell per column per item, so 2 items with 3 columns give 6 positions.
        return mColumnCount * mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // 每行占 mColumnCount 个单元格
        return mArrayList.get(position / mColumnCount);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With 3 columns, position 4 maps to item 4 / 3 = 1.
        final SimpleTableItem simpleTableItem = mArrayList.get(position / mColumnCount);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.tableadapter_item, null);
            convertView.setBackgroundColor(mBgColor);

            TextView name = (TextView) convertView.findViewById(R.id.tableadapter_item_textview);
            holder.name = name;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The message carries no obj, so the receiver identifies the row only through the bundled
        // item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message mag = new Message();
                mag.what = 1;
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.tutor.objecttran.ser", simpleTableItem);
                mag.setData(bundle);
                mHandler.sendMessage(mag);
            }
        });

        if (simpleTableItem != null) {
            // These casts require the cell layout root to be a RelativeLayout.
            if (holder.name.getParent() == null) {
                // 复用的单元格曾显示自定义视图，先换回文本
                ((RelativeLayout) convertView).removeAllViews();
                ((RelativeLayout) convertView).addView(holder.name);
            }

            // Column 0 is the label. For other columns, (position - 1) % mColumnCount gives the
            // column minus one, so with 3 columns position 5 reads value index 4 % 3 = 1. Each
            // item's view list therefore needs at least mColumnCount - 1 entries, null where text
            // should show.
            if (position % mColumnCount == 0) {
                holder.name.setText(simpleTableItem.getName());
                holder.name.setTextColor(mLabelTextColor);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelTextSize);
            } else {
                if (simpleTableItem.getViewArrayList().get((position - 1) % mColumnCount) == null) {
                    holder.name.setText(simpleTableItem.getValueArrayList().get(
                            (position - 1) % mColumnCount));
                    holder.name.setTextColor(mValueTextColor);
                    holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mValueTextSize);
                } else {
                    // Takes over the text view's layout params so the custom view sits where the
                    // text was.
                    View view = simpleTableItem.getViewArrayList().get((position - 1) % mColumnCount);
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
                    ((RelativeLayout) convertView).removeView(holder.name);
                    // A view can have only one parent, so it is detached from any earlier cell
                    // before being added here; otherwise addView would throw.
                    if(view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    ((RelativeLayout) convertView).addView(view, params);
                }

            }
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        View view;
    }

}
