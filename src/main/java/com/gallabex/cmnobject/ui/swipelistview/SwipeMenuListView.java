/*
 * Tracks one touch gesture at a time in dispatchTouchEvent. A down picks the touched row and may
 * close an open menu. A move that is mostly horizontal and past the touch slop becomes a swipe
 * that scrolls the row with the finger, and an up snaps the row fully open or shut at the halfway
 * mark. The wrapping adapter builds each new row through createRow, reuses recycled rows and
 * resets their scroll, while mOpenRow tracks at most one open row.
 */
package com.gallabex.cmnobject.ui.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * ListView whose rows, swiped to the left, reveal the menu buttons made by the SwipeMenuCreator.
 * Each adapter row is wrapped in a MenuRow holding the row and, right of it (off-screen), the buttons.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator mMenuCreator = null;
    private OnMenuItemClickListener mOnMenuItemClickListener = null;
    /**
     * Minimum finger travel in px before a move may count as a swipe.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * The row's scroll at touch down, so a drag on an open row starts from its open offset.
     */
    private int mStartScroll;
    private boolean mSwiping = false;
    /**
     * Set when the down only closed an open menu; the rest of that gesture is swallowed.
     */
    private boolean mIgnoreGesture = false;
    /**
     * The row under the current gesture; null when the touch is off the rows or on a view that is
     * not a MenuRow.
     */
    private MenuRow mTouchRow = null;
    /**
     * The row that is scrolled fully open, if any.
     */
    private MenuRow mOpenRow = null;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter is wrapped so each row gets its menu; null clears the list.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void closeMenu() {
        if (mOpenRow != null) {
            // Snaps back at once, without animation.
            mOpenRow.scrollTo(0, 0);
            mOpenRow = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mIgnoreGesture = false;
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Off the rows pointToPosition returns -1, so getChildAt gets an out-of-range
                // index, returns null and leaves mTouchRow null.
                View child = getChildAt(position - getFirstVisiblePosition());
                mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
                // With a menu open, a down on another row, or on the open row left of its buttons,
                // only closes it; a down on the buttons falls through so their click works. With a
                // 1080 px row and a 300 px menu, any x below 780 closes.
                if (mOpenRow != null && (mTouchRow != mOpenRow
                        || ev.getX() < mOpenRow.getWidth() - mOpenRow.mMenuWidth)) {
                    closeMenu();
                    mIgnoreGesture = true;
                    // Returning true without passing the down on keeps the list from starting an
                    // item click or long press.
                    return true;
                }
                mStartScroll = mTouchRow != null ? mTouchRow.getScrollX() : 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mIgnoreGesture) {
                    return true;
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (!mSwiping && mTouchRow != null && mTouchRow.canSwipe()
                        && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mSwiping = true;
                    if (getParent() != null) {
                        // Stops an enclosing scroll container from taking over the gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // A cancel is sent to the list so any pressed state or pending click on the
                    // row is dropped once the swipe takes over.
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // The scroll follows the finger from the starting offset and is clamped to [0,
                    // menu width]: starting at 0 with a 300 px menu, a finger move of −120 gives
                    // 120 and −400 gives 300.
                    int x = (int) (mStartScroll - dx);
                    mTouchRow.scrollTo(Math.max(0, Math.min(mTouchRow.mMenuWidth, x)), 0);
                    // The move is consumed so the list itself does not scroll during a swipe.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (mIgnoreGesture) {
                    mIgnoreGesture = false;
                    return true;
                }
                if (mSwiping) {
                    mSwiping = false;
                    // Past half the menu width the row opens fully, otherwise it closes: with a
                    // 300 px menu, 151 opens and 150 closes.
                    if (mTouchRow.getScrollX() > mTouchRow.mMenuWidth / 2) {
                        mTouchRow.scrollTo(mTouchRow.mMenuWidth, 0);
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.scrollTo(0, 0);
                        // Clears the open reference when the swipe closed the row that was open.
                        if (mOpenRow == mTouchRow) {
                            mOpenRow = null;
                        }
                    }
                    // The up is swallowed, so releasing a swipe never counts as a row click.
                    return true;
                }
                break;
            }
        }
        // Events outside a swipe reach ListView as usual for scrolling and clicks.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Asks the creator to fill a fresh menu, turns each item into a centred TextView button of the
     * item's width, and sums those widths into mMenuWidth, which bounds the swipe. Without a
     * creator the menu is empty and the row cannot swipe.
     */
    private MenuRow createRow(View content) {
        final SwipeMenu menu = new SwipeMenu(getContext());
        if (mMenuCreator != null) {
            mMenuCreator.create(menu);
        }
        final MenuRow row = new MenuRow(getContext(), content);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView button = new TextView(getContext());
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            button.setGravity(Gravity.CENTER);
            if (item.getBackground() != 0) {
                button.setBackgroundResource(item.getBackground());
            }
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A true result from the listener keeps the menu open; false, or no listener,
                    // closes it if this row is the open one. The position is read at click time
                    // from row.mPosition, which getView updates on each rebind.
                    boolean keepOpen = mOnMenuItemClickListener != null
                            && mOnMenuItemClickListener.onMenuItemClick(row.mPosition, menu, index);
                    if (!keepOpen && mOpenRow == row) {
                        closeMenu();
                    }
                }
            });
            // Buttons fill the row's height at the item's fixed width.
            row.mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            row.mMenuWidth += item.getWidth();
        }
        return row;
    }

    /** One list row: the adapter's view plus the menu buttons laid out to its right. */
    private static class MenuRow extends ViewGroup {
        View mContent;
        final LinearLayout mMenuView;
        int mMenuWidth = 0;
        int mPosition;
        /**
         * Set from the adapter on each bind; false blocks swiping this row.
         */
        boolean mSwipeEnabled = true;

        MenuRow(Context context, View content) {
            super(context);
            mContent = content;
            addView(content);
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(mMenuView);
        }

        /**
         * When the adapter returns a different view for a recycled row, it replaces the old one at
         * index 0 so the menu stays the last child.
         */
        void setContent(View content) {
            if (content != mContent) {
                removeView(mContent);
                mContent = content;
                addView(content, 0);
            }
        }

        boolean canSwipe() {
            // A row with zero menu width has nothing to reveal, so swiping is off.
            return mSwipeEnabled && mMenuWidth > 0;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup.LayoutParams lp = mContent.getLayoutParams();
            // The content is forced to the row's full width unless that width is unspecified; its
            // height follows its own layout params within the list's height spec.
            int childWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? widthMeasureSpec
                    : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                    lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
            mContent.measure(childWidthSpec, childHeightSpec);
            int width = mContent.getMeasuredWidth();
            int height = mContent.getMeasuredHeight();
            mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // The row reports only the content's size; the menu lies outside the measured bounds
            // and shows only when the row is scrolled.
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            mContent.layout(0, 0, width, height);
            // The menu is laid out just past the right edge: a width of 1080 and a 300 px menu put
            // it at 1080–1380, fully visible once scrollX reaches 300.
            mMenuView.layout(width, 0, width + mMenuWidth, height);
        }
    }

    /**
     * Passes every data call through to the wrapped adapter and changes only getView; observers
     * are registered on the inner adapter so its notifyDataSetChanged reaches the list.
     */
    private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            // Exposes the caller's adapter so code that reads getAdapter can unwrap it.
            return mAdapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            // View types are passed through so a recycled convertView comes from a row of the same
            // type; the row wrapper is the same for all types.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                // The inner adapter gets back the content view it built earlier for this row, to
                // reuse it.
                row.setContent(mAdapter.getView(position, row.mContent, parent));
            } else {
                row = createRow(mAdapter.getView(position, null, parent));
            }
            row.mPosition = position;
            // A row can swipe unless the adapter is a BaseSwipListAdapter that turns swiping off
            // for this position.
            row.mSwipeEnabled = !(mAdapter instanceof BaseSwipListAdapter)
                    || ((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position);
            // A recycled row may now show another item, so it stops being tracked as open and is
            // scrolled closed.
            if (mOpenRow == row) {
                mOpenRow = null;
            }
            row.scrollTo(0, 0);
            return row;
        }
    }
}
