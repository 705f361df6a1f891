/*
 * Feeds a list view with institute rows built from InstituteInfo objects, with the same fill
 * methods and recycling pattern as BookListAdapter. Each bind sets the institute's image and
 * description. If the institute has awards, the bind turns them into TextHListItem entries for a
 * horizontal text list; otherwise it hides the awards block. Two kinds of tap reach the shared
 * handler. A row tap sends what = 1 with the InstituteInfo serialized. A tap on an award label
 * sends what = 30466 with the TextHListItem as a Parcelable. Both use the same bundle key and put
 * this adapter in obj.
 */
package com.telrofen.xtmedic.adapter.Selections;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallabex.cmnobject.ui.OnTextHListViewClick;
import com.gallabex.cmnobject.ui.TextHListView;
import com.gallabex.cmnobject.vo.TextHListItem;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Selections.AwardsInfo;
import com.telrofen.xtmedic.vo.Selections.InstituteInfo;

import java.io.File;
import java.util.ArrayList;

public class InstituteListAdapter extends BaseAdapter {
    private Context mContext = null;
    private Handler mHandler = null;
    /**
     * Mutators do not notify the list view; callers must call notifyDataSetChanged after changing
     * the list.
     */
    private ArrayList<InstituteInfo> mArrayList = new ArrayList<InstituteInfo>();

    public void updateContext(Context context) {
        mContext = context;
    }

    public void updateHandler(Handler handler) {
        mHandler = handler;
    }

    public void removeAll() {
        mArrayList.clear();
    }

    public void addItem(InstituteInfo object) {
        mArrayList.add(object);
    }

    public void addItemArrayList(ArrayList<InstituteInfo> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            mArrayList.add(arrayList.get(i));
        }

    }

    public InstituteListAdapter(Context context) {
        updateContext(context);
    }

    public InstituteListAdapter(Context context, Handler handler) {
        updateContext(context);
        updateHandler(handler);
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int index) {
        return mArrayList.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Position doubles as id, so ids do not survive a refill.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final InstituteInfo instituteInfo = mArrayList.get(position);
        // Only freshly inflated rows get a ViewHolder tag, and recycled rows reuse it through
        // getTag().
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.listadapter_selections_institute, null);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.listadapter_selections_institute_imageview);
            TextView describeTextView = (TextView) convertView.findViewById(R.id.listadapter_selections_institute_textview_describe);
            TextHListView texthListView = (TextHListView) convertView.findViewById(R.id.listadapter_selections_institute_texthlistview);
            LinearLayout awardsLayout = (LinearLayout) convertView.findViewById(R.id.listadapter_selections_institute_layout_awards);

            ViewHolder holder = new ViewHolder();
            holder.imageView = imageView;
            holder.describeTextView = describeTextView;
            holder.texthListView = texthListView;
            holder.awardsLayout = awardsLayout;
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Rebound on every call so a recycled row reports the institute it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                msg.obj = InstituteListAdapter.this;
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.tutor.objecttran.ser", instituteInfo);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });

        // The item passed back is one built below, so its object field holds the matching
        // AwardsInfo for the receiver.
        holder.texthListView.setOnTextHListViewClick(new OnTextHListViewClick() {
            @Override
            public void clicked(TextHListItem item) {
                Message msg = new Message();
                msg.obj = InstituteListAdapter.this;
                msg.what = 30466;
                Bundle bundle = new Bundle();
                // TextHListItem goes in as a Parcelable under the same key the row tap uses for
                // its Serializable.
                bundle.putParcelable("com.tutor.objecttran.ser", item);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });

        // For a null item the row keeps the content of its recycled view.
        if (instituteInfo != null) {
            File imageFile = new File(instituteInfo.getImagePath());
            // Both branches set an image, so a recycled row cannot keep a stale picture.
            if (imageFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(instituteInfo.getImagePath());
                holder.imageView.setImageBitmap(bitmap);
            } else {
                holder.imageView.setImageResource(R.drawable.app_default);
            }

            holder.describeTextView.setText(instituteInfo.getDescribe());
            // The awards list must be non-null; an empty list hides the whole awards block.
            if (instituteInfo.getAwardsInfoArrayList().size() > 0) {
                // A fresh list is built on every bind from the id and name of each award, in award
                // order.
                ArrayList<TextHListItem> arrayList = new ArrayList<TextHListItem>();
                for (int i = 0; i < instituteInfo.getAwardsInfoArrayList().size(); i++) {
                    AwardsInfo info = instituteInfo.getAwardsInfoArrayList().get(i);

                    TextHListItem item = new TextHListItem();
                    item.setId(info.getId());
                    item.setName(info.getName());

                    item.setObject(info);

                    arrayList.add(item);
                }
                // 做词库绘制
                int textSize = (int) mContext.getResources().getDimension(R.dimen.textsize_20px);
                int textColor = mContext.getResources().getColor(R.color.textcolor_737373);
                // The style is applied first, then the items are handed to the list view.
                holder.texthListView.updateTextStyle(textSize, textColor);
                holder.texthListView.updateView(arrayList);
                // Restored explicitly because a recycled row may have had the block hidden.
                holder.awardsLayout.setVisibility(View.VISIBLE);
            } else {
                holder.awardsLayout.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView describeTextView;
        TextHListView texthListView;
        LinearLayout awardsLayout;
    }


}
