/*
 * Backs a list of label/value rows built from SimpleTableItem2 objects, where each row shows the
 * item's name beside either its value text or a custom view the item carries. Callers fill the
 * adapter with addItem or addItemArrayList and set colors and pixel text sizes with updateDisplay.
 * getView then inflates or recycles a row, restyles it and wires a click that posts the row's item
 * to the Handler given at construction. Neither addItem nor updateDisplay calls
 * notifyDataSetChanged, so the caller must refresh the list view itself.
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
import com.gallabex.cmnobject.vo.SimpleTableItem2;

import java.util.ArrayList;

public class SimpleTableAdapter2 extends BaseAdapter {

    private Context mContext = null;
    private Handler mHandler = null;
    private ArrayList<SimpleTableItem2> mArrayList = new ArrayList<SimpleTableItem2>();

    /**
     * Applied only when a row is first inflated, so recycled rows keep the background they were
     * created with.
     */
    private int mBgColor;

    /**
     * Text sizes are pixels, since getView passes them with TypedValue.COMPLEX_UNIT_PX.
     */
    private int mLabelTextSize;
    private int mLabelTextColor;
    private int mValueTextSize;
    private int mValueTextColor;

    public SimpleTableAdapter2(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * Label and value colors and sizes are reapplied on every getView, so they reach rows already
     * on screen after the next refresh, but the background does not.
     */
    public void updateDisplay(int bgColor,
                              int labelTextSize,
                              int labelTextColor,
                              int valueTextSize,
                              int valueTextColor) {
        mBgColor = bgColor;

        mLabelTextSize  = labelTextSize;
        mLabelTextColor = labelTextColor;
        mValueTextSize  = valueTextSize;
        mValueTextColor = valueTextColor;
    }

    public void addItem(SimpleTableItem2 item) {
        mArrayList.add(item);
    }

    /**
     * Appends in order after existing items; duplicates are kept.
     */
    public void addItemArrayList(ArrayList<SimpleTableItem2> arrayList) {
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

        final SimpleTableItem2 simpleTableItem  = mArrayList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater =  LayoutInflater.from(mContext);
            // Inflated with no parent; the root is later cast to LinearLayout, so the layout's
            // root must be one with the label at child index 0.
            convertView = inflater.inflate(R.layout.tableadapter_row, null);
            convertView.setBackgroundColor(mBgColor);
            viewHolder.label  = (TextView)convertView.findViewById(R.id.tableadapter_row_textview_label);
            viewHolder.value = (TextView)convertView.findViewById(R.id.tableadapter_row_textview_value);
            // The holder rides on the row so a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A fresh listener is set on every bind so a recycled row reports the item now at its
        // position, not the one it was inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                // what = 1 marks a row click for the receiving Handler; the item travels in the
                // bundle under the fixed key, so SimpleTableItem2 must be Serializable.
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.tutor.objecttran.ser", simpleTableItem);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });

        // For a null item the recycled row keeps whatever it last showed, and a click still posts
        // null.
        if (simpleTableItem != null) {
            viewHolder.label.setText(simpleTableItem.getName());
            viewHolder.label.setTextColor(mLabelTextColor);
            viewHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelTextSize);
            if (viewHolder.value.getParent() == null) {
                // 复用的行曾显示自定义视图，先换回值文本
                LinearLayout linearLayout = (LinearLayout)convertView;
                // Keeps only child 0, the label. A row holding label plus one custom view has 2
                // children, so removeViews(1, 1) leaves just the label before value is re-added.
                linearLayout.removeViews(1, linearLayout.getChildCount() - 1);
                linearLayout.addView(viewHolder.value);
            }

            if (simpleTableItem.getView() == null) {
                viewHolder.value.setText(simpleTableItem.getValue());
                viewHolder.value.setTextColor(mValueTextColor);
                viewHolder.value.setTextSize(TypedValue.COMPLEX_UNIT_PX, mValueTextSize);
            } else {
                View view = simpleTableItem.getView();
                // An unattached custom view takes the value TextView's slot and its layout params.
                if (view.getParent() == null) {
                    LinearLayout linearLayout = (LinearLayout)convertView;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.value.getLayoutParams();
                    linearLayout.removeView(viewHolder.value);
                    linearLayout.addView(view, params);
                } else {
                    // The custom view is still attached to a LinearLayout, this row or another,
                    // and Android lets a view have one parent only, so addView would throw unless
                    // it is removed there first; it keeps its own params.
                    LinearLayout linearLayout = (LinearLayout)view.getParent();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
                    linearLayout.removeView(view);
                    ((LinearLayout)convertView).removeView(viewHolder.value);
                    ((LinearLayout)convertView).addView(view, params);
                }
            }
        }

        return convertView;
    }

    /**
     * Caches the two TextViews found at inflation; value may be detached from the row while an
     * item's custom view stands in for it.
     */
    private static class ViewHolder {
        TextView label;
        TextView value;
    }
}
