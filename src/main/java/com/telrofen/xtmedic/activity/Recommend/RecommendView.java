/*
 * Builds one recommendation row from an inflated layout and fills it from a RecommendInfo,
 * choosing between an image strip, a text strip and a tag cloud. The constructor inflates the
 * layout once and wires both strips to click listeners; updateView can then be called again and
 * again to switch what is visible and reload items. Every click, from either strip or the tag
 * cloud, becomes a Message carrying the clicked item and is sent to the Handler passed in, so that
 * Handler's owner decides what happens next.
 */
package com.telrofen.xtmedic.activity.Recommend;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.gallabex.cmnobject.ui.ImageHListView;
import com.gallabex.cmnobject.ui.OnImageHListViewClick;
import com.gallabex.cmnobject.ui.OnTextHListViewClick;
import com.gallabex.cmnobject.ui.TextHListView;
import com.gallabex.cmnobject.ui.taglayout.TagBaseAdapter;
import com.gallabex.cmnobject.ui.taglayout.TagCloudLayout;
import com.gallabex.cmnobject.vo.ImageHListItem;
import com.gallabex.cmnobject.vo.TextHListItem;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.base.AppDefines;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Recommend.RecommendInfo;

import java.util.ArrayList;
import java.util.List;

public class RecommendView {

	private Context mContext = null;
	private Handler mHandler = null;
	private RecommendInfo mRecommendInfo = null;
	
	private TextView mTextView = null;
	private ImageHListView mImageHListView = null;
	private TextHListView mTextHListView = null;
	private HorizontalScrollView mHorizontalScrollView = null;
	private TagCloudLayout mTagCloudLayout = null;
	
	private View mView = null;
	
	public RecommendView(Context context , Handler handler) {
		mContext = context;
		mHandler = handler;
		
		// Inflated with a null parent, so the returned view is the layout root itself and the
		// caller attaches it through getView.
		mView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_recommend, null);
		
		// 初始化图书列表
		mImageHListView = (ImageHListView) mView.findViewById(R.id.listadapter_recommend_listview_image);
		mImageHListView.setType(ImageHListView.Type_ImageWithName,R.drawable.ic_book_default);
		mImageHListView.setOnImageHListViewClick(mOnImageHListViewClick);
		mTagCloudLayout = (TagCloudLayout) mView.findViewById(R.id.tagCloud);
		mHorizontalScrollView = (HorizontalScrollView) mView.findViewById(R.id.horizontalScrollview);
		int textSize = (int) mContext.getResources().getDimension(R.dimen.textsize_22px);
		int textColor = mContext.getResources().getColor(R.color.white);
		mTextHListView = (TextHListView) mView.findViewById(R.id.listadapter_recommend_listview_text);
		mTextHListView.updateTextStyle(textSize , textColor);
		mTextHListView.setOnTextHListViewClick(mOnTextHListViewClick);
		
		mTextView = (TextView) mView.findViewById(R.id.listadapter_recommend_textview_name);
	}
	
	/**
	 * 
	 * @param type 图片列表显示类型
	 */
	public void setType(String type) {
		if (mImageHListView != null) {
			mImageHListView.setType(type,R.drawable.ic_book_default);
		}
	}
	
	/**
	 * 刷新View
	 * @param recommendInfo
	 */
	public void updateView(RecommendInfo recommendInfo) {
		mRecommendInfo = recommendInfo;
		
		mTextView.setText(recommendInfo.getName());
		// Type "1" shows the image strip and type "3" is split further by AppDefines.APP_KEY
		// below; any other type value only updates the name text and leaves the visibility of
		// every strip as it was.
		if (recommendInfo.getType().equals("1")) {
			// 图片形式显示
			mImageHListView.setVisibility(View.VISIBLE);
			mTextHListView.setVisibility(View.GONE);
			
			mImageHListView.updateView(recommendInfo.getImageHListItemArrayList());
		} else if (recommendInfo.getType().equals("3")) {
			// 文字形式显示
			mImageHListView.setVisibility(View.GONE);
			
			// Under type "3" the app key picks the widget: one key reuses the image strip, another
			// shows the text strip inside its horizontal scroller, and every other key falls
			// through to the tag cloud.
			if (AppDefines.APP_KEY.equals(TelroFenDefines.APP_XTDREAD)) {
				// 阅读终端 
				mImageHListView.setVisibility(View.VISIBLE);
				mTextHListView.setVisibility(View.GONE);
				
				mImageHListView.updateView(recommendInfo.getImageHListItemArrayList());
			} else if (AppDefines.APP_KEY.equals(TelroFenDefines.APP_MEDIC)) {
				// 医学图书馆
				mTextHListView.setVisibility(View.VISIBLE);
				mTextHListView.updateView(recommendInfo.getTextHListItemArrayList());
				
				mHorizontalScrollView.setVisibility(View.VISIBLE);
			} else {
				/********** 标签形式 **********/
				mHorizontalScrollView.setVisibility(View.GONE);
				mTextHListView.setVisibility(View.GONE);
				mTagCloudLayout.setVisibility(View.VISIBLE);
				
				// The tag cloud only takes strings, so names are copied out in list order; that
				// keeps tag position i matching mListItem index i, which the click listener relies
				// on. A null item list gives an empty cloud, so no tag click can reach the null
				// list.
				List<String> mList = new ArrayList<String>();
				List<TextHListItem> mListItem = recommendInfo.getTextHListItemArrayList();
				if (mListItem != null) {
					for (int i = 0; i < mListItem.size(); i++) {
						TextHListItem item = mListItem.get(i);
						mList.add(item.getName());
					}
				}
				TagBaseAdapter mAdapter = new TagBaseAdapter(mContext, mList);
				mTagCloudLayout.setAdapter(mAdapter);
				mTagCloudLayout.setItemClickListener(new TagCloudLayout.TagItemClickListener() {

					@Override
					public void itemClick(int position) {
						// Tag clicks reuse the text strip's listener, so they reach the Handler as
						// the same message as a text-strip click.
						mOnTextHListViewClick.clicked(mListItem.get(position));
					}
				});
			}
		}
	}
	
	public View getView() {
		return mView;
	}
	
	private OnImageHListViewClick mOnImageHListViewClick = new OnImageHListViewClick() {

		@Override
		public void clicked(ImageHListItem listItem) {
			// The receiver must read this item with getSerializable, while text clicks use
			// getParcelable under the same key, so the what value is what tells the two kinds
			// apart.
			Message msg = new Message();
			msg.what = 30467;

			Bundle bundle = new Bundle();
			bundle.putSerializable("com.tutor.objecttran.ser", listItem);
			msg.setData(bundle);

			mHandler.sendMessage(msg);
		}
	};
	
	private OnTextHListViewClick mOnTextHListViewClick = new OnTextHListViewClick() {
		
		@Override
		public void clicked(TextHListItem listItem) {
			Message msg = new Message();
			msg.what = 30468;

			Bundle bundle = new Bundle();
			bundle.putParcelable("com.tutor.objecttran.ser", listItem);
			msg.setData(bundle);

			mHandler.sendMessage(msg);
		}
	};
}
