/*
 * Listens for JPush broadcasts and, only for the notification-received action, stores HAS_MSG as
 * the string "true" in DataStoreOpt, then broadcasts ACTION_RECEIVE_MSG so any registered screen
 * can react to the new message.
 */
package com.telrofen.xtmedic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.telrofen.xtmedic.base.TelroFenDefines;

/**
 * 极光推送接收器：收到推送通知时标记有新消息，并通知首页显示小红点
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.HAS_MSG, "true");
            context.sendBroadcast(new Intent(TelroFenDefines.ACTION_RECEIVE_MSG));
        }
    }
}
