/*
 * Checks the server for a newer app version, shows an update dialog with the reply, and downloads
 * the new APK through the system DownloadManager, installing it once that download completes. One
 * shared instance keeps the id of the latest enqueued download, which the completion receiver
 * compares against each broadcast. checkUpdate also sends a one-time install statistic guarded by
 * a preference flag, and limits non-forced checks to one per 12 hours using the stored
 * update_time. When no request is made or the request fails, an EventCheckUpdate(false) is posted
 * instead of a dialog. startDownload registers the receiver before enqueuing, and the receiver
 * unregisters itself after handling its own download.
 */
package com.zalveren.miaopai.common.model.manager;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.SimpleHttpListener;
import com.zalveren.miaopai.AppHolder;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.constant.Url;
import com.zalveren.miaopai.common.http.HttpUtil;
import com.zalveren.miaopai.common.model.UpdateApp;
import com.zalveren.miaopai.common.model.event.EventCheckUpdate;
import com.zalveren.miaopai.common.utils.AppUtil;
import com.zalveren.miaopai.common.utils.FileUtil;
import com.zalveren.miaopai.common.utils.GsonUtil;
import com.zalveren.miaopai.common.utils.NetworkUtil;
import com.zalveren.miaopai.common.utils.PreferencesHelper;
import com.zalveren.miaopai.common.utils.Tip;
import com.zalveren.miaopai.common.view.UpdateDialogFragment;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;

public class UpdateManager {

    private static UpdateManager manager;

    /**
     * -1 means nothing has been enqueued; the receiver acts only on a broadcast whose id equals
     * this value.
     */
    private long downloadId = -1;

    private UpdateManager() {
    }

    /**
     * Double-checked creation under the class lock, so concurrent first callers share one
     * instance.
     */
    public static UpdateManager getManager() {
        if (manager == null) {
            synchronized (UpdateManager.class) {
                if (manager == null) {
                    manager = new UpdateManager();
                }
            }
        }
        return manager;
    }

    /* 根据需求非强制情况下:每12小时请求服务器检查一次 */
    public void checkUpdate(final Activity activity) {
        // Only a toast; execution goes on to the statistic and the update check either way.
        if (!NetworkUtil.isConnected(activity)) {
            Tip.show(R.string.network_error);
        }
        //是否已上报安装统计
        boolean installapp = PreferencesHelper.getBooleanValue(activity, "installapp", false);
        // The flag is set right after the request is sent rather than in its success callback, so
        // the install statistic is sent at most once even if that request fails.
        if (!installapp) {
            install(activity);
            PreferencesHelper.setBooleanValue(activity, "installapp", true);
        }

        // The force flag saved from the last successful reply decides whether the 12-hour limit
        // applies.
        int isForceUpdate = PreferencesHelper.getIntValue(activity, "isForceUpdate", 0);
        //判断是否可以请求服务器检查更新
        if (judgeUpdateObsolete(activity, isForceUpdate)) {
            RequestParam param = new RequestParam(Url.getFullLink("/Home/updateCheck"));
            param.put("bundleid", 10);

            // The caller must be a FragmentActivity because the dialog is shown through its
            // support fragment manager; any other Activity makes this cast throw
            // ClassCastException.
            final FragmentActivity fragmentActivity = (FragmentActivity) activity;
            HttpUtil.doGet(param, new SimpleHttpListener() {
                @Override
                public void onSuccess(String response) {
                    UpdateApp app = GsonUtil.getObject(response, UpdateApp.class);
                    Bundle bundle = new Bundle();
                    // Passes the force flag, download URL and release notes to the dialog as its
                    // arguments.
                    bundle.putInt("force_update", app.getIsForceUpdate());
                    bundle.putString("update_url", app.getUpdateURL());
                    bundle.putString("update_info", app.getUpdateInfo());
                    UpdateDialogFragment dialogFragment = new UpdateDialogFragment();
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(fragmentActivity.getSupportFragmentManager(), "update_fragment");

                    // Time and force flag are saved only after a successful reply, so a failed
                    // check leaves update_time unchanged and the next call asks the server again.
                    PreferencesHelper.setLongValue(activity, "update_time", System.currentTimeMillis());
                    PreferencesHelper.setIntValue(activity, "isForceUpdate", app.getIsForceUpdate());

                }

                @Override
                public void onFailure(IOException e) {
                    EventBus.getDefault().post(new EventCheckUpdate(false));
                }
            });
        } else {
            EventBus.getDefault().post(new EventCheckUpdate(false));
        }
    }

    /**
     * 开始下载最新版本App
     */
    public void startDownload(Activity activity, String url) {
        // Deletes any earlier APK first, because every download goes to the same fixed file.
        checkFile();
        //注册观察者
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the application context, so the receiver outlives the activity that
        // started the download, and before enqueue so the completion broadcast is not missed.
        AppHolder.getInstance().registerReceiver(receiver, filter);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        //设置允许Wifi 流量下更新
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(true);

        setNotification(request);
        setDownloadFilePath(request);

        request.setVisibleInDownloadsUi(true);

        DownloadManager downManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id returned here is what the receiver compares incoming broadcasts against.
        downloadId = downManager.enqueue(request);
    }

    private void setNotification(DownloadManager.Request request) {
        request.setTitle(AppUtil.getAppName(AppHolder.getInstance()));
        // The notification stays visible during the download and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    }

    /**
     * 设置下载文件路径
     */
    private void setDownloadFilePath(DownloadManager.Request request) {
        // Same directory and file name that checkFile clears, so each download replaces the
        // previous APK.
        File file = new File(FileUtil.getCacheFileByType(AppHolder.getInstance(), "update"), "miaopai.apk");
        request.setDestinationUri(Uri.fromFile(file));
    }

    /**
     * 检查文件 是否存在 存在则删除
     */
    private void checkFile() {
        File dir = FileUtil.getCacheFileByType(AppHolder.getInstance(), "update");
        // Creates the update directory if needed before DownloadManager writes into it.
        dir.mkdirs();
        File file = new File(dir, "miaopai.apk");
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Posts the same no-update event that checkUpdate sends when it skips the check or the check
     * fails.
     */
    public void checkIfEnter() {
        EventBus.getDefault().post(new EventCheckUpdate(false));
    }

    /**
     * Reports an install statistic with the URL-encoded package name; if UTF-8 encoding were
     * unavailable the appname parameter would simply be left out, and the reply is ignored.
     */
    public void install(final Context context) {
        RequestParam param = new RequestParam(Url.getFullLink("/Statistics/installApp"));
        param.put("stype", 1);
        try {
            param.put("appname", URLEncoder.encode(context.getPackageName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtil.doPost(param, new SimpleHttpListener() {
            @Override
            public void onSuccess(String response) {

            }
        });
    }

    /**
     * Returns true when a check request should be made: forced updates always check, otherwise the
     * last check must be over 1000*3600*12 = 43,200,000 ms ago. With no stored time the default 0
     * makes the gap the whole current epoch time, so the first check always passes.
     */
    private boolean judgeUpdateObsolete(Activity activity, int isForceUpdate) {
        //非强制更新 才进行时效性校验
        if (isForceUpdate == 0) {
            long nowTime = System.currentTimeMillis();
            long updateTime = PreferencesHelper.getLongValue(activity, "update_time", 0);
            return (nowTime - updateTime) > 1000 * 3600 * 12;
        } else {
            return true;
        }
    }

    /**
     * 当下载完成,安装APP
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the default when the extra is absent; comparing with downloadId ignores
            // completions of other downloads, which leave the receiver registered.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())
                    && id != -1 && id == downloadId) {
                Tip.show(R.string.upload_success);
                AppUtil.installApk(AppHolder.getInstance());
                AppHolder.getInstance().unregisterReceiver(receiver);
            }
        }
    };

}
