/*
 * Shows a one-row grid of images whose width grows with the item count. updateView builds a fresh
 * adapter from the type and default id stored by setType, queues one download per item on the
 * shared download thread, and sizes the view to about 3.5 items per screen width. Download
 * callbacks and adapter clicks both arrive through one Handler, which refreshes the adapter or
 * forwards the clicked item to the registered listener.
 */
package com.gallabex.cmnobject.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gallabex.cmnobject.bll.adapter.ImageHListAdapter;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.vo.ImageHListItem;

import java.util.ArrayList;

public class ImageHListView extends NoScrollGridView
{
	public static final String Type_Image = "Type_Image";
	public static final String Type_ImageWithName = "Type_ImageWithName";
	public static final String Type_ImageWithDescribe = "Type_ImageWithDescribe";
	
	private ImageHListAdapter mImageTextListAdapter = null;
	private String mType = "";
	private OnImageHListViewClick mOnImageHListViewClick = null;
	private int mDefaultId;
	
	public ImageHListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	/**
	 * Call this before updateView, because the type and default id are read only when updateView
	 * builds its adapter.
	 */
	public void setType( String type, int defaultId )
	{
		mType = type;
		mDefaultId = defaultId;
	}
	public void setOnImageHListViewClick( OnImageHListViewClick onImageHListViewClick )
	{
		mOnImageHListViewClick = onImageHListViewClick;
	}
	public void updateView(ArrayList<ImageHListItem> arrayList)
	{
		// A new adapter is built on every call, so clicks still posted by an older adapter fail
		// the identity check in the handler and are dropped.
		mImageTextListAdapter = new ImageHListAdapter(getContext(), mHandler, mType, mDefaultId );
		for ( int i = 0; i < arrayList.size(); i++ )
		{
			ImageHListItem imageTextHttpListItem = arrayList.get( i );
			HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo( imageTextHttpListItem.getImageUrl(), imageTextHttpListItem.getImagePath(), mDownLoadCallback );
			HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);			
		}
		mImageTextListAdapter.addItemArrayList( arrayList );
		setAdapter(mImageTextListAdapter);
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		ViewGroup.LayoutParams params = getLayoutParams();
		
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Each item gets the screen width divided by 3.5, truncated: a 1080-pixel screen gives 308
		// pixels, so five items make the view 1540 pixels wide.
		int itemWidth = (int) ( (width / 3.5) );
		params.width = arrayList.size() * itemWidth;
		setLayoutParams(params);
		// One column per item keeps all items in a single row.
		setNumColumns( arrayList.size() );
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
				if (msg.obj == mImageTextListAdapter)
				{
					Bundle bundle = msg.getData();
					ImageHListItem imageTextHttpListItem = (ImageHListItem) bundle
							.getSerializable("com.tutor.objecttran.ser");
					if ( mOnImageHListViewClick != null) 
						mOnImageHListViewClick.clicked(imageTextHttpListItem);
				}
				break;
			}
			// image download finished
			case 4099:
			{
				if (msg.obj == mDownLoadCallback)
				{
					mImageTextListAdapter.notifyDataSetChanged();
				}
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	private IHttpDownLoadListener mDownLoadCallback = new IHttpDownLoadListener()
	{

		@Override
		public void onSuccess(String url, String path)
		{
			Message message = new Message();
			message.what = 4099;
			// The message is tagged with the callback itself, so any finished download repaints
			// the whole adapter.
			message.obj = mDownLoadCallback;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(String url, String msg)
		{
			Message message = new Message();
			message.what = 4100;
			message.obj = msg;
			mHandler.sendMessage(message);
		}

		@Override
		public void onProgress(String url, int progress, int current, int total)
		{
		}
	};
}
