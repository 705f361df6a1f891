/*
 * Backs a list of past search terms held as plain strings, each shown with a fixed history icon.
 * The owner fills the list through addItem, addItemArrayList and removeAll, and the list view
 * reads it through the BaseAdapter methods. Tapping a row posts a Message to the owner's Handler
 * with what set to 1, this adapter as obj, and the tapped string in the Bundle.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.func.LogUtil;
import com.telrofen.xtmedic.R;

import java.util.ArrayList;

public class SearchHistoryAdapter
  extends BaseAdapter
{
  private Context mContext = null;
  private Handler mHandler = null;
  private String mKeyWords = "";
  private ArrayList<String> mArrayList = new ArrayList<String>();
  
  public SearchHistoryAdapter(Context context) {
    updateContext(context);
  }
  
  public SearchHistoryAdapter(Context context, Handler handler) {
    updateContext(context);
    updateHandler(handler);
  }
  
  public void updateContext(Context context) {
    this.mContext = context;
  }
  
  public void updateHandler(Handler handler) {
    this.mHandler = handler;
  }
  
  public void updateKeyWords(String keyWords) {
    this.mKeyWords = keyWords;
  }
  
  public void removeAll() {
    this.mArrayList.clear();
  }
  
  public void addItem(String item) {
    this.mArrayList.add(item);
  }
  
  public void addItemArrayList(ArrayList<String> arrayList) {
    // Appends the whole list in order after any existing entries. Duplicates are kept and nothing
    // is filtered.
    this.mArrayList.addAll(arrayList);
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
    ViewHolder viewHolder = null;
    final String info = this.mArrayList.get(position);
    LogUtil.logI("INFO");
    if (view == null) {
      viewHolder = new ViewHolder();
      view = LayoutInflater.from(this.mContext).inflate(R.layout.listadapter_recommend_search_result, null);
      viewHolder.iconIV = ((ImageView)view.findViewById(R.id.listadapter_recommend_search_result_imageview));
      viewHolder.nameTV = ((TextView)view.findViewById(R.id.listadapter_recommend_search_result_textview_title));
      view.setTag(viewHolder);
    }
    else {
      viewHolder = (ViewHolder)view.getTag();
    }
    // The listener is set on each call, whether the row is new or recycled, so the captured string
    // matches the row's current position.
    view.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // Hand the clicked item to the owner's handler
        Message msg = new Message();
        // obj identifies this adapter, so a Handler shared with other adapters can tell which one
        // sent the message; every adapter here uses what = 1.
        msg.obj = SearchHistoryAdapter.this;
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.tutor.objecttran.ser", info);
        msg.setData(bundle);
        SearchHistoryAdapter.this.mHandler.sendMessage(msg);
      }
    });
    // A null entry leaves the recycled row's old text and icon in place.
    if (info != null) {
      viewHolder.nameTV.setText(info);
      viewHolder.iconIV.setImageResource(R.drawable.icon_search_history);
    }
    return view;
  }
  
  private static class ViewHolder {
    ImageView iconIV;
    TextView nameTV;
  }
}
