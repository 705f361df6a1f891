/*
 * Lays out a GridView of tab names as a single row, with one column per name. setSelectorArray
 * builds the adapter with the render colors and text size, and it must run before
 * setSelectorIndex, which forwards the selected index to that adapter. Taps come back from the
 * adapter as Handler messages carrying the tab name, which is turned into an index for the
 * registered listener.
 */
package com.gallabex.cmnobject.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.GridView;

import com.gallabex.cmnobject.bll.adapter.TabSelectorAdapter;

import java.util.ArrayList;

public class TabSelectorView extends GridView
{
	private ArrayList<String> mSelectorArrayList = null;
	private TabSelectorAdapter mTabSelectorAdapter = null;
	private OnTabSelectorClickListener mOnTabSelectorClickListener = null;
	public static interface OnTabSelectorClickListener
	{
		public void onSelected( int index );
	}
	public TabSelectorView(Context context)
	{
		super(context);
	}
	
	public TabSelectorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public TabSelectorView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	public void setSelectorArray( ArrayList<String> selectorArray, int bgColor,  int textSize, int normalColor, int selectorColor, int indicatorColor )
	{
		mSelectorArrayList = selectorArray;
		mTabSelectorAdapter = new TabSelectorAdapter(getContext(), mHandler );
		mTabSelectorAdapter.addItemArrayList(  mSelectorArrayList );
		mTabSelectorAdapter.updateRender(bgColor, textSize, normalColor, selectorColor, indicatorColor );
		// Column count equals tab count so all tabs share one row.
		setNumColumns( selectorArray.size() );
		setAdapter(mTabSelectorAdapter);
	}
	public void setSelectorIndex( int index )
	{
		mTabSelectorAdapter.updateSelector(index);
	}
	public void setOnTabSelectorClickListener( OnTabSelectorClickListener onTabSelectorClickListener )
	{
		mOnTabSelectorClickListener = onTabSelectorClickListener;
	}
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{		
				// tab clicked in the adapter
				case 5:
					Bundle bundle = msg.getData();
					String name = (String)bundle.getSerializable( "com.tutor.objecttran.ser");
					// The name is compared with ==, so only an entry that is the same String
					// object as the one sent is found; the first such index is reported and the
					// loop stops.
					for ( int i = 0; i < mSelectorArrayList.size(); i++ )
					{
						if ( name == mSelectorArrayList.get( i ) )
						{
							mOnTabSelectorClickListener.onSelected(i);
							break;
						}
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
}
