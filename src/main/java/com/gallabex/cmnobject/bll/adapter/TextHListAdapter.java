/*
 * Backs a list view of text rows. Callers append TextHListItem batches, and the adapter inflates
 * or reuses one row layout per position and applies optional text size and colour overrides. On a
 * row tap it posts a Message to the handler given at construction. The message carries what = 1,
 * the adapter itself as obj and the tapped item as a Parcelable in its data bundle, so one handler
 * can serve several adapters and tell them apart.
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
import android.widget.TextView;

import com.gallabex.cmnobject.R;
import com.gallabex.cmnobject.vo.TextHListItem;

import java.util.ArrayList;

// 横向文字列表适配器
public class TextHListAdapter extends BaseAdapter {

    private Context mContext = null;
    private Handler mHandler = null;
    private int mTextSize = 0;
    private int mTextColor = 0;
    /**
     * Rows in display order; the positions used by getView and getItem index straight into this
     * list.
     */
    private ArrayList<TextHListItem> mArrayList = new ArrayList<TextHListItem>();

    public TextHListAdapter(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /** textSize in px (0 keeps the layout's size), textColor as a colour value (0 keeps the layout's colour) */
    public void updateTextStyle(int textSize, int textColor) {
        mTextSize = textSize;
        mTextColor = textColor;
    }

    /**
     * Appends rather than replaces, so call removeAll first to reload; neither method calls
     * notifyDataSetChanged, so the caller must do that for the list to redraw.
     */
    public void addItemArrayList(ArrayList<TextHListItem> arrayList) {
        if (arrayList != null) {
            mArrayList.addAll(arrayList);
        }
    }

    public void removeAll() {
        mArrayList.clear();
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
        // Ids are positions, so they change when items are removed or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextHListItem listItem = mArrayList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_h_text, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.listadapter_h_text_textview);
        textView.setText(listItem.getName());
        if (mTextSize > 0) {
            // The size is applied in raw pixels, so 30 means 30 px whatever the screen density.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
        if (mTextColor != 0) {
            textView.setTextColor(mTextColor);
        }
        // A fresh listener is attached on each bind so the click reports this position's item, not
        // the one a recycled view showed before.
        convertView.findViewById(R.id.listadapter_h_text_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = TextHListAdapter.this;
                Bundle bundle = new Bundle();
                // The item is stored under "com.tutor.objecttran.ser"; the receiving handler must
                // read it with the same key.
                bundle.putParcelable("com.tutor.objecttran.ser", listItem);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
        return convertView;
    }
}
