/*
 * Shows a centered dialog listing MailInfo entries, each row with an email, a user name and a
 * checkbox, and lets the user pick several of them. Row taps and checkbox changes both add to or
 * remove from mListMails, a list owned by the dialog and shared with the inner adapter. The
 * adapter also restores each recycled row's check state from that list. The OK control dismisses
 * the dialog and hands mListMails to the caller's OnclickListener, while cancel only dismisses.
 */
package com.telrofen.xtmedic.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Account.MailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 带listview的popupview
 */
public class ListViewPopupView extends Dialog implements
		android.view.View.OnClickListener {
	private TextView titleTV ;
	private ListView listView ;
	private TextView closeBtn ;
	private View lineView ;
	private CustomDialogAdapter customDialogAdapter ;
	private OnclickListener onClickListener ;
	/**
	 * Selection is membership in this list, tested with contains and remove, so it follows
	 * MailInfo's equals. The contains checks keep an entry from being added twice. The list is
	 * never cleared, so selections survive a dismiss and reshow.
	 */
	private List<MailInfo> mListMails = new ArrayList<MailInfo>() ; 
	private TextView mTvOk ;

	public ListViewPopupView(Context context, List<MailInfo> mails,OnclickListener onClickListener) {
		this(context, "", R.style.MyDialog, mails,onClickListener);
	}

	public ListViewPopupView(Context context, String title,
			List<MailInfo> mails,OnclickListener onClickListener) {
		this(context, title, R.style.MyDialog, mails,onClickListener);
	}

	public ListViewPopupView(Context context, String title, int theme,
			List<MailInfo> list, OnclickListener onClickListener) {
		super(context, theme);
		View view = getLayoutInflater().inflate(R.layout.dlg_listview_choose,
				null);
		setContentView(view);
		titleTV = (TextView) view.findViewById(R.id.dlc_tv_title);
		lineView = view.findViewById(R.id.dlc_view_line);
		listView = (ListView) view.findViewById(R.id.dlc_lv_list);
		closeBtn = (TextView) view.findViewById(R.id.dlc_btn_cancel);
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		// Only lists longer than six entries get a fixed height of half the screen; for example, a
		// display 2000 pixels tall gives 1000. Six or fewer keep the layout's own height.
		if(list.size()>6){
			ViewGroup.LayoutParams params = listView.getLayoutParams() ;
			params.height = display.heightPixels/2 ;
			listView.setLayoutParams(params);
		}
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		// An empty or null title hides the title and its divider. The constructor never writes the
		// title text; only setTitle does.
		if (TextUtils.isEmpty(title)) {
			titleTV.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		} else {
			titleTV.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);			
		}
		customDialogAdapter = new CustomDialogAdapter(context, list);
		listView.setAdapter(customDialogAdapter);
		mTvOk = (TextView) view.findViewById(R.id.dlc_ok);
		closeBtn.setOnClickListener(this);
		mTvOk.setOnClickListener(this);
		// A null onClickListener is accepted here, but tapping OK then throws NullPointerException
		// right after the dismiss.
		this.onClickListener = onClickListener;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dlc_ok:
			dismiss();
			// The caller receives the live selection list, not a copy, so later taps in a reshown
			// dialog change the list it already holds.
			onClickListener.onClick(mListMails);
			break;
		case R.id.dlc_btn_cancel:
			dismiss();
			break;
		}

	}

	public CustomDialogAdapter getCustomDialogAdapter() {
		return customDialogAdapter;
	}
	/**
	 * This only replaces the field; the ListView keeps the adapter set in the constructor.
	 */
	public void setCustomDialogAdapter(CustomDialogAdapter customDialogAdapter) {
		this.customDialogAdapter = customDialogAdapter;
	}
	/**
	 * This takes a String, so it overloads rather than overrides Dialog's setTitle(CharSequence).
	 * It sets the text but does not unhide a title hidden because the constructor got an empty
	 * title.
	 */
	public void setTitle(String title) {
		titleTV.setText(title);
	}

	public class CustomDialogAdapter extends BaseAdapter {
		private List<MailInfo> list ;
		private Context context;
		public CustomDialogAdapter(Context context, List<MailInfo> mails) {
			this.context = context;
			list = mails;
		}

		public List<MailInfo> getListStr() {
			return list;
		}

		public void setListStr(List<MailInfo> listStr) {
			this.list = listStr;		
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				TextSingel textSingel = new TextSingel();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_text, null);
				textSingel.mTvEmail = (TextView) convertView.findViewById(R.id.it_tv_email) ;
				textSingel.mTvUserName = (TextView) convertView.findViewById(R.id.it_tv_userName) ;
				textSingel.mCbMailSelect = (CheckBox) convertView.findViewById(R.id.cb_mail_select) ;
				convertView.setTag(textSingel);
			}
			final TextSingel textSingel = (TextSingel) convertView.getTag();
			final MailInfo info = list.get(position) ;
			if(info != null){
				textSingel.mTvEmail.setText(info.getEmailAddress());
				textSingel.mTvUserName.setText(info.getUsername());
			}
			final CheckBox cbSelect = textSingel.mCbMailSelect ;
			// A row tap toggles membership, then setChecked fires the checkbox listener, which
			// finds the list already updated and changes nothing.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListMails.contains(info)){
						mListMails.remove(info) ;
						cbSelect.setChecked(false);
					}else{
						mListMails.add(info) ;
						cbSelect.setChecked(true);
					}
				}
			});
			// This listener is attached before the setChecked below. Otherwise, on a recycled row,
			// the previous row's listener would fire and add or remove that other row's entry.
			cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						// the row click may already have added it
						if(!mListMails.contains(info)){
							mListMails.add(info) ;
						}
					}else{
						mListMails.remove(info) ;
					}
					
				}
			});
			cbSelect.setChecked(mListMails.contains(info));// 复用的行按本项是否选中显示
			return convertView;
		}

		class TextSingel {
			TextView mTvEmail ;
			TextView mTvUserName ;
			CheckBox mCbMailSelect;
		}
	}
	public interface OnclickListener{
		public void onClick(List<MailInfo> list);
	}
}
