/*
 * Swipe-list adapter for account messages. Each row shows an unread dot, the content, which also
 * fills the title, and the time. A delete button is exposed on swipe, with width rightWidth. The
 * delete button is tagged with its MsgInfo and uses the shared click listener. A tap on the row
 * itself sends message what=1 with the row position to the handler.
 */
package com.telrofen.xtmedic.adapter.Account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallabex.cmnobject.ui.swipelistview.BaseSwipListAdapter;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Account.MsgInfo;

import java.util.ArrayList;
import java.util.List;

public class AccountMsgAdapter extends BaseSwipListAdapter {

	private List<MsgInfo> mListData = new ArrayList<MsgInfo>();
	private android.view.View.OnClickListener onClickListener;

	private Context mContext;

	private Handler mHandler;

	/**
	 * Width of the swipe-revealed delete strip, applied to each row on every bind.
	 */
	private int rightWidth;

	public AccountMsgAdapter(Context context,
			android.view.View.OnClickListener onClickListener, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
		this.onClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		return (mListData == null) ? 0 : mListData.size();
	}

	@Override
	public boolean hasStableIds() {
		return super.hasStableIds();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold hold = null;
		// New rows inflate and cache their children; recycled rows reuse the ViewHold tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listadapter_account_msg, null);
			hold = new ViewHold();
			hold.mImPoint = (ImageView) convertView
					.findViewById(R.id.msg_im_point);
			hold.mTvContent = (TextView) convertView
					.findViewById(R.id.msg_tv_content);
			hold.mTvTime = (TextView) convertView.findViewById(R.id.msg_tv_time);
			hold.mTvTitle = (TextView) convertView
					.findViewById(R.id.msg_tv_title);

			hold.layoutRight = (LinearLayout) convertView
					.findViewById(R.id.listadapter_resource_his_relativelayout_right);

			hold.mTvMsgDeL = (TextView) convertView.findViewById(R.id.tv_msg_del);

			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				rightWidth, LinearLayout.LayoutParams.FILL_PARENT);
		hold.layoutRight.setLayoutParams(lp2);
		MsgInfo msgInfo = mListData.get(position);
		if (msgInfo != null) {
			String status = msgInfo.getStatus();

			// Only status "1" hides the dot; a null, empty or any other status shows it, so
			// recycled rows are always reset.
			if (!TextUtils.isEmpty(status) && status.equals("1")) {
				hold.mImPoint.setVisibility(View.INVISIBLE);

			} else {
				hold.mImPoint.setVisibility(View.VISIBLE);
			}

			hold.mTvContent.setText(msgInfo.getContent());

			hold.mTvTime.setText(msgInfo.getTime());
			hold.mTvTitle.setText(msgInfo.getContent());
			
		}
		// Tagged even when msgInfo is null, in which case the delete listener receives a null tag.
		hold.mTvMsgDeL.setTag(msgInfo);
		hold.mTvMsgDeL.setOnClickListener(onClickListener);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = new Message();
				// The row click passes the position as a boxed Integer, not the message object, so
				// the handler must look up the item itself.
				message.obj = position;
				message.what = 1;
				mHandler.sendMessage(message);
			}
		});
		return convertView;
	}

	@Override
	public boolean getSwipEnableByPosition(int position) {
		return true;
	}

	/**
	 * Replaces the list reference instead of appending, so a later clear() also empties the
	 * caller's list.
	 */
	public void addItems(List<MsgInfo> all) {
		mListData = all;
	}

	public void clear() {
		mListData.clear();
	}

	class ViewHold {
		TextView mTvContent;
		TextView mTvTime;
		ImageView mImPoint;
		TextView mTvTitle;

		TextView mTvMsgDeL;

		LinearLayout layoutRight;
	}

}
