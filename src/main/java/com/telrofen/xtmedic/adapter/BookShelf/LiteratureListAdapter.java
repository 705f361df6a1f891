/*
 * Adapts a list of LiteratureInfo entries to list rows showing title, author and a download-state
 * label for the entry's PDF. Callers fill or clear the list through addItem, addItemArrayList and
 * removeAll and refresh the view themselves. getView reuses rows through a ViewHolder, checks the
 * local PDF file and then asks HttpDownLoadThread about that file path. A tap on a row posts the
 * entry to the owner's Handler.
 */
package com.telrofen.xtmedic.adapter.BookShelf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.BookShelf.LiteratureInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * LiterateList：ListView适配器
 *
 * */
public class LiteratureListAdapter extends BaseAdapter {
    /**
     * Needed both for inflating rows and for reading the state strings.
     */
    private Context mContext = null;
    /**
     * Receives the row-tap message; must be set before any row is tapped.
     */
    private Handler mHandler = null;
    private ArrayList<LiteratureInfo> mArrayList = new ArrayList<>();
    /**
     * Stored by updateEditState; getView does not read it.
     */
    private boolean bEditing = false;

    /**
     * 视图控件Holder
     * */
    private static class ViewHolder {
        public TextView name;
        public TextView author;
        public TextView state;
        public ProgressBar progressBar;
    }

    /**
     * LiterateList：ListAdapter构造函数
     * @param context(当前上下文)
     * @param handler(消息传递Handler)
     * */
    public LiteratureListAdapter(Context context, Handler handler) {
        updateContext(context);
        updateHandler(handler);
    }

    /**
     * LiterateList：更新上下文
     * @param context(当前上下文)
     * */
    public void updateContext(Context context) {
        mContext = context;
    }

    /**
     * LiterateList：更新Handler
     * @param handler(消息传递Handler)
     * */
    public void updateHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * LiterateList：更新编辑状态
     * @param editState(是否处于编辑状态)
     * */
    public void updateEditState(boolean editState) {
        bEditing = editState;
        // Triggers a rebind of the visible rows.
        notifyDataSetChanged();
    }

    /**
     * LiterateList：清空列表
     * */
    public void removeAll() {
        // Like the add methods, leaves notifyDataSetChanged to the caller.
        mArrayList.clear();
    }

    /**
     * LiterateList：增加列表对象
     * @param object(LiterateInfo对象)
     * */
    public void addItem(final LiteratureInfo object) {
        mArrayList.add(object);
    }
    
    /**
     * LiterateList：增加列表对象列表
     * @param arrayList(LiterateInfo对象数组)
     * */
    public void addItemArrayList(final ArrayList<LiteratureInfo> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            // Appends in the given order; a null list throws NullPointerException on size().
            mArrayList.add(arrayList.get(i));
        }
    }

    /**
     * LiterateList：获取列表对象数量
     * @return int(列表的对象数量)
     * */
    public int getCount() {
        return mArrayList.size();
    }

    /**
     * LiterateList：获取指定列表对象
     * @param position(对象在列表中的位置)
     * @return Object(指定的列表的对象)
     * */
    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    /**
     * LiterateList：获取指定列表对象ID
     * @param position(对象在列表中的位置)
     * @return long(指定的列表的对象ID)
     * */
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    /**
     * LiterateList：获取指定位置的ListView
     * @param i(列表中指定位置)
     * @param view(ListView控件)
     * @param parent(父布局)
     * @return View(指定位置的ListView)
     * */
    public View getView(int i, View view, ViewGroup parent) {
        final LiteratureInfo literatureInfo = mArrayList.get(i);
        ViewHolder viewHolder;

        // Inflate and look up children once per new row, caching them in the tag so recycled rows
        // reuse them.
        if (view == null) {
            // Inflated without a parent, so the root layout's own layout_ attributes are not
            // applied against the list.
            view = LayoutInflater.from(mContext).inflate(R.layout.listadapter_bookshelf_literature, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.listadapter_bookshelf_literature_textview_title);
            viewHolder.author = (TextView) view.findViewById(R.id.listadapter_bookshelf_literature_textview_author);
            viewHolder.state = (TextView) view.findViewById(R.id.listadapter_bookshelf_literature_textview_state);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.listadapter_bookshelf_literature_progressbar);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // 设置当前ListView点击内容
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Message code 1 with the adapter as obj; the entry goes serialized under the
                // shared bundle key. A new listener on every bind keeps the captured entry
                // matching the recycled row.
                Message msg = new Message();
                msg.obj = LiteratureListAdapter.this;
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.tutor.objecttran.ser", literatureInfo);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });

        // 设置当前ListView文件显示内容
        if (literatureInfo != null) {
            // 显示书籍名称
            if (literatureInfo.getName().isEmpty()) {
                // Visibility is set in both branches because a recycled row may have hidden this
                // field for an earlier entry.
                viewHolder.name.setVisibility(View.GONE);
            } else {
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.name.setText(literatureInfo.getName());
            }

            // 显示书籍作者
            if (literatureInfo.getAuthor().isEmpty()) {
                viewHolder.author.setVisibility(View.GONE);
            } else {
                viewHolder.author.setVisibility(View.VISIBLE);
                viewHolder.author.setText(literatureInfo.getAuthor());
            }

            // Reset for recycling; with no PDF path the label stays at the "no file" string.
            viewHolder.progressBar.setVisibility(View.GONE);
            String strState = mContext.getResources().getString(R.string.bookshelf_book_nofile);

            // 设置当前ListView下载状态与进度条
            if (!literatureInfo.getPdfPath().isEmpty()) {
                // Only the PDF path is considered, and the queue is queried by file path rather
                // than URL.
                strState = mContext.getResources().getString(R.string.bookshelf_book_nodownload);
                File pdfFile = new File(literatureInfo.getPdfPath());

                if (pdfFile.exists()) { // 文件已下载
                    // The checks run in order: existing file, then Downloading, then Waiting; if
                    // none match the label stays "not downloaded" with the bar hidden.
                    strState = mContext.getResources().getString(R.string.bookshelf_book_downloaded);
                } else if(HttpDownLoadThread.getInstance().isDownloadingByFilePath(literatureInfo.getPdfPath()) == HttpDownLoadThread.Downloading) { // 文件正在下载
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    strState = mContext.getResources().getString(R.string.resource_file_downloading);
                } else if(HttpDownLoadThread.getInstance().isDownloadingByFilePath(literatureInfo.getPdfPath()) == HttpDownLoadThread.Waiting) { // 文件等待下载
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    strState = mContext.getResources().getString(R.string.resource_file_waiting);
                }
            }
            viewHolder.state.setText(strState);
        }

        return view;
    }
}
