package com.gallabex.cmnobject.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;

/**
 * Grid whose items are reordered by dragging. The first long press only reports Editing to the
 * parent handler. A later long press, made while editing, lifts the touched item into a floating
 * window image that follows the finger and swaps places with the cells it passes.
 */
@SuppressLint("NewApi")
public class DragGridView extends GridView {
	/**
	 * Message codes sent to the parent handler. Clicked carries the tapped position in obj, and
	 * Editing is sent empty.
	 */
	public static final int Clicked =0x98;
	public static final int Editing =0x99;
	// counting the time of long click event
	
	private long dragResponseMS = 1000;
	
	private boolean isDraging = false;//用来标记用户当前是不是处于拖动，还是单击状态
	private boolean isEditing = false;//用来标记用户当前是不是处于编辑状态，即是每个子项有X的状态
    private boolean isDragEnable=false;//用来标示当前桌面编辑是否处于可拖动状态，在长按屏幕进入编辑状态后可以拖动
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowLayoutParams;

	// dragging position of the item
	private int mDragPosition = -1;//手指所在子项的位置
	
	/**
	 * Kept from ACTION_DOWN so the long-press runnable can read raw screen coordinates later.
	 */
	private MotionEvent mMotionEvent=null;
	private int moveX;
	private int moveY;
	// x and y of the touch down
	private int mDownX,mDownY;

	// the bitmap of dragging item
	private Bitmap mDragBitmap;

	// status bar height
	private int mStatusHeight;

	// the bound to detect scroll
	private int mDownScrollBorder;
	private int mUpScrollBorder;

	// the bound to decide the speed of scroll
	private static final int speed = 80;

	// image view of dragging item
	private ImageView mDragImageView;

	// point of item position
	private int mPoint2ItemTop;
	private int mPoint2ItemLeft;

	// offset of dragging position
	private int mOffset2Top;
	private int mOffset2Left;

	// the dragging item in layout 
	private View mStartDragItemView = null;
	
	private Vibrator mVibrator;

	// the interface to set onchange 
	private OnChanageListener onChanageListener;
	
	// the parent's Handler where send the message to it 
	private Handler mParentHandler=null;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// getStatusHeight casts context to Activity, so this view must be created with an Activity
		// context.
		mVibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mStatusHeight = getStatusHeight(context);  // obtain the height of status bar
	}

	// set OnChangeListener
	// notify that data has changed
	public void setOnChangeListener(OnChanageListener onChanageListener) {
		this.onChanageListener = onChanageListener;
	}
	
	/**
	 * Must be set before the first touch, because taps and long presses send messages to this
	 * handler without a null check.
	 */
	public void updateParentHandler(Handler parentHandler){
		this.mParentHandler=parentHandler;
	}
	public void updateEditState(boolean isEditing){
		this.isDragEnable=false;
		this.isDraging=false;
		this.isEditing=false;
		this.mDragPosition=-1;
	}

	// set the duration of user long click
	public void setDragResponseMS(long dragResponseMS) {
		this.dragResponseMS = dragResponseMS;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// ACTION_DOWN schedules the long-press check after dragResponseMS. ACTION_UP cancels it
		// and any auto-scroll, so a short tap never reaches the runnable.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			mMotionEvent=ev;
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
			// Gives -1 when the press lands outside every item, and later steps treat -1 as no
			// item.
			mDragPosition=pointToPosition(mDownX, mDownY);
			if(isDragEnable==false){
			    mHandler.postDelayed(mLongClickRunnable, dragResponseMS);
			}
			break;

		case MotionEvent.ACTION_UP:
			mHandler.removeCallbacks(mLongClickRunnable);
			mHandler.removeCallbacks(mScrollRunnable);
			
			if(isDragEnable==true){
			    isDragEnable=false;
			    onStopDrag();
			}
			
			
			break;

		case MotionEvent.ACTION_MOVE:
			if(isDragEnable==true){
				int tempX = (int) ev.getX();
				int tempY = (int) ev.getY();
				if(mDragPosition==-1){
					return super.dispatchTouchEvent(ev);
				}
				mStartDragItemView = getChildAt(mDragPosition - getFirstVisiblePosition());
				// While drag is enabled, leaving the touched item cancels a pending long press.
				if(isTouchInItem(mStartDragItemView,tempX,tempY)==false){
				    mHandler.removeCallbacks(mLongClickRunnable);
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Coordinates are relative to the grid, and points on the edges count as inside.
	 */
	private boolean isTouchInItem(View dragView,int x,int y){//判断用户触摸事件是否在某个子项view的范围
	    int leftOffset=dragView.getLeft();
	    int topOffset=dragView.getTop();
	    if(x<leftOffset||x>leftOffset+dragView.getWidth()){
		   return false;
	    }
	    if(y<topOffset||y>topOffset+dragView.getHeight()){
		    return false;
        }
	    return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While drag is enabled, every event is consumed here, so the grid neither scrolls nor
		// clicks.
		if(this.isDragEnable==true){
		    switch (ev.getAction()) {
		    case  MotionEvent.ACTION_UP:
			     isDragEnable=false;
			     onStopDrag();
			     break;
		     case MotionEvent.ACTION_MOVE:
			     if (mDragImageView != null ) {
				    moveX = (int) ev.getX();
				    moveY = (int) ev.getY();
				    if(isDraging==true){
				       onDragItem(moveX, moveY);
				    }else{
				    	int delX=Math.abs(mDownX-moveX);
				    	int delY=Math.abs(mDownY-moveY);
				    	double dragBorder=Math.sqrt(delX*delX+delY*delY);
				    	mStartDragItemView = getChildAt(mDragPosition - getFirstVisiblePosition());
				    	if(mStartDragItemView!=null){
				    		int width=mStartDragItemView.getWidth();
				    		int height=mStartDragItemView.getHeight();
				    		// A move becomes a drag only past a tenth of the item's diagonal: a
				    		// 120×160 px item gives 200/10 = 20 px.
				    		double moveBorder=Math.sqrt(width*width+height*height)/10;
				    		//在用户手指移动在单击控件的时候需要一定的范围，否则不算是拖动,防止单击误判为拖动事件
				    		if(dragBorder>moveBorder){
				    		   isDraging=true;
				    		}
				    	}
				    }
			     }
			break;
		     
		     }
		}else{
			return super.onTouchEvent(ev);
		}
		return true;
	}

	/**
	 * create dragging image
	 * @param bitmap
	 * @param downX the x of touch screen 
	 * @param downY the y of touch screen 
	 */
	private void createDragImage(Bitmap bitmap, int downX, int downY) {
		mWindowLayoutParams = new WindowManager.LayoutParams();
		mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
		mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// Finger position minus the finger's offset inside the item gives the item's corner.
		// Adding the view-to-screen offset, and subtracting the status bar for y, converts it to
		// window coordinates. Example: down at y 300, 40 px into the item, raw y 400 and status
		// bar 50 give 300 − 40 + 100 − 50 = 310.
		mWindowLayoutParams.x = downX - mPoint2ItemLeft + mOffset2Left;
		mWindowLayoutParams.y = downY - mPoint2ItemTop + mOffset2Top - mStatusHeight;
		mWindowLayoutParams.alpha = 0.55f;
		mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		//浮动view不接收触摸事件，也不获取焦点
		mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mDragImageView = new ImageView(getContext());
		mDragImageView.setImageBitmap(bitmap);
		mWindowManager.addView(mDragImageView, mWindowLayoutParams);
	}

	/**
	 * remove the dragging image
	 */
	private void removeDragImage() {
		// Clearing the field makes a second call do nothing.
		if (mDragImageView != null) {
			mWindowManager.removeView(mDragImageView);
			mDragImageView = null;
		}
	}

	/**
	 * on dragging item
	 */
	private void onDragItem(int moveX, int moveY) {
		mWindowLayoutParams.x = moveX - mPoint2ItemLeft + mOffset2Left;
		mWindowLayoutParams.y = moveY - mPoint2ItemTop + mOffset2Top - mStatusHeight;
		mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams); // update view
		onSwapItem(moveX, moveY);

		// the moving position of listview when dragging
		mHandler.post(mScrollRunnable);

	}

	// when dragging swap item
	private void onSwapItem(int moveX, int moveY) {
		// pointToPosition is a method of AbsListView, get the current position through the finger's XY
		int tempPosition = pointToPosition(moveX, moveY);
		
		// if current position not same as the being touch position , then swap
		if (tempPosition != mDragPosition&& tempPosition!=AdapterView.INVALID_POSITION) {//当前拖动项的索引变为新索引
			// The item under the finger is hidden to leave a gap, and the previous one is shown
			// again. The listener has to reorder its data to match, since the adapter is not
			// touched here.
			getChildAt(tempPosition - getFirstVisiblePosition())
					.setVisibility(View.INVISIBLE);
			getChildAt(mDragPosition - getFirstVisiblePosition())
					.setVisibility(View.VISIBLE);
			// notify the interface to set data
			if (onChanageListener != null) {
				onChanageListener.onChange(mDragPosition, tempPosition);
			}
			// Updated after the callback, so onChange receives the old position first and the new
			// one second.
			mDragPosition = tempPosition;
		}
	}

	/**
	 * stop drag
	 */
	private void onStopDrag() {
		// send the clicked message to the parent handler when it was not a drag
		if(mDragPosition!=-1){
		    getChildAt(mDragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);
		    removeDragImage();
		    // Without movement past the drag threshold the touch is a tap, reported as an Integer
		    // position in obj.
		    if(this.isDraging==false){
			     Message message=new Message();
			     message.what=Clicked;
			     message.obj=mDragPosition;
			     mParentHandler.sendMessage(message);
		    }
		    isDraging=false;
		}
		
	}

	/**
	 * Created on the constructing thread, so both runnables run there.
	 */
	private Handler mHandler = new Handler();

	private Runnable mLongClickRunnable = new Runnable() {
		@Override
		public void run() { // long click
			if(DragGridView.this.isEditing==false){
				DragGridView.this.isEditing=true;
				DragGridView.this.mParentHandler.sendEmptyMessage(Editing);
			}else{
				DragGridView.this.isDragEnable=true;
				mVibrator.vibrate(50);
				if(mDragPosition!=-1){
					mStartDragItemView = getChildAt(mDragPosition
							- getFirstVisiblePosition());
					// size of dragging  image
					mPoint2ItemTop = mDownY - mStartDragItemView.getTop();
					mPoint2ItemLeft = mDownX - mStartDragItemView.getLeft();
					mOffset2Top = (int) (mMotionEvent.getRawY() - mDownY);
					mOffset2Left = (int) (mMotionEvent.getRawX() - mDownX);
					// The auto-scroll zones are the top and bottom quarters: a grid 800 px high
					// scrolls when the finger is above 200 or below 600.
					mDownScrollBorder = getHeight() / 4;
					mUpScrollBorder = getHeight() * 3 / 4;
					mStartDragItemView.setDrawingCacheEnabled(true);
					// first create bitmap according to chached view
					mDragBitmap = Bitmap.createBitmap(mStartDragItemView.getDrawingCache());
					// must to destory cache
					mStartDragItemView.destroyDrawingCache();
					mStartDragItemView.setVisibility(View.INVISIBLE);//隐藏选中的要拖动的子项
					// init image on dragging positon
					createDragImage(mDragBitmap, mDownX, mDownY);
				}
			}
		}
	};

	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			int scrollY;
			// In the bottom zone the item's target top moves up 80 px, so the grid scrolls toward
			// later items. In the top zone it moves down 80 px. Either zone repeats every 25 ms.
			if (moveY > mUpScrollBorder) {
				scrollY = -speed;
				mHandler.postDelayed(mScrollRunnable, 25);
			} else if (moveY < mDownScrollBorder) {
				scrollY = speed;
				mHandler.postDelayed(mScrollRunnable, 25);
			} else {
				scrollY = 0;
				// Outside both zones the chain stops itself, and ACTION_UP also removes it.
				mHandler.removeCallbacks(mScrollRunnable);
			}
			onSwapItem(moveX, moveY);
			if(mDragPosition!=-1){
			    View selectedView = getChildAt(mDragPosition - getFirstVisiblePosition());
			    if(selectedView!=null){
			        smoothScrollToPositionFromTop(mDragPosition, selectedView.getTop() + scrollY);
			    }
			}
		}
	};

	/**
	 * @return height of status bar
	 */
	private static int getStatusHeight(Context context) {
		// Reads the top of the visible window frame. When that is 0, it falls back to the
		// platform's internal status_bar_height dimension through reflection, and it returns 0 if
		// that also fails.
		Rect rect=new Rect();
		Activity activity=(Activity)context;
		Window window=activity.getWindow();
		View view=window.getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		
		if(statusBarHeight==0){
		     Class<?> c = null;
		     try {
			     c = Class.forName("com.android.internal.R$dimen");
			     Object o = c.newInstance();
			     Field field = c.getField("status_bar_height");
			     int x = Integer.parseInt(field.get(o).toString());
			     statusBarHeight = context.getResources().getDimensionPixelSize(x);
		     } catch (Exception e) {
			    e.printStackTrace();
		     }
		}
		return statusBarHeight;
	}

}
