/*
 * Backs a list of search results. Each row shows the result's key value passed through
 * StringUtil.highlight with the current keywords, plus an icon chosen from the result's type code.
 * The owner sets the keywords with updateKeyWords and fills the list through the add and remove
 * methods. The keywords are read when a row is bound, so changing them affects only rows bound
 * afterwards. Tapping a row sends the tapped SearchResultInfo to the owner's Handler in the
 * message Bundle.
 */
package com.telrofen.xtmedic.adapter.Recommendw;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.func.StringUtil;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Recommendw.SearchResultInfo;

import java.util.ArrayList;

public class SearchResultAdapter
  extends BaseAdapter
{
  private Context mContext = null;
  private Handler mHandler = null;
  /**
   * Starts empty and is read on every getView call; a null set through updateKeyWords is passed
   * straight to highlight.
   */
  private String mKeyWords = "";
  private ArrayList<SearchResultInfo> mArrayList = new ArrayList<SearchResultInfo>();
  
  public SearchResultAdapter(Context context) {
    updateContext(context);
  }
  
  public SearchResultAdapter(Context context, Handler handler) {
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
  
  public void addItem(SearchResultInfo searchResultInfo) {
    this.mArrayList.add(searchResultInfo);
  }
  
  /**
   * Copies elements one by one in order; a null argument throws before anything is added.
   */
  public void addItemArrayList(ArrayList<SearchResultInfo> arrayList) {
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
    ViewHolder viewHolder = null;
    final SearchResultInfo info = this.mArrayList.get(position);
    // A null view means there is no row to recycle, so the layout is inflated once and its views
    // are cached in the tag; later calls reuse them through getTag.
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
    view.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // Hand the clicked item to the owner's handler
        Message msg = new Message();
        msg.obj = SearchResultAdapter.this;
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.tutor.objecttran.ser", info);
        msg.setData(bundle);
        SearchResultAdapter.this.mHandler.sendMessage(msg);
      }
    });
    if (info != null) {
      SpannableStringBuilder textString = StringUtil.highlight(info.getKeyvalue(), this.mKeyWords);
      viewHolder.nameTV.setText(textString);
      // Pick the icon by result type
      String type = info.getType();
      // Codes are compared as strings, so "1" matches but " 1" does not. Any other code, such as
      // "7" or a null type, sets no icon, so a recycled row keeps the icon it showed before.
      if ("1".equals(type))
        viewHolder.iconIV.setImageResource(R.drawable.icon_recommend_subject);
      else if ("2".equals(type))
        viewHolder.iconIV.setImageResource(R.drawable.icon_recommend_author);
      else if ("3".equals(type))
        viewHolder.iconIV.setImageResource(R.drawable.icon_recommend_booklist);
      else if ("4".equals(type))
        viewHolder.iconIV.setImageResource(R.drawable.icon_recommend_awards);
      else if ("5".equals(type))
        viewHolder.iconIV.setImageResource(R.drawable.icon_recommend_press);
      else if ("6".equals(type))
        viewHolder.iconIV.setImageResource(R.drawable.icon_recommend_agency);
      else if ("9".equals(type)) {
        viewHolder.iconIV.setImageResource(R.drawable.icon_recommend_ebook);
      }
    }
    return view;
  }
  
  private static class ViewHolder {
    ImageView iconIV;
    TextView nameTV;
  }
}
