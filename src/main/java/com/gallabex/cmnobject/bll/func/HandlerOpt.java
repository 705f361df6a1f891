/*
 * Keeps one process-wide map from string keys to Handlers, letting one component register its
 * Handler and another fetch it.
 */
package com.gallabex.cmnobject.bll.func;

import android.os.Handler;

import java.util.HashMap;

public class HandlerOpt {

    private static HandlerOpt sIns = null;

    private HashMap mHandlerHashMap = new HashMap();

    private HandlerOpt() {

    }

    public static HandlerOpt getInstance(){
        if (sIns == null)
            sIns = new HandlerOpt();
        return sIns;
    }

    public void setHandler(String key, Handler value) {
        // A repeated key replaces the earlier Handler.
        mHandlerHashMap.put(key, value);
    }

    public Handler getHandler(String key) {
        // Unknown keys give null.
        return (Handler)mHandlerHashMap.get(key);
    }

}
