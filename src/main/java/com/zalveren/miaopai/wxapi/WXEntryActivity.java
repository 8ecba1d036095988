/*
 * Receives WeChat SDK callbacks in a short-lived activity and republishes them on the default
 * EventBus. Sign-in answers go out as the SDK's own object, and any other answer goes out as an
 * EventShare tagged "wx".
 */
package com.zalveren.miaopai.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalveren.miaopai.common.model.event.EventShare;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调：登录结果交给WxLogin，分享结果发EventShare
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity only relays: it hands its launching intent to the SDK with itself as
        // handler and finishes at once, showing no screen.
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true).handleIntent(getIntent(), this);
        finish();
    }

    /**
     * A sign-in answer goes to WxLogin as is. A share answer maps errCode 0, -2 or other to
     * success, cancel or fail.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            EventBus.getDefault().post(resp);
            // Returning here keeps a sign-in answer from also being reported as a share.
            return;
        }
        EventShare eventShare = new EventShare();
        eventShare.setType("wx");
        eventShare.setResult(resp.errCode == 0 ? "success" : resp.errCode == -2 ? "cancel" : "fail");
        EventBus.getDefault().post(eventShare);
    }
}
