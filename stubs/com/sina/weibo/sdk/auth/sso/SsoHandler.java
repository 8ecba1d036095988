// Stand-in for the Weibo SDK sign-in handler (the SDK is not served by any registry). authorize
// answers, on the main thread, through authorizeCallBack (the path an activity result takes) with a
// result holding a uid, a fresh access token and an expiry; the listener's onComplete gets them.
// Each authorize is answered once: a result that reached authorizeCallBack first (a cancel) wins.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {
    private static final int REQUEST_CODE = 32973;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        final Intent result = new Intent()
                .putExtra("uid", String.valueOf(1000000000L + new Random().nextInt(1000000000)))
                .putExtra("access_token", UUID.randomUUID().toString().replace("-", ""))
                .putExtra("expires_in", "157679999");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                authorizeCallBack(REQUEST_CODE, Activity.RESULT_OK, result);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        WeiboAuthListener listener = this.listener;
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        this.listener = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            listener.onComplete(data.getExtras());
        } else {
            listener.onCancel();
        }
    }
}
