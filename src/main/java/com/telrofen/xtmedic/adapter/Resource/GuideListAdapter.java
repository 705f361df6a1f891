/*
 * Backs a list view of guide resources held in an in-memory list that callers fill through
 * removeAll, addItem or addItemArrayList and then refresh with notifyDataSetChanged, since none of
 * these notify. Each row shows a running number, the title, an "ISSN:" line and three buttons, the
 * right one also showing the entry's count. The buttons, not the row, send messages to the current
 * handler: 257 from the left, 258 from the middle and 259 from the right, each with the adapter in
 * obj and the entry serialized in the data bundle, so the receiver tells the buttons apart by what
 * alone.
 */
package com.telrofen.xtmedic.adapter.Resource;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Resource.GuideResourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 指南Adapter
 */
public class GuideListAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private Handler mHandler = null;
	
 	/**
 	 * Backing store; display order follows insertion order and duplicates are kept.
 	 */
 	private List<GuideResourceInfo> mArrayList = new ArrayList<GuideResourceInfo>();
	
	public GuideListAdapter(Context context, Handler handler) {
		updateContext(context);
		updateHandler(handler);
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
	 * @param object 指南资源
	 */
	public void addItem(GuideResourceInfo object) {
		mArrayList.add(object);
	}

	/**
	 * 
	 * @Description 批量添加数据
	 * @param arrayList 指南资源列表
	 */
	public void addItemArrayList(ArrayList<GuideResourceInfo> arrayList) {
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
		// Ids equal positions, so they shift when earlier entries are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GuideResourceInfo info = mArrayList.get(position);
		//创建ViewHolder
		ViewHolder viewHolder = null;
		//转换convertView为空，未实例布局，初始化布局
		if (convertView == null) {
			viewHolder = new ViewHolder();
			//加载布局
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_resource_guide, null);
			//初始化组件
			viewHolder.noTV = (TextView)convertView.findViewById(R.id.listadapter_resource_guide_no);
			viewHolder.titleTV = (TextView)convertView.findViewById(R.id.listadapter_resource_guide_title);
			viewHolder.issnTV = (TextView)convertView.findViewById(R.id.listadapter_resource_guide_issn);
			viewHolder.guideTV = (TextView)convertView.findViewById(R.id.listadapter_resource_guide_btn_left);
			viewHolder.visitKanTV = (TextView)convertView.findViewById(R.id.listadapter_resource_guide_btn_mid);
			viewHolder.checkArticleTV = (TextView)convertView.findViewById(R.id.listadapter_resource_guide_btn_right);
			//convertView存入viewholder
			convertView.setTag(viewHolder);
		}
		//重新获取viewholder
		viewHolder = (ViewHolder)convertView.getTag();
		// A null entry skips the text updates, so a recycled row keeps the texts of the entry it
		// showed before.
		if(info != null) {
			//设置组件参数
			viewHolder.noTV.setText(position+1+".");
			viewHolder.titleTV.setText(info.getTitle());
			// The ISSN gets a fixed prefix, and the right button's label is the
			// resource_guide_check string followed by the count and ")", so a count of 12 ends the
			// label in "12)".
			viewHolder.issnTV.setText("ISSN:"+info.getIssn());
			//查看文献按钮显示文献数量
			viewHolder.checkArticleTV.setText(mContext.getResources().getString(R.string.resource_guide_check)+info.getCount()+")");
		}
		//监听事件
		//文献指南
		viewHolder.guideTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击item通知handler，反馈点击事件
				Message msg = new Message();
				// Left button sends 257; all three listeners are replaced on each getView so a
				// recycled row never reports the entry it showed before.
				msg.what = 257;
				msg.obj = GuideListAdapter.this;
				Bundle bundle = new Bundle();
				// Every message from this adapter uses this key, so the receiver must read the
				// entry back with the same key.
				bundle.putSerializable("com.tutor.objecttran.ser", info);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		//访问期刊
		viewHolder.visitKanTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击item通知handler，反馈点击事件
				Message msg = new Message();
				// Middle button sends 258, with the same obj and bundle layout as the left one.
				msg.what = 258;
				msg.obj = GuideListAdapter.this;
				Bundle bundle = new Bundle();
				bundle.putSerializable("com.tutor.objecttran.ser", info);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		//查看文献
		viewHolder.checkArticleTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击item通知handler，反馈点击事件
				Message msg = new Message();
				// Right button sends 259; mHandler is read at click time, so updateHandler also
				// redirects rows already shown.
				msg.what = 259;
				msg.obj = GuideListAdapter.this;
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
		TextView noTV, titleTV, guideTV, visitKanTV, checkArticleTV, issnTV;
	}

}
