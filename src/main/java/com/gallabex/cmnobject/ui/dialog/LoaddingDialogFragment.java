/*
 * Builds its dialog from CmnUi's cancelable progress dialog and turns off dismissal by touches
 * outside it.
 */
package com.gallabex.cmnobject.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.gallabex.cmnobject.ui.CmnUi;

/** Modal loading spinner shown by CmnUi.showLoadDiadlog and removed by CmnUi.dismiss. */
public class LoaddingDialogFragment extends DialogFragment {

    /**
     * A public empty constructor lets the framework recreate the fragment, for example after a
     * configuration change.
     */
    public LoaddingDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = CmnUi.createCanelableProgressDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
