/*
 * Logs info messages under one fixed tag; String.valueOf turns a null message into "null".
 */
package com.gallabex.cmnobject.bll.func;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "cmnobject";

    public static void logI(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
