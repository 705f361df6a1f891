/*
 * Backs a text list whose row layout is picked once per adapter from its type string: Normal,
 * More, ChechBox_Left, ChechBox_Right or Collect. Items are appended through the ISimpleAdapter
 * methods and bound in getView. getView inflates and styles a row only when no recycled view is
 * given, then refreshes the parts that change per item. A tap on a row posts a message with what 1
 * to the handler. In Collect rows, a tap on the collect area flips the item's collect state,
 * redraws the list and posts what 2. The context must be set, by a constructor or updateContext,
 * before the list asks for views.
 */
package com.gallabex.cmnobject.bll.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallabex.cmnobject.R;
import com.gallabex.cmnobject.vo.SimpleListItem;

import java.util.ArrayList;

public class SimpleListAdapter extends BaseAdapter implements ISimpleAdapter {

    private Context mContext = null;
    private Handler mHandler = null;
    private int mTextSize = 0;
    private int mTextColor = 0;
    /**
     * Read on every getView call and never changed after construction, so a recycled row always
     * has the layout of the current type. A value other than the five constants leaves convertView
     * null, and the setTag call then throws.
     */
    private String mType = "";
    private ArrayList<SimpleListItem> mArrayList = new ArrayList<SimpleListItem>();
    /**
     * Text color for checked items in Normal and Collect rows. mTextColor is the color for
     * unchecked ones.
     */
    private int mCheckColor = Color.RED;

    public SimpleListAdapter(String type) {
        mType = type;
        mCheckColor = Color.RED;
    }

    public SimpleListAdapter(Context context, String type) {
        mContext = context;
        mType = type;
        mCheckColor = Color.RED;
    }

    public SimpleListAdapter(Context context, Handler handler, String type) {
        mContext = context;
        mHandler = handler;
        mType = type;
        mCheckColor = Color.RED;
    }

    @Override
    public void updateContext(Context context) {
        mContext = context;
    }

    @Override
    public void updateHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void updateTextStyle(int textSize, int textColor) {
        mTextSize = textSize;
        mTextColor = textColor;
    }

    /**
     * 修改选中与未选中的颜色
     * 
     * @param chechedColor
     * @param unCheckedColor
     */
    public void updateTextColor(int chechedColor, int unCheckedColor) {
        mCheckColor = chechedColor;
        mTextColor = unCheckedColor;

    }

    @Override
    public void addItem(SimpleListItem object) {
        mArrayList.add(object);
    }

    @Override
    public void addItemArrayList(ArrayList<SimpleListItem> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            mArrayList.add(arrayList.get(i));
        }

    }

    @Override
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so both click listeners act on the item shown at this position.
        final SimpleListItem listItem = mArrayList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Each branch inflates its layout and seeds the text, size and color. The holder
            // fields a branch leaves null stay null, and the null checks further down rely on that
            // to skip the checkbox or collect steps.
            if (mType.equals(Normal)) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.listadapter_simple_normal, null);
                TextView name =
                        (TextView) convertView.findViewById(R.id.listadapter_simple_normal_textview);
                name.setText(listItem.getDisplayName());
                name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

                if (listItem.getCheckState()) {
                    name.setTextColor(mCheckColor);
                } else {
                    name.setTextColor(mTextColor);
                }

                holder.name = name;
            } else if (mType.equals(More)) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.listadapter_simple_more, null);
                TextView name =
                        (TextView) convertView.findViewById(R.id.listadapter_simple_more_textview);
                name.setText(listItem.getDisplayName());
                name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                name.setTextColor(mTextColor);

                holder.name = name;
            } else if (mType.equals(ChechBox_Right) || mType.equals(ChechBox_Left)) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView =
                        inflater.inflate(R.layout.listadapter_simple_checkbox_right, null);
                TextView name =
                        (TextView) convertView
                                .findViewById(R.id.listadapter_simple_checkbox_right_textview);
                name.setText(listItem.getDisplayName());
                name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                name.setTextColor(mTextColor);

                CheckBox checkBox =
                        (CheckBox) convertView
                                .findViewById(R.id.listadapter_simple_checkbox_right_checkbox);
                checkBox.setChecked(listItem.getCheckState());
                // The cast needs the layout root to be a ViewGroup. The move happens only at
                // inflation, and recycled rows already carry it.
                if (mType.equals(ChechBox_Left)) {
                    // 左侧复选框：同一布局，把复选框移到最前
                    ((ViewGroup) convertView).removeView(checkBox);
                    ((ViewGroup) convertView).addView(checkBox, 0);
                }

                holder.name = name;
                holder.checkBox = checkBox;
            } else if (mType.equals(Collect)) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.listadapter_simple_collect, null);
                TextView name =
                        (TextView) convertView.findViewById(R.id.listadapter_simple_collect_textview);
                name.setText(listItem.getDisplayName());
                name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

                if (listItem.getCheckState()) {
                    name.setTextColor(mCheckColor);
                } else {
                    name.setTextColor(mTextColor);
                }

                LinearLayout collectLL =
                        (LinearLayout) convertView
                                .findViewById(R.id.listadapter_simple_collect_linearlayout_collect);

                ImageView collectIV =
                        (ImageView) convertView
                                .findViewById(R.id.listadapter_simple_collect_image_collect);
                holder.name = name;
                holder.collectLL = collectLL;
                holder.collectIV = collectIV;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Check state can change between binds, so Normal and Collect re-apply the color every
        // time. More and checkbox rows keep the color set at inflation.
        if (mType.equals(Normal)) {
            if (listItem.getCheckState()) {
                holder.name.setTextColor(mCheckColor);
            } else {
                holder.name.setTextColor(mTextColor);
            }
        } else if (mType.equals(Collect)) {
            if (listItem.getCheckState()) {
                holder.name.setTextColor(mCheckColor);
            } else {
                holder.name.setTextColor(mTextColor);
            }
            // The item with id ALL gets no icon. Every other item shows the true or false collect
            // icon according to its collect state.
            if ("ALL".equals(listItem.getId())) {
                holder.collectIV.setImageDrawable(null);
            } else {
                if (listItem.getCollectState()) {
                    holder.collectIV.setImageResource(R.drawable.icon_collect_true);
                } else {
                    holder.collectIV.setImageResource(R.drawable.icon_collect_false);
                }
            }

        }
        // Set again on each bind so a recycled row reports its current item. The handler must be
        // non-null when a row is tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message mag = new Message();
                mag.obj = SimpleListAdapter.this;
                mag.what = 1;
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.tutor.objecttran.ser", listItem);
                mag.setData(bundle);
                mHandler.sendMessage(mag);
            }
        });
        // Only Collect rows fill collectLL, so other types get no collect listener.
        if (null != holder.collectLL) {
            holder.collectLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Flips the state before notifyDataSetChanged so the redraw shows the new
                    // icon. It then tells the handler with what 2, using the same bundle key as a
                    // row tap.
                    listItem.setCollectState(!listItem.getCollectState());
                    notifyDataSetChanged();
                    Message mag = new Message();
                    mag.obj = SimpleListAdapter.this;
                    mag.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("com.tutor.objecttran.ser", listItem);
                    mag.setData(bundle);
                    mHandler.sendMessage(mag);
                }
            });

        }
        // Text and checkbox are rewritten on each bind because a recycled row still shows its
        // previous item.
        if (null != listItem) {
            if (null != holder.name) {
                holder.name.setText(listItem.getDisplayName());
            }
            if (null != holder.checkBox) {
                holder.checkBox.setChecked(listItem.getCheckState());
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        CheckBox checkBox;
        ImageView collectIV;
        LinearLayout collectLL;
    }


    @SuppressWarnings("unused")
    private void updateList() {

    }

}
