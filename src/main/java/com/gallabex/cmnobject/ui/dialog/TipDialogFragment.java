/*
 * Builds a custom-styled tip dialog showing the "title" argument with a single OK button. The
 * listener comes from the constructor, or, when that is null, from the hosting activity if it
 * implements OnTipClickListener. Pressing OK dismisses the dialog and then calls the listener
 * once, and a touch outside the dialog does not cancel it.
 */
package com.gallabex.cmnobject.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallabex.cmnobject.R;

/** Tip dialog with the message in argument "title" and an OK button that calls the listener. */
public class TipDialogFragment extends DialogFragment {

    private OnTipClickListener mListener = null;

    public TipDialogFragment() {
    }

    public TipDialogFragment(OnTipClickListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mListener == null && getActivity() instanceof OnTipClickListener) {
            // 旋转或进程恢复后由空构造器重建，监听器取回实现它的Activity
            mListener = (OnTipClickListener) getActivity();
        }
        Dialog dialog = new Dialog(getActivity(), R.style.customdialog);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_normal_tip, null);
        TextView textView = (TextView) layout.findViewById(R.id.dialog_normal_tip_textview);
        // Missing arguments show an empty message instead of failing.
        textView.setText(getArguments() == null ? "" : getArguments().getString("title"));
        Button okButton = (Button) layout.findViewById(R.id.dialog_normal_tip_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss avoids an exception when the click comes after the activity
                // has saved its state.
                dismissAllowingStateLoss();
                if (mListener != null) {
                    mListener.onClick();
                }
            }
        });
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
