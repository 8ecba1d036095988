/*
 * Listens for package broadcasts and posts an EventInstall on the default EventBus when a package
 * is added or replaced; removal broadcasts are received but trigger nothing.
 */
package com.zalveren.miaopai.common.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalveren.miaopai.common.model.event.EventInstall;

import org.greenrobot.eventbus.EventBus;

public class AppInstallReceiver extends BroadcastReceiver {
    public AppInstallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.getPackageManager();
        // 接收安装广播
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            // The event carries no data, so subscribers cannot tell which package changed.
            EventBus.getDefault().post(new EventInstall());
        }
        // 接收卸载广播
        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {

        }
        // 接收替换广播
        if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
            EventBus.getDefault().post(new EventInstall());
        }
    }
}
