/*
 * Shows a one-row grid of text items, giving each item one third of the screen width. Unlike the
 * image list, it keeps one adapter for its whole life, created in the constructor, so
 * updateTextStyle may be called before or after updateView. updateView empties and refills that
 * adapter. Clicks return through a Handler that hands the parceled item to the registered
 * listener.
 */
package com.gallabex.cmnobject.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gallabex.cmnobject.bll.adapter.TextHListAdapter;
import com.gallabex.cmnobject.vo.TextHListItem;

import java.util.ArrayList;

public class TextHListView extends NoScrollGridView
{
	private TextHListAdapter mTextHListAdapter = null;
	private OnTextHListViewClick mOnTextHListViewClick = null;
	public TextHListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Field initializers run before this body, so mHandler is already set when the adapter
		// receives it.
		mTextHListAdapter = new TextHListAdapter(getContext(), mHandler );
		addOnLayoutChangeListener(new OnLayoutChangeListener()
		{

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
			}
		});
	}
	public void setOnTextHListViewClick( OnTextHListViewClick onTextHListViewClick )
	{
		mOnTextHListViewClick = onTextHListViewClick;
	}
	public void updateTextStyle(int textSize, int textColor)
	{
		mTextHListAdapter.updateTextStyle(textSize, textColor); 
	}
	public void updateView(ArrayList<TextHListItem> arrayList)
	{
		mTextHListAdapter.removeAll();
		mTextHListAdapter.addItemArrayList( arrayList );
		setAdapter(mTextHListAdapter);
		setNumColumns( arrayList.size() );
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		ViewGroup.LayoutParams params = getLayoutParams();
		
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Per-item width is the screen width divided by 3 in integer math: 1080 pixels gives 360,
		// so four items make the view 1440 pixels wide.
		int width = dm.widthPixels / 3;
		params.width = width * arrayList.size();
		setLayoutParams(params);
	}
	
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			// item clicked in the adapter
			case 1:
			{
				if (msg.obj == mTextHListAdapter)
				{
					Bundle bundle = msg.getData();
					TextHListItem textHListItem = (TextHListItem) bundle
							.getParcelable("com.tutor.objecttran.ser");
					if ( mOnTextHListViewClick != null) 
						mOnTextHListViewClick.clicked(textHListItem);
				}
				break;
			}
			}
			super.handleMessage(msg);
		}
	};
}
