/*
 * Hosts one Weibo share and relays its outcome. onCreate registers the Weibo API, reads the extras
 * put by SharePopupWindow and starts a WeiBoShare whose link and text depend on weibo_type. The
 * Weibo client answers through onNewIntent, or through the launching intent when the activity is
 * recreated. onResponse turns errCode into an EventShare typed "sinaweibo", posts it on the
 * default EventBus and finishes. A resume counter finishes the activity if it comes back without a
 * response.
 */
package com.zalveren.miaopai.common.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.model.event.EventShare;
import com.zalveren.miaopai.common.utils.TimeUtil;
import com.zalveren.miaopai.module.home.VideoDetailActivity;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class WeiboShareActivity extends Activity implements IWeiboHandler.Response {

    private IWeiboShareAPI mWeiboShareAPI = null;
    private WeiBoShare sinaShare;
    /**
     * Counts onCreate plus each onResume of this instance. It starts again from 0 when the
     * activity is recreated.
     */
    private int time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_share_activity);
        time++;
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
                "YOUR_WEIBO_APP_KEY");

        // 注册到新浪微博
        mWeiboShareAPI.registerApp();

        // A non-null savedInstanceState means the activity was recreated, so the launching intent
        // is passed to the response handler.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        // weibo_type defaults to SHARE_VIDEO when absent. For that type loadUrl always joins with
        // "&", so the URL is expected to already carry a query.
        int type = getIntent().getIntExtra("weibo_type", SharePopupWindow.SHARE_VIDEO);
        String weibo_url = getIntent().getStringExtra("weibo_url");
        String desc = getIntent().getStringExtra("weibo_desc");
        String title = getIntent().getStringExtra("weibo_title");
        String imageUrl = getIntent().getStringExtra("weibo_image");
        if (type == SharePopupWindow.SHARE_VIDEO) {
            sinaShare = new WeiBoShare(this, loadUrl(getResources().getString(R.string.share_sinaweibo), weibo_url), desc, imageUrl);
            sinaShare.start(true, false, true, false, false, false);
        } else if (type == SharePopupWindow.SHARE_H5) {

            // H5 and small-video links are passed unchanged. H5 uses weibo_title as its text, and
            // small video uses weibo_desc.
            sinaShare = new WeiBoShare(this, weibo_url, title, imageUrl);
            sinaShare.start(true, false, true, false, false, false);
        } else if (type == SharePopupWindow.SHARE_SMALLVIDEO) {
            sinaShare = new WeiBoShare(this, weibo_url, desc, imageUrl);
            sinaShare.start(true, false, true, false, false, false);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        time++;

        // onCreate makes time 1 and the first onResume makes it 2. The second resume makes it 3
        // and finishes the activity.
        if (time == 3) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 来自新浪微博客户端的回应
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {

        EventShare eventShare = new EventShare();
        eventShare.setType("sinaweibo");
        // 0 成功，1 取消，2 失败
        switch (baseResponse.errCode) {
            case 0:
                eventShare.setResult("success");
                // shareTarget 4 is recorded only on a successful Weibo share.
                VideoDetailActivity.shareTarget = 4;
                break;
            case 1:
                eventShare.setResult("cancel");
                break;
            case 2:
                eventShare.setResult("fail");
                break;
        }
        // Any other errCode leaves the result unset, but the event is still posted.
        EventBus.getDefault().post(eventShare);
        finish();
    }

    /**
     * Always appends with "&". Example: page?a=1 with type s becomes
     * page?a=1&sharetype=s&sharetime=N, where N is TimeUtil.dateToLong of now divided by 1000.
     */
    private String loadUrl(String type, String weibo_url) {
        Date curDate = new Date(System.currentTimeMillis());
        long time = TimeUtil.dateToLong(curDate) / 1000;
        weibo_url += "&sharetype=" + type + "&sharetime=" + time;
        return weibo_url;
    }
}
