/*
 * Starts a WeChat authorization request and passes the reply to a ThirdLoginListener. The reply
 * arrives as a SendAuth.Resp posted on the default EventBus. start returns false and sends nothing
 * when the WeChat app is not installed. Otherwise it registers the app, sends the request and
 * subscribes this object so onEvent can receive the response.
 */
package com.zalveren.miaopai.common.third.login;

import android.app.Activity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 微信第三方登录
 */
public class WxLogin implements Login {

    private ThirdLoginListener listener;
    private IWXAPI wxApi;

    public WxLogin(ThirdLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean start(Activity activity) {
        boolean success = true;
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true);
        if (!wxApi.isWXAppInstalled()) {
            success = false;
        } else {

            wxApi.registerApp("YOUR_WX_APP_ID");

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "4146c1c15c8887a3d9916ef8fbcedcd7";
            wxApi.sendReq(req);
            // Subscribes only after sendReq, because the response comes back through EventBus
            // rather than through a direct callback.
            EventBus.getDefault().register(this);
        }
        return success;
    }

    @Override
    public void release() {
        // Unsubscribes and clears the listener, so a response that arrives later is not delivered
        // here.
        EventBus.getDefault().unregister(this);
        listener = null;
    }


    @Subscribe
    public void onEvent(SendAuth.Resp resp) {
        // Unsubscribes before dispatching, so each start handles a single response.
        EventBus.getDefault().unregister(this);
        switch (resp.errCode) {
            case 0: // 授权成功
                // The uid argument is empty, and the second argument carries the authorization
                // code, not an access token.
                listener.onSuccess("", resp.code);
                break;
            case -2: // 用户取消
                listener.onCancel();
                break;
            default:
                // Other codes are reported as code and text joined by a colon, for example errCode
                // -1 with errStr "x" gives "-1:x".
                String errCode = resp.errCode + ":" + resp.errStr;
                listener.onFail(errCode);
                break;
        }
    }
}
