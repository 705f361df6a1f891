/*
 * An empty-state panel: it inflates one layout holding a pull-to-refresh scroll view, moves the
 * message block into that scroll view, and shows a title, an optional second line, an image and an
 * optional button. Callers fill it through updateData; a refresh listener turns pull-down refresh
 * on and resets the refresh indicators, while without one pulling is disabled. A global layout
 * listener keeps the message block a third of the way down.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lee.pullrefresh.R;

public class NoDataView extends ViewGroup {

	private TextView mTvTitle;

	private ImageView mIm;

	private TextView mTvReflush;

	private Context mContext;

	private TextView mTvContent;

	private PullToRefreshScrollView mPullToRefreshScrollView;

	private PullToRefreshBase.OnRefreshListener onRefreshListener;

	public NoDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	private void initView(Context context) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_nodata, null);
		final LinearLayout mLlNodata = (LinearLayout) view
				.findViewById(R.id.ll_nodata);
		ViewTreeObserver vto = getViewTreeObserver();
		// Runs after each layout pass so the top margin follows the current height; a height of
		// 900 gives a margin of 300. The params are only replaced when the margin differs, because
		// setting them requests another layout.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				FrameLayout.LayoutParams params_ll_nodata = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params_ll_nodata.setMargins(0,
						getHeight() / 3, 0, 0);
				// ScrollView is a FrameLayout, so once added there the block carries FrameLayout
				// params and the cast holds.
				if (((FrameLayout.LayoutParams) mLlNodata.getLayoutParams()).topMargin != params_ll_nodata.topMargin)
					mLlNodata.setLayoutParams(params_ll_nodata);
			}
		});
		mPullToRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.pullscrollview_nodate);
		ScrollView mScrollView = mPullToRefreshScrollView.getRefreshableView();
		// The block is detached from its inflated parent first, since a view can have only one
		// parent; fillViewport lets it stretch to the viewport height even when its content is
		// short.
		mPullToRefreshScrollView.removeView(mLlNodata);
		mScrollView.setFillViewport(true);
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.addView(mLlNodata);
		
		mTvTitle = (TextView) view.findViewById(R.id.tv_nodata_title);
		mIm = (ImageView) view.findViewById(R.id.im_nodata_img);
		mTvContent = (TextView) view.findViewById(R.id.tv_nodata_content);
		// The second line and the button stay hidden until setContent or setReflushTitle supplies
		// text.
		mTvContent.setVisibility(View.GONE);
		mTvReflush = (TextView) view.findViewById(R.id.tv_nodata_reflush);
		mTvReflush.setVisibility(View.GONE);
		addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setTitle(String title) {
		mTvTitle.setText(title);
	}
	public void setTextSize(int size) {
		// The size is read as raw pixels, not scaled units.
		mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	public void setImage(int id) {
		mIm.setBackgroundResource(id);
	}
	public void setContent(String title) {
		mTvContent.setText(title);
		mTvContent.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the button's resource id, not the view.
	 */
	public int getmTvReflush() {
		return R.id.tv_nodata_reflush;
	}

	public String getReflushTitle() {
		return mTvReflush.getText().toString();
	}

	public void setReflushTitle(String title) {
		mTvReflush.setText(title);
		mTvReflush.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int mL = 0;
		final int childCount = getChildCount();
		// Places visible children side by side from the left edge at their measured sizes; GONE
		// children take no space.
		for (int i = 0; i < childCount; ++i) {
			final View view = getChildAt(i);
			if (view.getVisibility() != GONE) {
				final int w = view.getMeasuredWidth();
				view.layout(mL, 0, mL + w, view.getMeasuredHeight());
				mL += w;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);

			// Each child is measured with the parent's own specs.
			child.measure(widthMeasureSpec, heightMeasureSpec);

		}

	}

	public void updateData(String buttonText,
			View.OnClickListener onClickListener, int im, String title) {
		// The listener field is only set by the five-argument overload; a call to this overload
		// alone keeps whatever was stored before.
		if(onRefreshListener==null){
			mPullToRefreshScrollView.setPullRefreshEnabled(false);
			mPullToRefreshScrollView.setPullLoadEnabled(false);
		} else {
			mPullToRefreshScrollView.setPullRefreshEnabled(true);// 上拉加载本就默认关闭
		}
		setVisibility(View.VISIBLE);
		
		// "No data;Try later" shows "No data" at the smaller size with "Try later" as the second
		// line; "No data;" splits into one piece and is shown whole.
		if (title.contains(";")) {
			String[] tittles = title.split(";");
			if (tittles.length > 1) {
				setTitle(tittles[0]);
				setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.textsize_24px));
				setContent(tittles[1]);
			} else
				setTitle(title);
		} else
			setTitle(title);
		// Null or empty button text leaves the button as it was, and the click listener is
		// attached only along with text.
		if (!TextUtils.isEmpty(buttonText)) {
			setReflushTitle(buttonText);
			if (onClickListener != null)
				mTvReflush.setOnClickListener(onClickListener);
		}
		setImage(im);
	}
	public void updateData(String buttonText,
			View.OnClickListener onClickListener, int im, String title,PullToRefreshBase.OnRefreshListener onRefreshListener) {
		// Stored before delegating so the four-argument call sees it and enables pull-down
		// refresh.
		this.onRefreshListener= onRefreshListener;
		updateData(buttonText, onClickListener, im, title);
		onXListViewLoaded();
		mPullToRefreshScrollView.setOnRefreshListener(onRefreshListener);
	}
	/**
	 * Ends any running pull-down or pull-up refresh and records the current time as the last
	 * update.
	 */
	public void onXListViewLoaded() {
		mPullToRefreshScrollView.onPullDownRefreshComplete();
		mPullToRefreshScrollView.onPullUpRefreshComplete();
		// 设置最后刷新时间
		mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
	}
}
