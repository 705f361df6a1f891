/*
 * Builds the library's custom-styled dialogs, and shows or removes fragment-based loading and tip
 * dialogs. Each create method inflates a layout, fills in its text and returns a Dialog that is
 * not yet shown, so the caller must call show(). Button presses go to the caller's Handler as a
 * Message whose what is 17 for confirm or 18 for cancel, and whose obj is the dialog itself, so
 * the handler can close it. showLoadDiadlog and showTipDialog record their context in a shared
 * static field, and dismiss later reads that field to remove the fragment stored under the common
 * tag.
 */
package com.gallabex.cmnobject.ui;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallabex.cmnobject.R;
import com.gallabex.cmnobject.ui.dialog.LoaddingDialogFragment;
import com.gallabex.cmnobject.ui.dialog.OnTipClickListener;
import com.gallabex.cmnobject.ui.dialog.TipDialogFragment;

public class CmnUi {
	/**对话框Fragment的标记*/
	private static final String TAG = "dialog";
	/**
	 * Holds the context from the last showLoadDiadlog or showTipDialog call, and dismiss reads it.
	 * A later call replaces it, so dismiss always works against the most recent activity.
	 */
	private static Context mContext=null;
	/**创建加载框（可取消，带加载提示）*/
	public static Dialog createCanelableProgressDialog(Context context ,String msg){
		// The message overload uses the dialog_loading_withmsg layout and fills the whole window,
		// while the overload without a message wraps its content.
		return createProgressDialog(context,msg,true);

	}
	/**创建加载框（不可取消，带加载提示）*/
	public static Dialog createUnCanelableProgressDialog(Context context ,String msg){
		return createProgressDialog(context,msg,false);

	}
	/**创建加载框（提供设置可否取消,带加载提示）*/
	private static Dialog createProgressDialog(Context context ,String msg,boolean canelable) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_loading_withmsg, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_loading_withmsg_layout);// 加载布局
		ImageView image = (ImageView) v.findViewById(R.id.dialog_loading_withmsg_image);
		// 加载动画
		TextView tipTextView = (TextView) v.findViewById(R.id.dialog_loading_withmsg_text);// 提示文字
		// The rotate animation is loaded here, but this method never calls startAnimation, so the
		// image in this dialog is not animated.
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
		tipTextView.setText(msg);// 设置加载信息
		Dialog loadingDialog = new Dialog(context, R.style.customdialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(canelable);// 设置是否可以用“返回键”取消
		// The content view is the inner LinearLayout found by id, not the inflated root, so only
		// that subtree becomes the dialog body.
		loadingDialog.setContentView(layout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));// 设置布局
		return loadingDialog;
	}
	/**创建加载框（可取消）*/
	public static Dialog createCanelableProgressDialog(Context context){
		return createProgressDialog(context,true);

	}
	/**创建加载框（不可取消）*/
	public static Dialog createUnCanelableProgressDialog(Context context){
		return createProgressDialog(context,false);

	}
	/**创建加载框（提供设置可否取消）*/
	private static Dialog createProgressDialog(Context context,boolean canelable) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_loading_withoutmsg, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_loading_withoutmsg_layout);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.dialog_loading_withoutmsg_image);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		// Starting the animation before the dialog is shown means the spinner is already turning
		// when show() is called.
		Dialog loadingDialog = new Dialog(context, R.style.customdialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(canelable);// 设置是否可以用“返回键”取消
		loadingDialog.setContentView(layout, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));// 设置布局
		return loadingDialog;
	}

	/**
	 * The handler must not be null, because the OK listener calls sendMessage on it without a
	 * check.
	 */
	public static Dialog createNormalTipDialog(final Context context,final Handler handler,String msg){
		final Dialog dialog = new Dialog(context,R.style.customdialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_normal_tip, null);
		TextView textView = (TextView) layout.findViewById(R.id.dialog_normal_tip_textview);
		textView.setText(msg);
		Button okButton = (Button) layout.findViewById(R.id.dialog_normal_tip_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The code 17 marks a confirm press. A tip dialog has no cancel button, so a
				// back-key cancel sends no message at all.
				Message msg = new Message();
				msg.what = 17;
				msg.obj = dialog;
				handler.sendMessage(msg);

				// hide() keeps the dialog object alive, so the handler can still reach it through
				// msg.obj.
				dialog.hide();
			}
		});
		dialog.setCancelable(true);
		dialog.setContentView(layout,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		return dialog;
	}

	public static Dialog createNormalAskDialog(final Context context,final Handler handler,String msg){
		// Fills in the default confirm and cancel labels from the ui_dialog_ok and
		// ui_dialog_cancel string resources.
		return createNormalAskDialog(context,handler,msg,context.getString(R.string.ui_dialog_ok),context.getResources().getString(R.string.ui_dialog_cancel));
	}
	public static Dialog createNormalAskDialog(final Context context,final Handler handler,String msg,String confirmlabel,String cancellabel){
		final Dialog dialog = new Dialog(context,R.style.customdialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_normal_ask, null);
		TextView textView = (TextView) layout.findViewById(R.id.dialog_normal_ask_textview);
		textView.setText(msg);
		Button cancleButton = (Button) layout.findViewById(R.id.dialog_normal_ask_cancle_button);
		Button okButton = (Button) layout.findViewById(R.id.dialog_normal_ask_ok_button);
		okButton.setText(confirmlabel);
		cancleButton.setText(cancellabel);
		cancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code 18 marks a cancel press; the dialog is hidden right after the message
				// is sent.
				Message msg = new Message();
                msg.what = 18;
                msg.obj = dialog;
				handler.sendMessage(msg);
				dialog.hide();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike cancel, the OK press does not hide the dialog, so it stays on screen
				// until the handler closes it using msg.obj.
				Message msg = new Message();
                msg.what = 17;
                msg.obj = dialog;
				handler.sendMessage(msg);
			}
		});
		dialog.setCancelable(true);
		dialog.setContentView(layout,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		return dialog;
	}
	public static Dialog createNormalEditDialog(final Context context,final Handler handler,String msg,String value){
		final Dialog dialog = new Dialog(context,R.style.customdialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_normal_edit, null);
		TextView textView = (TextView) layout.findViewById(R.id.dialog_normal_edit_textview);
		textView.setText(msg);
		final EditText editText = (EditText) layout.findViewById(R.id.dialog_normal_edit_edittext);
		editText.setText(value);
		Button cancleButton = (Button) layout.findViewById(R.id.dialog_normal_edit_cancle_button);
		Button okButton = (Button) layout.findViewById(R.id.dialog_normal_edit_ok_button);
		cancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
                msg.what = 18;
                msg.obj = dialog;
				handler.sendMessage(msg);
				dialog.hide();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read when OK is pressed, so it holds whatever the user typed, not
				// the initial value passed in.
				String text = editText.getText().toString();

				Message msg = new Message();
				msg.what = 17;
                msg.obj = dialog;
				Bundle bundle=new Bundle();
				// The handler must read the entered text from getData() under this exact key; the
				// key is the only link between the two.
				bundle.putString("com.tutor.objecttran.ser", text);
				msg.setData(bundle);

				handler.sendMessage(msg);
			}
		});
		// With cancelable set to false, the back key does nothing. The dialog closes only through
		// the cancel button or through the handler.
		dialog.setCancelable(false);
		dialog.setContentView(layout,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		return dialog;
	}
	public static void showLoadDiadlog(Context context){
		mContext=context;
		LoaddingDialogFragment mDialog = new LoaddingDialogFragment();
		
		// The fragment is added only when the context is a FragmentActivity; for any other context
		// the call just records mContext and shows nothing.
		if (context instanceof FragmentActivity) {
			FragmentActivity activity=(FragmentActivity) context;
			FragmentManager fm = activity.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(mDialog, TAG);
			ft.commit();
		}
		
	}
	public static void dismiss(){
	    if(mContext instanceof FragmentActivity){
	    	FragmentActivity activity=(FragmentActivity) mContext;
			FragmentManager fm = activity.getFragmentManager();
			// The loading and tip dialogs share the tag "dialog", so this lookup can return either
			// of them. If no fragment exists under the tag, nothing is removed.
			Fragment fragment = fm.findFragmentByTag(TAG);
			if(fragment!=null){
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(fragment);
			ft.commit();
			}
	    }
	}
	public static void showTipDialog(String title,Context context){
		// Passing null means the tip dialog is created without a click listener.
		showTipDialog(title, context,null);
	}
	public static void showTipDialog(String title,Context context,OnTipClickListener onTipClickListener){
		mContext=context;
		
		// The title is passed in the fragment's arguments under the key "title", so the fragment
		// reads it from there.
		TipDialogFragment mDialog = new TipDialogFragment(onTipClickListener);
		Bundle bundle=new Bundle();
		bundle.putString("title", title);
		mDialog.setArguments(bundle);
		
		// As in showLoadDiadlog, for a context that is not a FragmentActivity the dialog is built
		// but never added.
		if (context instanceof FragmentActivity) {
			FragmentActivity activity=(FragmentActivity) context;
			FragmentManager fm = activity.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(mDialog, TAG);
			ft.commit();
		}
	}
}
