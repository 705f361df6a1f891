/*
 * List adapter for saved mail addresses. Each row has a full-width left area showing the user name
 * and address. It also has a right action strip holding top, edit and delete buttons, sized by
 * mRightWidth. All three buttons share the listener given to the constructor, and each carries the
 * row's MailInfo as its tag, so one listener can tell which address and which action was tapped.
 */
package com.telrofen.xtmedic.adapter.Account;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.func.LogUtil;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Account.MailInfo;
import com.telrofen.xtmedic.vo.Account.ScienceInfo;

import java.util.ArrayList;
import java.util.List;

public class AccountMailAdapter extends BaseAdapter {

	private List<MailInfo> mListData = new ArrayList<MailInfo>();

	private Context mContext;

	private View.OnClickListener onClickListener;

	/**
	 * Width given to each row's right action strip; it is applied on every bind.
	 */
	private int mRightWidth;

	private Handler mHandler;

	/**
	 * Selected ScienceInfo entries, searched by id in containItem; setSelectData replaces the list
	 * reference instead of copying entries.
	 */
	private List<ScienceInfo> mSelectData = new ArrayList<ScienceInfo>();

	public AccountMailAdapter(Context context, Handler handler,
			View.OnClickListener listener) {
		this.mContext = context;

		this.onClickListener = listener;

		mHandler = handler;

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
	public View getView(int position, View conView, ViewGroup parent) {
		ViewHold hold = null;
		// New rows inflate and cache their children in ViewHold; recycled rows reuse that holder.
		if (conView == null) {
			conView = LayoutInflater.from(mContext).inflate(
					R.layout.listadapter_account_mail, null);
			hold = new ViewHold();

			hold.mTvMailTitle = (TextView) conView
					.findViewById(R.id.tv_mail_title);

			hold.mTvMailAddress = (TextView) conView
					.findViewById(R.id.tv_mail_address);
			hold.layoutLeft = (RelativeLayout) conView
					.findViewById(R.id.listadapter_resource_his_relativelayout_left);
			hold.layoutRight = (LinearLayout) conView
					.findViewById(R.id.listadapter_resource_his_relativelayout_right);
			hold.mTvMailTop = (TextView) conView
					.findViewById(R.id.tv_mail_goTop);
			hold.mTvMailEdit = (TextView) conView
					.findViewById(R.id.tv_mail_edit);
			hold.mTvMailDel = (TextView) conView.findViewById(R.id.tv_mail_del);
			conView.setTag(hold);
		} else {
			hold = (ViewHold) conView.getTag();
		}

		final MailInfo mailInfo = mListData.get(position);
		// Tags are set again on every bind so that a recycled row's buttons point at the current
		// item, not the one it showed before.
		hold.mTvMailTop.setTag(mailInfo);
		hold.mTvMailEdit.setTag(mailInfo);
		hold.mTvMailDel.setTag(mailInfo);

		// The left area fills the row while the right strip keeps its set width; FILL_PARENT is
		// the older name for MATCH_PARENT.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		hold.layoutLeft.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.FILL_PARENT);
		hold.layoutRight.setLayoutParams(lp2);
		if (mailInfo != null) {

			hold.mTvMailTitle.setText(mailInfo.getUsername() + "");
			hold.mTvMailAddress.setText(mailInfo.getEmailAddress() + "");
		}
		hold.mTvMailTop.setOnClickListener(onClickListener);
		hold.mTvMailEdit.setOnClickListener(onClickListener);
		hold.mTvMailDel.setOnClickListener(onClickListener);

		return conView;
	}

	/**
	 * Linear scan of mSelectData that returns true at the first entry whose id equals the
	 * argument, logging the match; a null list or no match gives false.
	 */
	private boolean containItem(int id) {
		if (null != mSelectData) {
			for (int i = 0; i < mSelectData.size(); i++) {
				ScienceInfo mInfo = mSelectData.get(i);
				if (null != mInfo && mInfo.getId() == id) {
					LogUtil.logI("" + id + "----" + i + "---" + mInfo.getId()
							+ "size:" + mSelectData.size());
					return true;
				}
			}
		}
		return false;
	}

	public void addItem(MailInfo item) {
		mListData.add(item);
	}

	/**
	 * Appends to the current list without notifying the view of the change.
	 */
	public void addItems(List<MailInfo> all) {
		mListData.addAll(all);
	}

	public void setSelectData(List<ScienceInfo> mSelectData) {
		this.mSelectData = mSelectData;
	}

	public List<ScienceInfo> getSelectData() {
		return mSelectData;
	}

	public void clear() {
		mListData.clear();
	}

	class ViewHold {
		TextView mTvMailTitle;
		TextView mTvMailAddress;

		RelativeLayout layoutLeft;
		LinearLayout layoutRight;
		TextView mTvMailTop;
		TextView mTvMailEdit;
		TextView mTvMailDel;
	}

}
