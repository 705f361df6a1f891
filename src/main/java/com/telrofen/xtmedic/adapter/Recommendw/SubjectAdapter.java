/*
 * Backs a list of subject categories. Each row shows the category name and its book count,
 * followed by the book unit string. The owner fills the list with SubjectInfo items, and getView
 * builds rows, reusing cached views from recycled rows. Tapping a row sends the tapped SubjectInfo
 * to the owner's Handler in a Message bundle. The Context and Handler come from the constructor or
 * the update methods and can be swapped later.
 */
package com.telrofen.xtmedic.adapter.Recommendw;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.func.Util;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Recommendw.SubjectInfo;

import java.util.ArrayList;

public class SubjectAdapter
  extends BaseAdapter
{
  private Context mContext = null;
  private Handler mHandler = null;
  /**
   * Positions passed to getItem and getView index this list directly, so a position at or past its
   * size throws.
   */
  private ArrayList<SubjectInfo> mArrayList = new ArrayList<SubjectInfo>();
  
  public SubjectAdapter(Context context) {
    updateContext(context);
  }
  
  public SubjectAdapter(Context context, Handler handler) {
    updateContext(context);
    updateHandler(handler);
  }
  
  public void updateContext(Context context) {
    this.mContext = context;
  }
  
  public void updateHandler(Handler handler) {
    this.mHandler = handler;
  }
  
  public void removeAll() {
    this.mArrayList.clear();
  }
  
  public void addItem(SubjectInfo info) {
    this.mArrayList.add(info);
  }
  
  public void addItemArrayList(ArrayList<SubjectInfo> arrayList) {
    for (int i = 0; i < arrayList.size(); i++) {
      this.mArrayList.add(arrayList.get(i));
    }
  }
  
  public int getCount()
  {
    return this.mArrayList.size();
  }
  
  public Object getItem(int position) {
    return this.mArrayList.get(position);
  }
  
  public long getItemId(int position) {
    return position;
  }
  
  public View getView(int position, View view, ViewGroup parent) {
    SubjectAdapter.ViewHolder viewHolder = null;
    final SubjectInfo info = this.mArrayList.get(position);
    if (view == null) {
      viewHolder = new SubjectAdapter.ViewHolder();
      view = LayoutInflater.from(this.mContext).inflate(R.layout.listadapter_recommend_subject, null);
      viewHolder.nameTV = ((TextView)view.findViewById(R.id.listadapter_recommend_subject_textview_title));
      viewHolder.mTvBookNum = ((TextView)view.findViewById(R.id.tv_bookNum));
      view.setTag(viewHolder);
    }
    else {
      viewHolder = (SubjectAdapter.ViewHolder)view.getTag();
    }
    // The listener is replaced on every bind so that a recycled row reports the SubjectInfo it now
    // displays.
    view.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // Hand the clicked item to the owner's handler
        Message msg = new Message();
        msg.obj = SubjectAdapter.this;
        msg.what = 1;
        Bundle bundle = new Bundle();
        // The tapped item rides in the Bundle under this key, so the receiving Handler reads it
        // back with the same key.
        bundle.putSerializable("com.tutor.objecttran.ser", info);
        msg.setData(bundle);
        SubjectAdapter.this.mHandler.sendMessage(msg);
      }
    });
    if (info != null) {
      viewHolder.nameTV.setText(info.getClassifyname());
      int totalNum = 0;
      try {
        // Parse failures, including a null booknum, leave the count at 0; for example "250" gives
        // 250 and "n/a" gives 0.
        totalNum = Integer.parseInt(info.getBooknum());
      } catch (Exception e) {
        e.printStackTrace();
      }
      viewHolder.mTvBookNum.setText(Util.formatInterge(totalNum) + this.mContext.getString(R.string.selections_book_unit));
    }
    return view;
  }
  
  private static class ViewHolder {
    TextView mTvBookNum;
    TextView nameTV;
  }
}
