/*
 * Adapts RecommendInfo entries to list rows, each with a name and either a horizontal image strip
 * or a horizontal text strip. getView picks the strip from the entry's type, "1" for images and
 * "3" for text, and feeds it that entry's item list. Every tap, whether on the row or on an item
 * in either strip, becomes a Message to the owner's Handler, with a separate code for each of the
 * three cases. A Handler must be provided, through the two-argument constructor or updateHandler,
 * before any tap arrives.
 */
package com.telrofen.xtmedic.adapter.Recommend;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallabex.cmnobject.ui.ImageHListView;
import com.gallabex.cmnobject.ui.OnImageHListViewClick;
import com.gallabex.cmnobject.ui.OnTextHListViewClick;
import com.gallabex.cmnobject.ui.TextHListView;
import com.gallabex.cmnobject.vo.ImageHListItem;
import com.gallabex.cmnobject.vo.TextHListItem;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Recommend.RecommendInfo;

import java.util.ArrayList;

/**
 * Recommend：ListView适配器
 *
 * */
public class RecommendListAdapter extends BaseAdapter {
    private Context mContext = null;
    private Handler mHandler = null;
    /**
     * Backing data in row order.
     */
    private ArrayList<RecommendInfo> mArrayList = new ArrayList<>();

    /**
     * 视图控件Holder
     * */
    private static class ViewHolder {
        public ImageHListView mImageHListView;
        public TextHListView mTextHListView;
        public TextView mTextView;
    }

    /**
     * Recommend：ListAdapter构造函数
     * @param context(当前上下文)
     * */
    public RecommendListAdapter(Context context) {
        // Leaves mHandler null; updateHandler must be called before rows are tapped.
        updateContext(context);
    }

    /**
     * Recommend：ListAdapter构造函数
     * @param context(当前上下文)
     * @param handler(消息传递Handler)
     * */
    public RecommendListAdapter(Context context, Handler handler) {
        updateContext(context);
        updateHandler(handler);
    }

    /**
     * Recommend：更新上下文
     * @param context(当前上下文)
     * */
    public void updateContext(Context context) {
        mContext = context;
    }

    /**
     * Recommend：更新Handler
     * @param handler(消息传递Handler)
     * */
    public void updateHandler(Handler handler) {
        // Every click listener reads this field when it fires, so replacing it takes effect for
        // existing rows.
        mHandler = handler;
    }

    /**
     * Recommend：清空列表
     * */
    public void removeAll() {
        // Leaves notifyDataSetChanged to the caller, as the add methods do.
        mArrayList.clear();
    }

    /**
     * Recommend：增加列表对象
     * @param object(RecommendInfo对象)
     * */
    public void addItem(final RecommendInfo object) {
        mArrayList.add(object);
    }

    /**
     * Recommend：增加列表对象列表
     * @param arrayList(RecommendInfo对象数组)
     * */
    public void addItemArrayList(final ArrayList<RecommendInfo> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            // Appends in order; a null list throws NullPointerException on size().
            mArrayList.add(arrayList.get(i));
        }
    }

    /**
     * Recommend：获取列表对象数量
     * @return int(列表的对象数量)
     * */
    public int getCount() {
        return mArrayList.size();
    }

    /**
     * Recommend：获取指定列表对象
     * @param index(对象在列表中的位置)
     * @return Object(指定的列表的对象)
     * */
    public Object getItem(int index) {
        return mArrayList.get(index);
    }

    /**
     * Recommend：获取指定列表对象ID
     * @param index(对象在列表中的位置)
     * @return long(指定的列表的对象ID)
     * */
    public long getItemId(int index) {
        // The id is just the position.
        return index;
    }

    /**
     * Recommend：获取指定位置的ListView
     * @param i(列表中指定位置)
     * @param view(ListView控件)
     * @param viewGroup(父布局)
     * @return View(指定位置的ListView)
     * */
    public View getView(int i, View view, ViewGroup viewGroup) {
        final RecommendInfo recommendInfo = mArrayList.get(i);
        ViewHolder viewHolder;

        if (view == null) {
            // Inflated without a parent, so the root layout's own layout_ attributes are not
            // applied against the list.
            view = LayoutInflater.from(mContext).inflate(R.layout.listadapter_recommend, null);
            viewHolder = new ViewHolder();
            viewHolder.mImageHListView = (ImageHListView) view.findViewById(R.id.listadapter_recommend_listview_image);
            // Strip style is applied only when a row is first inflated, since recycled rows keep
            // it.
            viewHolder.mImageHListView.setType(ImageHListView.Type_ImageWithName, R.drawable.app_default);
            // getDimension returns pixels as a float and the cast truncates it, e.g. 30.75 becomes
            // 30.
            int textsize = (int)(mContext.getResources().getDimension(R.dimen.textsize_22px));
            int textcolor = mContext.getResources().getColor(R.color.white);
            viewHolder.mTextHListView = (TextHListView) view.findViewById(R.id.listadapter_recommend_listview_text);
            viewHolder.mTextHListView.updateTextStyle(textsize,textcolor);
            viewHolder.mTextView = (TextView) view.findViewById(R.id.listadapter_recommend_textview_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // 设置当前ListView点击内容
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 1 marks a tap on the row itself; the entry goes serialized under the shared
                // bundle key.
                Message msg = new Message();
                msg.obj = RecommendListAdapter.this;
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.tutor.objecttran.ser", recommendInfo);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
        // Listeners are set again on every bind so they capture the entry now shown in a recycled
        // row.
        viewHolder.mImageHListView.setOnImageHListViewClick(new OnImageHListViewClick(){
            @Override
            public void clicked(ImageHListItem imageHListItem) {
                Message msg = new Message();
                msg.obj = RecommendListAdapter.this;
                // Code 30467 marks an image-strip item tap; the ImageHListItem is put as
                // Serializable.
                msg.what = 30467;
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.tutor.objecttran.ser", imageHListItem);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
        viewHolder.mTextHListView.setOnTextHListViewClick(new OnTextHListViewClick(){
            @Override
            public void clicked(TextHListItem textHListItem) {
                Message msg = new Message();
                msg.obj = RecommendListAdapter.this;
                // Code 30468 marks a text-strip item tap; this item goes in as a Parcelable under
                // the same key, so the receiver must read each code with the matching getter.
                msg.what = 30468;
                Bundle bundle = new Bundle();
                bundle.putParcelable("com.tutor.objecttran.ser", textHListItem);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });

        // 设置当前ListView文件显示内容
        if (recommendInfo != null) {
            viewHolder.mTextView.setText(recommendInfo.getName());
            // Type "1" shows the image strip and hides the text strip; the other strip is hidden
            // so a recycled row doesn't show both.
            if(recommendInfo.getType().equals("1")){
                viewHolder.mImageHListView.setVisibility(View.VISIBLE);
                viewHolder.mTextHListView.setVisibility(View.GONE);
                viewHolder.mImageHListView.updateView(recommendInfo.getImageHListItemArrayList());
            }else if(recommendInfo.getType().equals("3")){
                // Type "3" shows the text strip and hides the image strip.
                viewHolder.mImageHListView.setVisibility(View.GONE);
                viewHolder.mTextHListView.setVisibility(View.VISIBLE);
                viewHolder.mTextHListView.updateView(recommendInfo.getTextHListItemArrayList());
            }
        }

        return view;
    }
}
