/*
 * Feeds a list view with book rows built from BookInfo objects that callers add through addItem,
 * addItemArrayList and removeAll. getView inflates a row only when no recycled view is offered,
 * caches the row's child views in a ViewHolder kept as the view's tag, and fills them from the
 * book at that position. A tap on a row sends a message with what = 1 to the handler given through
 * the two-argument constructor or updateHandler. The message carries this adapter in obj and the
 * BookInfo in its data bundle. The context is used both to inflate rows and to read the string
 * resources that prefix the year and the reader count.
 */
package com.telrofen.xtmedic.adapter.Selections;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Selections.BookInfo;

import java.io.File;
import java.util.ArrayList;

public class BookListAdapter extends BaseAdapter {
    private Context mContext = null;
    private Handler mHandler = null;
    /**
     * Backing list whose indices are the positions the list view asks for; none of the mutators
     * call notifyDataSetChanged, so the caller has to after changing it.
     */
    private ArrayList<BookInfo> mArrayList = new ArrayList<BookInfo>();

    public void updateContext(Context context) {
        mContext = context;
    }

    /**
     * The click listeners read mHandler when a tap happens, not when the row is bound, so a
     * handler set here later is also used by rows already on screen.
     */
    public void updateHandler(Handler handler) {
        mHandler = handler;
    }

    public void removeAll() {
        mArrayList.clear();
    }

    public void addItem(BookInfo object) {
        mArrayList.add(object);
    }

    /**
     * Appends in order after the existing items, with no check for duplicates.
     */
    public void addItemArrayList(ArrayList<BookInfo> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            mArrayList.add(arrayList.get(i));
        }
    }

    public BookListAdapter(Context context) {
        updateContext(context);
    }

    public BookListAdapter(Context context, Handler handler) {
        updateContext(context);
        updateHandler(handler);
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int index) {
        return mArrayList.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The id is the position itself, so an id names a different book once the list is cleared
        // or refilled.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before the recycle check, so position must be below getCount().
        final BookInfo bookInfo = mArrayList.get(position);
        // Every row gets its ViewHolder tag here, which is what lets the cast below trust getTag()
        // on a recycled row.
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // With a null parent, the layout_* attributes of the row's root element are not
            // applied.
            convertView = inflater.inflate(R.layout.listadapter_selections_book, null);
            ImageView coverImageView = (ImageView) convertView.findViewById(R.id.listadapter_selections_book_imageview_cover);
            ImageView tagImageView = (ImageView) convertView.findViewById(R.id.listadapter_selections_book_imageview_tag);
            TextView yearTextView = (TextView) convertView.findViewById(R.id.listadapter_selections_book_textview_year);
            TextView authorTextView = (TextView) convertView.findViewById(R.id.listadapter_selections_book_textview_author);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.listadapter_selections_book_textview_name);
            TextView readerTextView = (TextView) convertView.findViewById(R.id.listadapter_selections_book_textview_reader);
            TextView scoreTextView = (TextView) convertView.findViewById(R.id.listadapter_selections_book_textview_score);
            RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.listadapter_selections_book_ratingbar);

            ViewHolder holder = new ViewHolder();
            holder.coverImageView = coverImageView;
            holder.tagImageView = tagImageView;
            holder.yearTextView = yearTextView;
            holder.authorTextView = authorTextView;
            holder.nameTextView = nameTextView;
            holder.scoreTextView = scoreTextView;
            holder.readerTextView = readerTextView;
            holder.ratingBar = ratingBar;
            holder.mTvFullText = (TextView) convertView.findViewById(R.id.listadapter_fullText);
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // The listener is replaced on every bind, so a recycled row reports the book it currently
        // shows, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                msg.obj = BookListAdapter.this;
                msg.what = 1;
                Bundle bundle = new Bundle();
                // BookInfo must be Serializable. InstituteListAdapter uses the same key, so one
                // receiver can read either adapter's item the same way.
                bundle.putSerializable("com.tutor.objecttran.ser", bookInfo);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
        //下面是进行视图的绘制
        if (bookInfo != null) {
            File imageFile = new File(bookInfo.getImagePath());
            // Both branches set an image, so a recycled row never keeps the previous book's cover;
            // a missing file falls back to the default drawable.
            if (imageFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(bookInfo.getImagePath());
                holder.coverImageView.setImageBitmap(bitmap);
            } else {
                holder.coverImageView.setImageResource(R.drawable.app_default);
            }

            // INVISIBLE keeps the year's space in the layout. The else branch restores VISIBLE
            // because a recycled row may have been hidden before; for a year of "2010" it shows
            // the publish prefix followed by 2010.
            if (bookInfo.getYear().isEmpty()) {
                holder.yearTextView.setVisibility(View.INVISIBLE);
            } else {
                holder.yearTextView.setText(mContext.getResources().getString(R.string.selections_book_publish) + bookInfo.getYear());
                holder.yearTextView.setVisibility(View.VISIBLE);
            }
            holder.authorTextView.setText(bookInfo.getAuthor());
            holder.nameTextView.setText(bookInfo.getName());
            // A count of 12 is shown as "(12)".
            holder.scoreTextView.setText("(" + String.valueOf(bookInfo.getCount()) + ")");
            // A read count of 300 becomes "300" plus a space and the reader string.
            holder.readerTextView.setText(String.valueOf(bookInfo.getReadNum()) + " " + mContext.getResources().getString(R.string.selections_book_reader));
            holder.ratingBar.setRating((float) bookInfo.getScore());
            //是否是全文阅读
            holder.tagImageView.setVisibility(View.VISIBLE);
            // The full-text label shows when either the ePub or the PDF size is positive.
            if (bookInfo.getEPubSize() > 0 || bookInfo.getPdfSize() > 0) {
                holder.mTvFullText.setVisibility(View.VISIBLE);
            } else {
                holder.mTvFullText.setVisibility(View.GONE);
            }
            if (bookInfo.isHot()) {
                holder.tagImageView.setImageResource(R.drawable.selections_book_hot);
            } else if (bookInfo.isNew()) {
                holder.tagImageView.setImageResource(R.drawable.selections_book_new);
            } else {
                holder.tagImageView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Filled once per inflated row so that each bind skips the findViewById lookups.
     */
    private static class ViewHolder {
        ImageView coverImageView;
        ImageView tagImageView;
        TextView yearTextView;
        TextView authorTextView;
        TextView nameTextView;
        TextView scoreTextView;
        TextView readerTextView;//图书阅读次数
        RatingBar ratingBar;
        TextView mTvFullText;
    }
}
