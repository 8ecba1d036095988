// Stand-in for the Weibo SDK share factory (the SDK is not served by any registry). The stand-in
// client answers every share with errCode 0 the way the real client returns: on the main thread it
// hands the sending activity a new intent carrying the answer (its onNewIntent), where
// handleWeiboResponse reads it.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new StubApi();
    }

    private static class StubApi implements IWeiboShareAPI {
        private static final String ERR = "_weibostub_errcode", TRANSACTION = "_weibostub_transaction";

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request) {
            final Intent answer = new Intent(activity, activity.getClass())
                    .putExtra(ERR, 0).putExtra(TRANSACTION, request.transaction);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        new Instrumentation().callActivityOnNewIntent(activity, answer);
                    }
                }
            });
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra(ERR)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(ERR, 2);
            response.transaction = intent.getStringExtra(TRANSACTION);
            handler.onResponse(response);
            return true;
        }
    }
}
