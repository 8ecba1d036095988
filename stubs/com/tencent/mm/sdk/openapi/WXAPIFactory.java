// Stand-in for the WeChat SDK factory (the SDK is not served by any registry). The stand-in client
// is always "installed" and answers every request at once, the way the real client answers: it
// starts the app's <package>.wxapi.WXEntryActivity with the answer in the intent. A sign-in gets
// errCode 0 and a fresh code, a share gets errCode 0.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

/**
 * Builds a client that contacts no WeChat app and ignores appId and checkSignature: sendReq writes
 * the answer into the launch intent itself, and handleIntent reads those extras back into a
 * response for the handler.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StubApi(context);
    }

    private static class StubApi implements IWXAPI {
        private static final String TYPE = "_wxstub_type", ERR = "_wxstub_errcode", ERR_STR = "_wxstub_errstr",
                TRANSACTION = "_wxstub_transaction", CODE = "_wxstub_code", STATE = "_wxstub_state";
        private final Context context;

        StubApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean registerApp(String appId) {
            // The real SDK registers the app id with WeChat; this stub ignores the id and returns
            // true.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
            answer.putExtra(ERR, 0).putExtra(TRANSACTION, req.transaction);
            if (req instanceof SendAuth.Req) {
                answer.putExtra(TYPE, "auth").putExtra(STATE, ((SendAuth.Req) req).state)
                        .putExtra(CODE, UUID.randomUUID().toString().replace("-", ""));
            } else {
                answer.putExtra(TYPE, "share");
            }
            if (!(context instanceof Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            String type = intent == null ? null : intent.getStringExtra(TYPE);
            BaseResp resp;
            if ("auth".equals(type)) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(CODE);
                auth.state = intent.getStringExtra(STATE);
                resp = auth;
            } else if ("share".equals(type)) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(ERR, -1);
            resp.errStr = intent.getStringExtra(ERR_STR);
            resp.transaction = intent.getStringExtra(TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
