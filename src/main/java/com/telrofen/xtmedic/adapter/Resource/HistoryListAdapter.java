/*
 * Backs a list view of history entries from an in-memory list filled through removeAll, addItem or
 * addItemArrayList; callers must call notifyDataSetChanged afterwards, since none of these notify.
 * Each row has a left panel that fills the row and a right panel, holding a delete button, whose
 * width comes from mRightWidth. Rows show the name and time, and show the search-history icon only
 * when the time is non-empty. A tap on the delete button sends what 3 and a tap on the row sends
 * what 1 to the current handler, both with the adapter in obj and the entry serialized in the data
 * bundle.
 */
package com.telrofen.xtmedic.adapter.Resource;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Resource.HisInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 历史记录Adapter
 */
public class HistoryListAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private Handler mHandler = null;
	
	private List<HisInfo> mArrayList = new ArrayList<HisInfo>();
	
	/**
	 * Width in pixels applied to every row's right panel on each getView; at its initial 0 the
	 * panel takes no width.
	 */
	private int mRightWidth = 0;
	
	public HistoryListAdapter(Context context, Handler handler) {
		updateContext(context);
		updateHandler(handler);
	}
	
	/**
	 * Leaves the adapter in the same state as the two-argument constructor, with the given context
	 * and handler stored.
	 */
	public HistoryListAdapter(Context context, Handler handler, String type){
		mContext = context;
		mHandler = handler;
	}
	
	/**
	 * 
	 * @Description 更新Context对象
	 * @param context
	 */
	public void updateContext(Context context) {
		mContext = context;
	}
	
	/**
	 * 
	 * @Description 更新Handler对象，Handler用于接收点击事件
	 * @param handler
	 */
	public void updateHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 
	 * @Description 清除数据
	 */
	public void removeAll() {
		mArrayList.clear();
	}
	
	/**
	 * 
	 * @Description  添加条数据
	 * @param object
	 */
	public void addItem(HisInfo object) {
		mArrayList.add(object);
	}
	
	/**
	 * 
	 * @Description 批量添加数据
	 * @param arrayList
	 */
	public void addItemArrayList(ArrayList<HisInfo> arrayList) {
		// Appends in source order after any existing entries; an empty list adds nothing.
		for (int index = 0; index < arrayList.size(); ++index) {
			mArrayList.add(arrayList.get(index));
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
		// Ids equal positions, so they shift after a deletion before the entry.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HisInfo info = mArrayList.get(position);
		//创建ViewHolder
		ViewHolder viewHolder = null;
		//转换convertView为空，未实例布局，初始化布局
		if (convertView == null) {
			viewHolder = new ViewHolder();
			//加载布局
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_resource_his, null);
			//初始化组件
			viewHolder.iconIV = (ImageView)convertView.findViewById(R.id.listadapter_resource_his_imageview_icon);
			viewHolder.nameTV = (TextView)convertView.findViewById(R.id.listadapter_resource_his_textview_title);
			viewHolder.tipsTV = (TextView)convertView.findViewById(R.id.listadapter_resource_his_textview_tips);
			viewHolder.layoutLeft = (RelativeLayout)convertView.findViewById(R.id.listadapter_resource_his_relativelayout_left);
			viewHolder.layoutRight = (RelativeLayout)convertView.findViewById(R.id.listadapter_resource_his_relativelayout_right);
			viewHolder.delete = (ImageButton)convertView.findViewById(R.id.listadapter_resource_his_imagebtn_delete);
			//convertView存入viewholder
			convertView.setTag(viewHolder);
		}
		//重新获取viewholder
		viewHolder = (ViewHolder)convertView.getTag();
		//设置ViewHolder的布局参数
		LinearLayout.LayoutParams layoutParams_L = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Layout params are rebuilt on every call, so a recycled row always takes the current
		// mRightWidth rather than the width it was first given.
		viewHolder.layoutLeft.setLayoutParams(layoutParams_L);
		LinearLayout.LayoutParams layoutParams_R = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		viewHolder.layoutRight.setLayoutParams(layoutParams_R);
		//显示、设置组件参数
		viewHolder.tipsTV.setVisibility(View.VISIBLE);
		viewHolder.nameTV.setText(info.getName());
		viewHolder.tipsTV.setText(info.getTime());
		viewHolder.iconIV.setImageResource(R.drawable.icon_search_history);
		// A null or empty time hides the icon with GONE, which also frees its space; any other
		// time shows it.
		if (!TextUtils.isEmpty(info.getTime())) {
			viewHolder.iconIV.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iconIV.setVisibility(View.GONE);
		}
		// Delete button sends what 3; both listeners are replaced on each getView so a recycled
		// row reports its current entry.
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 3;
				message.obj = HistoryListAdapter.this;
				Bundle bundle = new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", info);
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		});
		// A tap elsewhere on the row sends what 1 with the same obj and bundle key as the delete
		// message, so the handler tells them apart by what.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = HistoryListAdapter.this;
				Bundle bundle = new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", info);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}
	
	//创建ViewHolder
	class ViewHolder {
		RelativeLayout layoutLeft, layoutRight;
		ImageView iconIV;
		TextView nameTV, tipsTV;
		ImageButton delete;
	}

}
