/*
 * Backs a list view of PubMed resource entries held in an in-memory list that callers fill through
 * removeAll, addItem or addItemArrayList and then refresh with notifyDataSetChanged, since none of
 * these notify. Each row shows a running number, title, author, source and a "PMID:" line built
 * from the entry's url value. Tapping a row sends what 1 to the current handler with the adapter
 * in obj and the entry serialized in the data bundle.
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
import com.telrofen.xtmedic.vo.Resource.PubMedResourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description PubMed资源Adapter（与文献指南近似）
 */
public class PubMedListAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private Handler mHandler = null;
	
	/**
	 * Backing store; display order follows insertion order and duplicates are kept.
	 */
	private List<PubMedResourceInfo> mArrayList = new ArrayList<PubMedResourceInfo>();
	
	public PubMedListAdapter(Context context, Handler handler) {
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
	 * @Description 更新Handler对象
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
	public void addItem(PubMedResourceInfo object) {
		mArrayList.add(object);
	}
	
	/**
	 * 
	 * @Description 批量添加数据
	 * @param arrayList
	 */
	public void addItemArrayList(ArrayList<PubMedResourceInfo> arrayList) {
		// Appends in source order; an empty list adds nothing and a null list throws
		// NullPointerException.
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
		final PubMedResourceInfo info = mArrayList.get(position);
		//创建ViewHolder
		ViewHolder viewHolder = null;
		//转换convertView为空，未实例布局，初始化布局
		if (convertView == null) {
			viewHolder = new ViewHolder();
			//加载布局
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_resource_pubmed, null);
			//初始化组件
			viewHolder.noTV = (TextView)convertView.findViewById(R.id.listadapter_resource_pubmed_no);
			viewHolder.titleTV = (TextView)convertView.findViewById(R.id.listadapter_resource_pubmed_title);
			viewHolder.authorTV = (TextView)convertView.findViewById(R.id.listadapter_resource_pubmed_author);
			viewHolder.sourceTV = (TextView)convertView.findViewById(R.id.listadapter_resource_pubmed_source);
			viewHolder.pmidTV = (TextView)convertView.findViewById(R.id.listadapter_resource_pubmed_pmid);
			//convertView存入viewholder
			convertView.setTag(viewHolder);
		}
		//重新获取viewholder
		viewHolder = (ViewHolder)convertView.getTag();
		// A null entry skips the text updates, so a recycled row keeps its previous texts;
		// otherwise position 0 is numbered "1.".
		if(info != null) {
			//设置组件参数
			viewHolder.noTV.setText(position+1+".");
			viewHolder.titleTV.setText(info.getTitle());
			viewHolder.authorTV.setText(info.getAuthor());
			viewHolder.sourceTV.setText(info.getSource());
			// The PMID line shows whatever getUrl returns, after a fixed prefix.
			viewHolder.pmidTV.setText("PMID:"+info.getUrl());
		}
		//监听事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击item通知handler，反馈点击事件
				Message msg = new Message();
				// Re-bound on every getView so a recycled row reports its current entry; mHandler
				// is read at click time, so updateHandler also affects rows already shown.
				msg.what = 1;
				msg.obj = PubMedListAdapter.this;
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
		TextView noTV, titleTV, authorTV, sourceTV, pmidTV;
	}

}
