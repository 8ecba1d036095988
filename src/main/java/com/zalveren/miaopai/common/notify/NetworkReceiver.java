/*
 * Turns connectivity-change broadcasts into EventNetWork posts on the default EventBus, carrying
 * whether NetworkUtil reports a connection.
 */
package com.zalveren.miaopai.common.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalveren.miaopai.common.model.event.EventNetWork;
import com.zalveren.miaopai.common.utils.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts an EventNetWork on every connectivity broadcast, the sticky one at registration included.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action this receiver gets is ignored, so only connectivity changes produce
        // events.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The state is read anew from NetworkUtil rather than from the intent's extras.
            EventBus.getDefault().post(new EventNetWork(NetworkUtil.isConnected(context)));
        }
    }
}
