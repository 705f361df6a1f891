/*
 * Backs the grid of featured awards. The owner clears it with removeAll and refills it with
 * addItem, and must then call notifyDataSetChanged itself, because neither method does. Each cell
 * shows the award name and a cover decoded from a local file, falling back to a default drawable.
 * A tap posts what = 1 with the adapter as obj and the AwardsInfo in the Bundle.
 */
package com.telrofen.xtmedic.adapter.Resource;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Selections.AwardsInfo;

import java.io.File;
import java.util.ArrayList;

// Featured selections strip on the Resource tab: cover and name of each award; a tap sends what=1 with the AwardsInfo.
public class SelectionLatestAdapter extends BaseAdapter {
    private Context mContext = null;
    private Handler mHandler = null;
    private ArrayList<AwardsInfo> mArrayList = new ArrayList<AwardsInfo>();

    public SelectionLatestAdapter(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void removeAll() {
        mArrayList.clear();
    }

    public void addItem(AwardsInfo info) {
        mArrayList.add(info);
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
        final AwardsInfo awardsInfo = mArrayList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridadapter_selection_latest, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.gridadapter_selection_latest_imageview);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.gridadapter_selection_latest_textview_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The image is set in both branches, so a recycled cell never keeps the previous award's
        // cover.
        File file = new File(awardsInfo.getImagePath());
        if (file.exists()) {
            viewHolder.imageView.setImageBitmap(BitmapFactory.decodeFile(awardsInfo.getImagePath()));
        } else {
            // A missing file shows the app's default drawable rather than hiding the image, so the
            // cells keep equal size.
            viewHolder.imageView.setImageResource(R.drawable.app_default);
        }
        viewHolder.nameTextView.setText(awardsInfo.getName());

        // The listener is rebuilt on every bind so it refers to the award at this position, not to
        // the one the recycled view showed first.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = SelectionLatestAdapter.this;
                Bundle bundle = new Bundle();
                // Uses the same Bundle key as ResourceGridAdapter and StudyDicAdapter, so one
                // reading routine on the handler side fits all three.
                bundle.putSerializable("com.tutor.objecttran.ser", awardsInfo);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView nameTextView;
    }
}
