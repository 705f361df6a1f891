/*
 * Lazily created process-wide holder for a single Context; getAppContext returns null until
 * setAppContext has been called.
 */
package com.gallabex.cmnobject.bll.func;

import android.content.Context;

public class ContextOpt {

    private static ContextOpt sIns = null;
    private Context mAppContext = null;

    private ContextOpt() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ContextOpt getInstance() {
        if (sIns == null) {
            sIns = new ContextOpt();
        }
        return sIns;
    }

    public void setAppContext(Context context) {
        mAppContext = context;
    }

    public Context getAppContext() {
        return mAppContext;
    }
}
