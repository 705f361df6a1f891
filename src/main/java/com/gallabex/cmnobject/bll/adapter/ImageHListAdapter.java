/*
 * Feeds a horizontal list of image items, each shown as a name, a description and an image that
 * Glide loads from the item's URL. Items are appended with addItem or addItemArrayList and cleared
 * with removeAll. getView binds them to recycled rows through a ViewHolder. A click on a row posts
 * a message to the handler given at construction, with what set to 1, the adapter as obj and the
 * item in a Bundle, so the handler must be non-null before any row is clicked.
 */
package com.gallabex.cmnobject.bll.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gallabex.cmnobject.R;
import com.gallabex.cmnobject.vo.ImageHListItem;

import java.util.ArrayList;

// 横向图片列表适配器
public class ImageHListAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private Context mContext = null;

    @SuppressWarnings("unused")
    private Handler mHandler = null;

    @SuppressWarnings("unused")
    private int mTextSize = 0;

    @SuppressWarnings("unused")
    private int mTextColor = 0;

    @SuppressWarnings("unused")
    private String mType = "";

    private Bitmap mDefaultBitMap = null;
    /**
     * Placeholder drawable resource for Glide. A value of zero turns image loading off in getView.
     */
    private int mImgDefalutId;

    /**
     * Backing list in display order. Positions index straight into it, and duplicates are kept.
     */
    private ArrayList<ImageHListItem> mArrayList = new ArrayList<ImageHListItem>();
    public static final String Type_Image = "Type_Image";
    public static final String Type_ImageWithName = "Type_ImageWithName";
    public static final String Type_ImageWithDescribe = "Type_ImageWithDescribe";
    private boolean isSquare;


    public ImageHListAdapter(Context context, Handler handler, int imgDefalutId) {
        mContext = context;
        mHandler = handler;
        mImgDefalutId = imgDefalutId;
    }


    public ImageHListAdapter(Context context, Handler handler, String type, int imgDefalutId) {
        mContext = context;
        mHandler = handler;
        mType = type;
        mImgDefalutId = imgDefalutId;
    }

    public ImageHListAdapter(Context context, Handler handler, String type, int imgDefalutId, boolean isSquare) {
        mContext = context;
        mHandler = handler;
        mType = type;
        this.isSquare = isSquare;
        mImgDefalutId = imgDefalutId;
    }

    public void updateContext(Context context) {
        mContext = context;
    }

    public void updateHandler(Handler handler) {
        mHandler = handler;
    }

    public void updateTextStyle(int textSize, int textColor) {
        mTextSize = textSize;
        mTextColor = textColor;
    }

    public void addItem(ImageHListItem object) {
        mArrayList.add(object);
    }

    /**
     * Appends each element in order. A null list throws.
     */
    public void addItemArrayList(ArrayList<ImageHListItem> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            mArrayList.add(arrayList.get(i));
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
        // Ids are just positions, so they shift when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Taken before the view is built so that the click listener below captures the item for
        // this position.
        final ImageHListItem listItem = mArrayList.get(position);
        ViewHolder holder;
        // Only a fresh row inflates the layout and looks up its three views. A recycled row reuses
        // the holder stored in its tag, which is why every field below is set again on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.listadapter_h_image, null);
            TextView name =
                    (TextView) convertView.findViewById(R.id.listadapter_h_image_textview_name);

            TextView describe =
                    (TextView) convertView.findViewById(R.id.listadapter_h_image_textview_describe);

            ImageView imageView =
                    (ImageView) convertView.findViewById(R.id.listadapter_h_image_imageview);

            holder.nameTextView = name;
            holder.describeTextView = describe;
            holder.imageView = imageView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Replaced on every bind, since a recycled row would otherwise still report the item it
        // showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message mag = new Message();
                mag.obj = ImageHListAdapter.this;
                mag.what = 1;
                Bundle bundle = new Bundle();
                // The item travels as a Serializable under this key, so a receiver must read it
                // back with the same key.
                bundle.putSerializable("com.tutor.objecttran.ser", listItem);
                mag.setData(bundle);
                mHandler.sendMessage(mag);
            }
        });

        if (listItem != null) {
            holder.nameTextView.setText(listItem.getName());
            holder.describeTextView.setText(listItem.getDescribe());
            // With a zero id nothing is loaded, and the image view is left as it was.
            if (mImgDefalutId != 0) {
                Glide.with(mContext).load(listItem.getImageUrl())
                        .placeholder(mImgDefalutId)
                        .into(holder.imageView);
            }
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView nameTextView;
        TextView describeTextView;
        ImageView imageView;
    }


    private void updateList() {

    }


}
