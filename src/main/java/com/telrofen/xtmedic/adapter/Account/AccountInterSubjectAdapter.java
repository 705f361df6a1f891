/*
 * List adapter for interest subjects that marks one row as selected. Each row shows the item's
 * classify name with a fixed icon. The row whose classify id equals scienceId gets the selection
 * image. A row click stores that item's name and id, then sends message what=1 carrying the
 * InterSubjectInfo to the handler passed in by the caller.
 */
package com.telrofen.xtmedic.adapter.Account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Account.InterSubjectInfo;

import java.util.ArrayList;
import java.util.List;

public class AccountInterSubjectAdapter extends BaseAdapter {
	private List<InterSubjectInfo> mListData = new ArrayList<InterSubjectInfo>();

	private Context mContext;

	/**
	 * Compared against each item's getClassifyid in getView; a row click overwrites it with the
	 * item's getId.
	 */
	private String scienceId;

	private String scienceTitle;

	private Handler mHandler;

	public AccountInterSubjectAdapter(Context context, String id,
			Handler handler) {
		this.mContext = context;
		// An empty id leaves scienceId null, so no row is marked until setScienceId or a click
		// sets it.
		if (!TextUtils.isEmpty(id)) {
			this.scienceId = id;
		}
		mHandler = handler;
	}

	public void setScienceId(String id) {
		this.scienceId = id;
	}

	@Override
	public int getCount() {
		return (mListData == null) ? 0 : mListData.size();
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
	public View getView(final int position, View conView, ViewGroup parent) {
		ViewHold hold;
		// Inflates and caches child views only for new rows; recycled rows reuse the ViewHold
		// stored in the tag.
		if (conView == null) {
			conView = LayoutInflater.from(mContext).inflate(
					R.layout.listadapter_interested_subject, null);

			hold = new ViewHold();

			hold.mTvScienceTitle = (TextView) conView
					.findViewById(R.id.tv_science_title);

			hold.mIvScienceSelect = (ImageView) conView
					.findViewById(R.id.iv_science_select);

			hold.mChStudyDir = (CheckBox) conView
					.findViewById(R.id.ch_study_dir);
			hold.mImIcon = (ImageView) conView.findViewById(R.id.im_icon);

			conView.setTag(hold);
		} else {
			hold = (ViewHold) conView.getTag();
		}

		// The icon is reset on every bind because a recycled row may carry state from another
		// item.
		hold.mImIcon.setVisibility(View.VISIBLE);
		hold.mImIcon.setBackgroundResource(R.drawable.icon_study_direction);

		final InterSubjectInfo scienceInfo = mListData.get(position);
		SharedPrefsUtil.getValue(mContext, "LANGUAGE_user", "");
		String mySubjectTitle = scienceInfo.getClassifyname();
		hold.mTvScienceTitle.setText(mySubjectTitle);
		// Rows that do not match are made INVISIBLE, which keeps their space and clears a mark
		// left on a recycled view.
		if (!TextUtils.isEmpty(scienceId)
				&& scienceId.equals(scienceInfo.getClassifyid())) {
			hold.mIvScienceSelect.setBackgroundResource(R.drawable.ic_subject_select);
			hold.mIvScienceSelect.setVisibility(View.VISIBLE);
		} else {
			hold.mIvScienceSelect.setVisibility(View.INVISIBLE);
		}

		conView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scienceTitle = scienceInfo.getClassifyname();
				scienceId = scienceInfo.getId();
				// The handler receives the clicked item itself as msg.obj, with what fixed at 1.
				Message message=new Message();
				message.what=1;
				message.obj = scienceInfo;
				mHandler.sendMessage(message);
			}
		});
		return conView;
	}

	/**
	 * Only changes the backing list; notifyDataSetChanged is not called here.
	 */
	public void addItem(InterSubjectInfo item) {
		mListData.add(item);
	}

	public void addItems(List<InterSubjectInfo> all) {
		mListData.addAll(all);
	}

	public void setTitle(String title) {
		scienceTitle = title;
	}

	public void clear() {
		mListData.clear();
	}

	class ViewHold {
		TextView mTvScienceTitle;

		ImageView mIvScienceSelect;
		CheckBox mChStudyDir;
		ImageView mImIcon;
	}

}
