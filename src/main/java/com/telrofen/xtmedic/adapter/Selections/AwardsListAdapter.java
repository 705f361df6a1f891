/*
 * Binds AwardsInfo records to rows built from listadapter_selections_awards. Each row shows an
 * image, a name, a description, a total with a unit, and an institute line that is hidden when
 * empty. Data is loaded through removeAll, addItem and addItemArrayList, and row views are reused
 * through a ViewHolder stored as the view tag. A tap on the row sends what 1 and a tap on the
 * institute text sends what 30465, both to the stored handler with this adapter as obj and the
 * record serialized in a Bundle.
 */
package com.telrofen.xtmedic.adapter.Selections;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Selections.AwardsInfo;

import java.io.File;
import java.util.ArrayList;

public class AwardsListAdapter extends BaseAdapter {
	private Context mContext = null;
	private Handler mHandler = null;
	private ArrayList<AwardsInfo> mArrayList = new ArrayList<AwardsInfo>();
	
	public AwardsListAdapter(Context context, Handler handler) {
		updateContext(context);
		updateHandler(handler);
	}
	
	/**
	 * This constructor leaves mHandler null, so updateHandler must be called before a row or the
	 * institute text is tapped.
	 */
	public AwardsListAdapter(Context context) {
		updateContext(context);
	}
	
	public void updateContext(Context context) {
		this.mContext = context;
	}
	
	public void updateHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	public void removeAll() {
		mArrayList.clear();
	}
	
	public void addItem(AwardsInfo info) {
		mArrayList.add(info);
	}
	
	/**
	 * Appends in order and does not notify; the caller refreshes the list afterwards.
	 */
	public void addItemArrayList(ArrayList<AwardsInfo> arrayList) {
		for (int i=0; i<arrayList.size(); ++i) {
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
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AwardsInfo awardsInfo = mArrayList.get(position);
		ViewHolder viewHolder = null;
		
		// Views are looked up once per inflated row and cached in the holder, which is read back
		// from the tag when the view is recycled.
		if(convertView == null) {
			convertView = (LayoutInflater.from(mContext)).inflate(R.layout.listadapter_selections_awards, null);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.listadapter_selections_awards_imageview);
			TextView totalTextView = (TextView)convertView.findViewById(R.id.listadapter_selections_awards_textview_total);
			TextView describeTextView = (TextView)convertView.findViewById(R.id.listadapter_selections_awards_textview_describe);
			TextView instituteTextView = (TextView)convertView.findViewById(R.id.listadapter_selections_awards_textview_institute);
			TextView nameTextView = (TextView)convertView.findViewById(R.id.listadapter_selections_awards_textview_name);
			LinearLayout instituteLayout = (LinearLayout) convertView.findViewById(R.id.listadapter_selections_awards_layout_institute);
			viewHolder = new ViewHolder();
			viewHolder.imageView = imageView;
			viewHolder.describeTextView = describeTextView;
			viewHolder.instituteTextView = instituteTextView;
			viewHolder.nameTextView = nameTextView;
			viewHolder.totalTextView = totalTextView;
			viewHolder.instituteLayout = instituteLayout;
			viewHolder.mTvInstitute = (TextView)convertView.findViewById(R.id.tv_institute);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// This text is set on every bind, whether the row is new or recycled, to the
		// selections_institute string.
		viewHolder.mTvInstitute.setText(mContext.getString(R.string.selections_institute));
		
		// Both listeners are reattached on each bind so the captured awardsInfo matches the
		// current position rather than a recycled row's earlier record.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg = new Message();
				msg.obj = AwardsListAdapter.this;
				msg.what = 1;
				
				Bundle bundle = new Bundle();
	            bundle.putSerializable("com.tutor.objecttran.ser", awardsInfo);
	            msg.setData(bundle);
				mHandler.sendMessage(msg);				
			}
		});	
		
		viewHolder.instituteTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg = new Message();
				msg.obj = AwardsListAdapter.this;
				msg.what = 30465;
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", awardsInfo);
				msg.setData(bundle);
				mHandler.sendMessage(msg);				
			}
		});	
		
		if(awardsInfo != null) {
			// A missing image file falls back to app_default, so recycled rows do not keep an old
			// picture; getImagePath must not be null.
			File file = new File(awardsInfo.getImagePath());
			
			if (file.exists()) { 
				viewHolder.imageView.setImageBitmap(BitmapFactory.decodeFile(awardsInfo.getImagePath()));
			} else {
				viewHolder.imageView.setImageResource(R.drawable.app_default);
			}
			// getInstitute must be non-null; the whole institute layout, not just its text, is
			// hidden when the value is empty and set visible again otherwise, because rows are
			// reused.
			if(!awardsInfo.getInstitute().isEmpty()) {
				viewHolder.instituteTextView.setText(awardsInfo.getInstitute());
				viewHolder.instituteLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.instituteLayout.setVisibility(View.GONE);
			}
			viewHolder.describeTextView.setText(awardsInfo.getDescribe());
			viewHolder.nameTextView.setText(awardsInfo.getName());
			// For a total of 12 this shows "12 " followed by the selections_book_unit string.
			viewHolder.totalTextView.setText(String.valueOf(awardsInfo.getTotal())+" "+mContext.getResources().getString(R.string.selections_book_unit));
		}
		
		return convertView;
	}
	
	private static class ViewHolder {
		ImageView imageView;
		TextView totalTextView;
		TextView describeTextView;
		TextView instituteTextView;
		TextView nameTextView;
		LinearLayout instituteLayout;
		TextView mTvInstitute;
	}
}
