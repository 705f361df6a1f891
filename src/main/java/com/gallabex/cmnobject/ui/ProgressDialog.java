/*
 * Wraps a cancelable Dialog that shows a label, a value text and a progress bar inflated from one
 * layout. The constructor inflates the views and builds the dialog, so updateProgress, show, hide
 * and isShowing can be called on any constructed instance.
 */
package com.gallabex.cmnobject.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallabex.cmnobject.R;

public class ProgressDialog{

	private Context mContext = null;
	private Dialog mDialog = null;
	private TextView mLabelTextView = null;
	private TextView mValueTextView = null;
	private ProgressBar mProgressBar = null;
	public ProgressDialog(Context context)
	{
		mContext = context;
		initData();
		initUi();
	}
	private void initData()
	{
		
	}
	private void initUi()
	{
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.dialog_progress, null);
		mLabelTextView = (TextView) v
				.findViewById(R.id.dialog_progress_textview_label);
		mValueTextView = (TextView) v
				.findViewById(R.id.dialog_progress_textview_value);
		mProgressBar = (ProgressBar) v
				.findViewById(R.id.dialog_progress_progressbar);
		
		mDialog = new Dialog(mContext, R.style.customdialog);
		mDialog.setCancelable(true);
		mDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	/**
	 * The label is reset to the same string resource on every call; only the value text and bar
	 * position come from the caller.
	 */
	public void updateProgress( int progress, String progressText )
	{
		mLabelTextView.setText(
				R.string.dialog_download_progress);
		mValueTextView.setText(progressText);
		mProgressBar.setProgress(progress);
	}
	public void show(int gravity )
	{
		mDialog.show();
	}
	public void hide()
	{
		// hide keeps the dialog object, so a later show reopens it with its last progress.
		mDialog.hide();
	}
	public boolean isShowing()
	{
		return mDialog.isShowing();
	}
}
