/*
 * Adapts an in-memory list of BookInfo entries to a grid of book cells, each showing a cover,
 * name, author and a download-state label. Callers fill the list with addItem, addItemArrayList or
 * removeAll and then refresh the grid themselves. getView recycles cells through a ViewHolder and
 * derives the label from local files and the HttpDownLoadThread queue. Tapping a cell either sends
 * the book to the owner's Handler or, in edit mode, toggles the selected flag kept on the BookInfo
 * itself, which getSelectedArrayList later collects.
 */
package com.telrofen.xtmedic.adapter.BookShelf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Selections.BookInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Book：GridView适配器
 *
 * */
public class BookGridAdapter extends BaseAdapter {
    /**
     * Used both to inflate cells and to look up the state strings, so it must be set before the
     * grid asks for a view.
     */
    private Context mContext = null;
    /**
     * Receives the open-book message when a cell is tapped outside edit mode, so it must be
     * non-null by then.
     */
    private Handler mHandler = null;
    /**
     * Backing data in grid order; selection state lives on each BookInfo here rather than in a
     * separate index set.
     */
    private ArrayList<BookInfo> mArrayList = new ArrayList<>();
    /**
     * Reused result buffer for getSelectedArrayList, refilled on every call.
     */
    private ArrayList<BookInfo> mSelectedArrayList = new ArrayList<>();
    private boolean bEditing = false;

    /**
     * 视图控件Holder
     * */
    private static class ViewHolder {
        public TextView name;
        public TextView author;
        public TextView state;
        public ImageView imageview;
        public ProgressBar progressBar;
        public ImageButton selectedBtn;
    }

    /**
     * Book：GridAdapter构造函数
     * @param context(当前上下文)
     * @param handler(消息传递Handler)
     * */
    public BookGridAdapter(Context context, Handler handler) {
        updateContext(context);
        updateHandler(handler);
    }

    /**
     * Book：更新上下文
     * @param context(当前上下文)
     * */
    public void updateContext(Context context) {
        mContext = context;
    }

    /**
     * Book：更新Handler
     * @param handler(消息传递Handler)
     * */
    public void updateHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Book：更新编辑状态
     * @param editState(是否处于编辑状态)
     * */
    public void updateEditState(boolean editState) {
        bEditing = editState;
        // Rebinds the visible cells so each select button is shown or hidden to match the new
        // mode.
        notifyDataSetChanged();
    }

    /**
     * Book：获取编辑选中的书籍列表
     * @return ArrayList(编辑选中的BookInfo书籍列表)
     * */
    public ArrayList<BookInfo> getSelectedArrayList() {
        // Rebuilt from the flags on every call and the same list instance is returned, so a
        // reference from an earlier call changes too; e.g. books A (selected), B, C (selected)
        // give [A, C].
        mSelectedArrayList.clear();

        for (int i = 0; i < mArrayList.size(); i++) {
            if(mArrayList.get(i).isSelected()) {
                mSelectedArrayList.add(mArrayList.get(i));
            }
        }

        return mSelectedArrayList;
    }

    /**
     * Book：清空书籍列表
     * */
    public void removeAll() {
        // Does not notify the grid; the caller must call notifyDataSetChanged after changing the
        // data.
        mArrayList.clear();
    }

    /**
     * Book：增加书籍信息对象
     * @param object(BookInfo对象)
     * */
    public void addItem(final BookInfo object) {
        // Appends without checking for duplicates, and like removeAll leaves the refresh to the
        // caller.
        mArrayList.add(object);
    }
    
    /**
     * Book：增加书籍信息对象列表
     * @param arrayList(BookInfo对象数组)
     * */
    public void addItemArrayList(final ArrayList<BookInfo> arrayList) {
        // Copies entries in order onto the end; a null list throws NullPointerException on size().
        for (int i = 0; i < arrayList.size(); i++) {
            mArrayList.add(arrayList.get(i));
        }
    }

    /**
     * Book：获取列表书籍对象数量
     * @return int(GridView列表的书籍对象数量)
     * */
    public int getCount() {
        return mArrayList.size();
    }

    /**
     * Book：获取指定列表书籍对象
     * @param position(书籍对象在列表中的位置)
     * @return Object(指定的GridView列表的书籍对象)
     * */
    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    /**
     * Book：获取指定列表书籍对象ID
     * @param position(书籍对象在列表中的位置)
     * @return long(指定的GridView列表的书籍对象ID)
     * */
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the current order rather than the book.
        return position;
    }

    /**
     * Book：获取指定位置的GridView
     * @param index(列表中指定位置)
     * @param view(GridView控件)
     * @param parent(父布局)
     * @return View(指定位置的GridView)
     * */
    public View getView(final int index, View view, ViewGroup parent) {
        final BookInfo bookInfo = mArrayList.get(index);
        final ViewHolder viewHolder;

        // A null view means a fresh cell: inflate it once, look up its children and cache them in
        // the tag so recycled cells skip the lookups.
        if (view == null) {
            // Inflated without a parent, so the layout's own root layout_ attributes are not
            // applied against the grid.
            view = LayoutInflater.from(mContext).inflate(R.layout.gridadapter_bookshelf_book, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.gridadapter_bookshelf_book_textview_name);
            viewHolder.author = (TextView) view.findViewById(R.id.gridadapter_bookshelf_book_textview_author);
            viewHolder.state = (TextView) view.findViewById(R.id.gridadapter_bookshelf_book_textview_state);
            viewHolder.imageview = (ImageView) view.findViewById(R.id.gridadapter_bookshelf_book_imageview);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.gridadapter_bookshelf_book_textview_progressbar);
            viewHolder.selectedBtn = (ImageButton) view.findViewById(R.id.gridadapter_bookshelf_book_imagebtn_select);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // 设置当前GridView点击内容
        View.OnClickListener onClickListener = new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is rebuilt on every bind, so it captures this cell's index and
                // holder even when the view is recycled; edit mode flips the model flag and swaps
                // the icon directly without a full rebind.
                if (bEditing == true) { // 编辑状态
                    if (mArrayList.get(index).isSelected()) {
                        mArrayList.get(index).setSelected(false);
                        viewHolder.selectedBtn.setImageResource(R.drawable.fragment_bookshelf_unselected);
                    } else {
                        mArrayList.get(index).setSelected(true);
                        viewHolder.selectedBtn.setImageResource(R.drawable.fragment_bookshelf_selected);
                    }
                } else { // 普通状态
                    // Message code 1 with the adapter as obj lets the handler tell which adapter
                    // sent it; the book travels serialized under the shared bundle key.
                    Message msg = new Message();
                    msg.obj = BookGridAdapter.this;
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("com.tutor.objecttran.ser", bookInfo);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        };
        view.setOnClickListener(onClickListener);
        // The select button gets the same listener as the cell, so tapping either toggles
        // selection or opens the book alike.
        viewHolder.selectedBtn.setOnClickListener(onClickListener);

        // 设置当前GridView文件显示内容
        if (bookInfo != null) {
            // 显示书籍图片
            viewHolder.imageview.setImageResource(R.drawable.ic_book_default);
            // The default cover was just set so a recycled cell never keeps the previous book's
            // image; it is replaced only when the path is non-empty and names an existing regular
            // file, decoded on the calling thread.
            if (!bookInfo.getImagePath().isEmpty()) {
                File imageFile = new File(bookInfo.getImagePath());

                if(imageFile.exists() && imageFile.isFile()) {
                    viewHolder.imageview.setImageBitmap(BitmapFactory.decodeFile(bookInfo.getImagePath()));
                }
            }

            // 显示书籍名称
            viewHolder.name.setText(bookInfo.getName());
            // 显示书籍作者
            viewHolder.author.setText(bookInfo.getAuthor());
            // Reset first because the view may be recycled; with both file paths empty the label
            // stays at the "no file" string.
            viewHolder.progressBar.setVisibility(View.GONE);
            String strState = mContext.getResources().getString(R.string.bookshelf_book_nofile);

            // 设置当前GridView下载状态与进度条
            if (!bookInfo.getPdfPath().isEmpty() || !bookInfo.getEPubPath().isEmpty()) {
                // Once either path is set the label falls back to "not downloaded". E.g. PDF
                // missing, PDF URL Waiting, EPUB URL not Downloading: the waiting branch shows the
                // bar; with neither Waiting nor Downloading the label stays and the bar stays
                // hidden.
                strState = mContext.getResources().getString(R.string.bookshelf_book_nodownload);
                File pdfFile = new File(bookInfo.getPdfPath());
                File epubFile = new File(bookInfo.getEPubPath());

                // Either local file existing counts as downloaded and wins over any queue state.
                if (pdfFile.exists() || epubFile.exists()) { // 文件已下载
                    strState = mContext.getResources().getString(R.string.bookshelf_book_downloaded);
                } else if(HttpDownLoadThread.getInstance().isDownloading(bookInfo.getPdfUrl()) != HttpDownLoadThread.Downloading &&
                    HttpDownLoadThread.getInstance().isDownloading(bookInfo.getEPubUrl()) != HttpDownLoadThread.Downloading) { // 文件未在下载
                    if (HttpDownLoadThread.getInstance().isDownloading(bookInfo.getPdfUrl()) == HttpDownLoadThread.Waiting ||
                        HttpDownLoadThread.getInstance().isDownloading(bookInfo.getEPubUrl()) == HttpDownLoadThread.Waiting) { // 文件等待下载
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        strState = mContext.getResources().getString(R.string.resource_file_waiting);
                    }
                } else { // 文件正在下载
                    // Reached only when at least one of the two URLs reports Downloading.
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    strState = mContext.getResources().getString(R.string.resource_file_downloading);
                }
            }
            viewHolder.state.setText(strState);

            // 设置当前GridView编辑状态显示
            if (bEditing == true) {
                // The icon must be set in both cases because a recycled button may still show the
                // previous book's state.
                viewHolder.selectedBtn.setVisibility(View.VISIBLE);
                if (bookInfo.isSelected()) {
                    viewHolder.selectedBtn.setImageResource(R.drawable.fragment_bookshelf_selected);
                } else {
                    viewHolder.selectedBtn.setImageResource(R.drawable.fragment_bookshelf_unselected);
                }
            } else {
                // Hidden outside edit mode, so the button cannot be tapped there.
                viewHolder.selectedBtn.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
