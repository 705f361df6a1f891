/*
 * Lays out the views an adapter produces from left to right, wrapping onto a new line when the
 * next view would overflow the width inside the padding. setAdapter registers an observer, so each
 * data change calls rebuild, which drops every child and recreates them from the adapter, each
 * with a click handler that reports its position. onMeasure and onLayout run the same wrapping
 * walk over the visible children: the first sizes the layout and the second places the children.
 * The two walks must stay in step.
 */
package com.gallabex.cmnobject.ui.taglayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gallabex.cmnobject.R;

/** Flow layout of an adapter's views, wrapping to new lines; isFixed gives columnSize equal columns. */
public class TagCloudLayout extends ViewGroup {

    /**
     * Receives the adapter position of a tapped tag.
     */
    public interface TagItemClickListener {
        void itemClick(int position);
    }

    private int mLineSpacing;
    private int mTagSpacing;
    private boolean mIsFixed;
    private int mColumnSize;
    private BaseAdapter mAdapter = null;
    private TagItemClickListener mListener = null;
    /**
     * Any notifyDataSetChanged on the attached adapter triggers a full rebuild of the child views.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public TagCloudLayout(Context context) {
        this(context, null);
    }

    public TagCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagCloudLayout);
        // The default spacing is 8dp converted to pixels, e.g. 16px at density 2.0.
        mLineSpacing = a.getDimensionPixelSize(R.styleable.TagCloudLayout_lineSpacing, (int) (8 * density));
        mTagSpacing = a.getDimensionPixelSize(R.styleable.TagCloudLayout_tagSpacing, (int) (8 * density));
        mIsFixed = a.getBoolean(R.styleable.TagCloudLayout_isFixed, false);
        // Clamped to at least 1 so the column-width division in onMeasure never divides by zero.
        mColumnSize = Math.max(1, a.getInt(R.styleable.TagCloudLayout_columnSize, 3));
        a.recycle();
    }

    public void setAdapter(BaseAdapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer rebuild this
        // layout.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    public void setItemClickListener(TagItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Passing null as convertView means no view is reused, and each rebuild inflates fresh views.
     */
    private void rebuild() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Copied to a final local so each click handler reports its own index, not the last
            // value of the loop.
            final int position = i;
            View view = mAdapter.getView(i, null, this);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.itemClick(position);
                    }
                }
            });
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width bound nothing wraps, and fixed columns cannot be computed.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int available = maxWidth - getPaddingLeft() - getPaddingRight();
        // Width of each column after the gaps between columns are subtracted; e.g. 320px
        // available, 8px spacing and 3 columns give (320 - 16) / 3 = 101px.
        int fixedWidth = (available - mTagSpacing * (mColumnSize - 1)) / mColumnSize;
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Fixed columns apply only when a width bound exists; otherwise each child keeps its
            // own measured width.
            if (mIsFixed && maxWidth != Integer.MAX_VALUE) {
                child.measure(MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
            // A child wider than the space counts as exactly the available width, so it fills one
            // line by itself.
            int w = Math.min(child.getMeasuredWidth(), available);
            // The x > 0 check keeps the first child of a line in place even when it alone fills
            // the width, so a line always holds at least one child.
            if (x > 0 && x + w > available) {
                height += lineHeight + mLineSpacing;
                x = 0;
                lineHeight = 0;
            }
            x += w + mTagSpacing;
            // x already includes a trailing gap, so the gap is subtracted to get the true line
            // width.
            widest = Math.max(widest, x - mTagSpacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The last line has no following line spacing, so only its height and the vertical padding
        // are added.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // In EXACTLY mode the parent's width is used; otherwise the widest line plus padding,
        // capped by the bound.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? maxWidth : Math.min(maxWidth, widest + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the same clamp and wrap rule as onMeasure, so the children land on the lines that
        // measurement counted.
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = Math.min(child.getMeasuredWidth(), available);
            if (x > 0 && x + w > available) {
                y += lineHeight + mLineSpacing;
                x = 0;
                lineHeight = 0;
            }
            // Each child is placed at its measured height and aligned to the top of its line.
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + child.getMeasuredHeight());
            x += w + mTagSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
