// Stand-in for the QQ SDK entry point (the SDK is not served by any registry). A share to QQ or
// QZone answers success on the main thread through the listener's onComplete; a result forwarded
// from onActivityResult reaches the listener the same way.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onComplete(success());
        }
        return true;
    }

    private static void answer(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(success());
            }
        });
    }

    private static JSONObject success() {
        try {
            return new JSONObject().put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
