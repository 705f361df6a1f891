/*
 * Shows short Android toasts; CreateToast is static, so callers need not use the singleton
 * getInstance returns.
 */
package com.gallabex.cmnobject.bll.func;

import android.content.Context;
import android.widget.Toast;

public class ToastOpt {

    private static ToastOpt sIns;

    private ToastOpt() {

    }

    public static ToastOpt getInstance() {
        if (sIns == null) {
            sIns = new ToastOpt();
        }
        return sIns;
    }

    /**
     * 弹出Toast
     */
    public static void CreateToast(Context inContext, String text) {
        // Must run on a thread with a Looper, usually the main thread.
        Toast.makeText(inContext, text, Toast.LENGTH_SHORT).show();
    }
}
