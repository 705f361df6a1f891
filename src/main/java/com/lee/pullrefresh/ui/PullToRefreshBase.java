/*
 * Stacks a hidden header hint, a refreshable view built by the subclass and a hidden footer hint
 * in a vertical layout, and turns vertical drags into refresh or load requests. Touch events pass
 * through handleTouch. It claims a gesture once the gesture moves past the touch slop in a
 * direction the current state allows, and updates the hint text while dragging. On release it
 * starts a refresh or a load if the drag reached the trigger distance. Only one request runs at a
 * time: the listener is told to start, and the caller must call the matching complete method to
 * hide the hint and allow the next request.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lee.pullrefresh.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载的基类；可刷新的View在代码中创建，布局里声明的子View可被移除
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Called when a pull-down refresh or a pull-up load starts; the receiver ends it with
     * onPullDownRefreshComplete or onPullUpRefreshComplete.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private T mRefreshableView;
    private TextView mHeaderView;
    private TextView mFooterView;
    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;
    /**
     * Subclasses clear this when nothing more can be loaded; while it is false, neither a pull-up
     * load nor a scroll load starts.
     */
    protected boolean mHasMoreData = true;
    /**
     * This flag and mPullLoading mark a running request, and either one blocks starting another.
     */
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    private long mLastUpdatedTime = 0;
    private boolean mIsBeingDragged = false;
    /**
     * Direction of the current drag: true when pulling down at the top, false when pulling up at
     * the bottom.
     */
    private boolean mDragDown = true;
    private float mDownY;
    private int mTouchSlop;
    private int mTriggerDistance;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp in pixels, e.g. 180px at density 3.0; a drag must reach this distance to trigger.
        mTriggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        mHeaderView = createHintView(context);
        // Called from this constructor, before any subclass field initializers run, so an override
        // must not rely on subclass fields.
        mRefreshableView = createRefreshableView(context, attrs);
        mFooterView = createHintView(context);
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 gives the refreshable view all the height left after the two
        // hints.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createHintView(Context context) {
        TextView view = new TextView(context);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(14);
        view.setTextColor(Color.parseColor("#999999"));
        // Hints start hidden and appear only while dragging or while a request runs.
        view.setVisibility(View.GONE);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoadEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mRefreshListener = listener;
    }

    public void setLastUpdatedTime(long time) {
        mLastUpdatedTime = time;
    }

    /**
     * Must be called once a refresh finishes; until then canPullDown and canPullUp both return
     * false.
     */
    public void onPullDownRefreshComplete() {
        mPullRefreshing = false;
        mHeaderView.setVisibility(View.GONE);
    }

    public void onPullUpRefreshComplete() {
        mPullLoading = false;
        mFooterView.setVisibility(View.GONE);
    }

    private boolean canPullDown() {
        return mPullRefreshEnabled && !mPullRefreshing && !mPullLoading && isReadyForPullDown();
    }

    private boolean canPullUp() {
        // Unlike pull-down, pull-up also needs more data to exist.
        return mPullLoadEnabled && mHasMoreData && !mPullRefreshing && !mPullLoading && isReadyForPullUp();
    }

    /** 滚动到底部时由子类调用，开启了滚动加载就开始加载 */
    protected void onScrolledToBottom() {
        if (mScrollLoadEnabled && mHasMoreData && !mPullRefreshing && !mPullLoading && isReadyForPullUp()) {
            startPullUp();
        }
    }

    private void startPullDown() {
        mPullRefreshing = true;
        showHint(mHeaderView, getContext().getString(R.string.pullrefresh_loading));
        if (mRefreshListener != null) {
            mRefreshListener.onPullDownToRefresh(this);
        }
    }

    private void startPullUp() {
        mPullLoading = true;
        showHint(mFooterView, getContext().getString(R.string.pullrefresh_loading));
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    private void showHint(TextView view, String text) {
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    private void showDragHint(boolean release) {
        if (mDragDown) {
            String text = getContext().getString(release ? R.string.pullrefresh_release : R.string.pullrefresh_pull_down);
            // A time of zero means no update was recorded, so the timestamp line is left out.
            if (mLastUpdatedTime > 0) {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(mLastUpdatedTime));
                text += "\n" + getContext().getString(R.string.pullrefresh_last_updated, time);
            }
            showHint(mHeaderView, text);
        } else {
            showHint(mFooterView, getContext().getString(release ? R.string.pullrefresh_release : R.string.pullrefresh_pull_up));
        }
    }

    private boolean handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Distance from the down point, positive when the finger has moved downward.
            float dy = ev.getY() - mDownY;
            // The direction is fixed once a gesture is claimed. A move in a disallowed direction
            // is not claimed, and later moves of the same gesture are checked again.
            if (!mIsBeingDragged && Math.abs(dy) > mTouchSlop) {
                if (dy > 0 && canPullDown()) {
                    mIsBeingDragged = true;
                    mDragDown = true;
                } else if (dy < 0 && canPullUp()) {
                    mIsBeingDragged = true;
                    mDragDown = false;
                }
            }
            if (mIsBeingDragged) {
                // The hint switches to the release text once the drag reaches the trigger distance
                // in its own direction, e.g. 200px down against a 180px trigger.
                showDragHint((mDragDown ? dy : -dy) >= mTriggerDistance);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mIsBeingDragged) {
                mIsBeingDragged = false;
                float distance = mDragDown ? ev.getY() - mDownY : mDownY - ev.getY();
                // A cancelled gesture never triggers, whatever distance it covered.
                boolean trigger = ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= mTriggerDistance;
                if (trigger && mDragDown) {
                    startPullDown();
                } else if (trigger) {
                    startPullUp();
                } else {
                    (mDragDown ? mHeaderView : mFooterView).setVisibility(View.GONE);
                }
                // The release of a claimed drag is reported as consumed.
                return true;
            }
            break;
        }
        // When onInterceptTouchEvent returns true, this layout takes the rest of the gesture from
        // the child.
        return mIsBeingDragged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Claiming ACTION_DOWN here keeps the later events of the gesture coming to this view when
        // no child handled the down.
        return handleTouch(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
