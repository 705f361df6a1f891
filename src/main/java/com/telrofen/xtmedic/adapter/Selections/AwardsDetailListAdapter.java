/*
 * Binds AwardsInfo records to rows built from listadapter_selections_awards_detail. Each row shows
 * an image, a name, a year and an ImageHListView of the record's items. Rows are filled through
 * removeAll, addItem and addItemArrayList and reused through a ViewHolder on the view tag. Three
 * touch targets send messages to the stored handler, each with this adapter as obj and a
 * serialized payload in a Bundle: what 1 for the row, 30468 for the more text, and 30467 for an
 * item in the ImageHListView, which carries the tapped item instead of the record.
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
import android.widget.TextView;

import com.gallabex.cmnobject.ui.ImageHListView;
import com.gallabex.cmnobject.ui.OnImageHListViewClick;
import com.gallabex.cmnobject.vo.ImageHListItem;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Selections.AwardsInfo;

import java.io.File;
import java.util.ArrayList;

public class AwardsDetailListAdapter extends BaseAdapter {
	private Context mContext = null;
	private Handler mHandler = null;
	private ArrayList<AwardsInfo> mArrayList = new ArrayList<AwardsInfo>();
	
	public AwardsDetailListAdapter(Context context, Handler handler) {
		updateContext(context);
		updateHandler(handler);
	}
	
	/**
	 * This constructor leaves mHandler null, so updateHandler must be called before any row, more
	 * text or image item is tapped, since every click path calls mHandler.sendMessage.
	 */
	public AwardsDetailListAdapter(Context context) {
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
	 * Appends in order without refreshing; the caller must call notifyDataSetChanged afterwards.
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

		// Inflation and view lookup happen once per row view; the holder is kept on the tag and
		// fetched from it when the view is recycled.
		if(convertView == null) {
			convertView = (LayoutInflater.from(mContext)).inflate(R.layout.listadapter_selections_awards_detail, null);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.listadapter_selections_awards_detail_imageview);
			TextView nameTextView = (TextView)convertView.findViewById(R.id.listadapter_selections_awards_detail_textview_name);
			TextView moreTextView = (TextView)convertView.findViewById(R.id.listadapter_selections_awards_detail_textview_more);
			TextView yearTextView = (TextView)convertView.findViewById(R.id.listadapter_selections_awards_detail_textview_year);
			ImageHListView imageHListView = (ImageHListView) convertView.findViewById(R.id.listadapter_selections_awards_detail_imagehlistview);
			// The ImageHListView type and the app_default drawable are set only here, once per
			// inflated row; the empty click handler set next is replaced in every getView call.
			imageHListView.setType(ImageHListView.Type_ImageWithName, R.drawable.app_default);
			imageHListView.setOnImageHListViewClick(new OnImageHListViewClick() {
				@Override
				public void clicked(ImageHListItem listItem) {
					
				}});
			
			viewHolder = new ViewHolder();
			viewHolder.imageView = imageView;
			viewHolder.nameTextView = nameTextView;
			viewHolder.moreTextView = moreTextView;
			viewHolder.yearTextView = yearTextView;
			viewHolder.imageHListView = imageHListView;
			

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// All three listeners are reattached on each bind so they capture this position's
		// awardsInfo, not the one a recycled row last showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg = new Message();
				msg.obj = AwardsDetailListAdapter.this;
				msg.what = 1;
				
				Bundle bundle = new Bundle();
	            bundle.putSerializable("com.tutor.objecttran.ser", awardsInfo);
	            msg.setData(bundle);
				mHandler.sendMessage(msg);				
			}
		});	
		
		
		viewHolder.moreTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg = new Message();
				msg.obj = AwardsDetailListAdapter.this;
				msg.what = 30468;
				
				Bundle bundle = new Bundle();
	            bundle.putSerializable("com.tutor.objecttran.ser", awardsInfo);
	            msg.setData(bundle);
				mHandler.sendMessage(msg);				
			}
		});	
		
		// Unlike the other two, this message's Bundle carries the tapped ImageHListItem, not the
		// row's AwardsInfo.
		viewHolder.imageHListView.setOnImageHListViewClick(new OnImageHListViewClick() {
			@Override
			public void clicked(ImageHListItem listItem) {
				Message msg = new Message();
				msg.obj = AwardsDetailListAdapter.this;
				msg.what = 30467;
				
				Bundle bundle = new Bundle();
	            bundle.putSerializable("com.tutor.objecttran.ser", listItem);
	            msg.setData(bundle);
				mHandler.sendMessage(msg);	
			}});
		
		if(awardsInfo != null) {
			// getImagePath must be non-null for new File; a missing file falls back to
			// app_default, so a recycled row never keeps another record's picture.
			File file = new File(awardsInfo.getImagePath());
			if (file.exists()) { 
				// The bitmap is decoded from disk on every bind, with no caching in this adapter.
				viewHolder.imageView.setImageBitmap(BitmapFactory.decodeFile(awardsInfo.getImagePath()));
			} else {
				viewHolder.imageView.setImageResource(R.drawable.app_default);
			}
			viewHolder.nameTextView.setText(awardsInfo.getName());
			viewHolder.yearTextView.setText(awardsInfo.getLatestTopicYear());
			// getObject is cast unchecked to ArrayList<ImageHListItem>, so it must hold such a
			// list for every record.
			viewHolder.imageHListView.updateView((ArrayList<ImageHListItem>) awardsInfo.getObject());
		}
		
		return convertView;
	}
	
	private static class ViewHolder {
		ImageView imageView;
		TextView nameTextView;
		TextView moreTextView;
		TextView yearTextView;	
		ImageHListView imageHListView;
	}
}
