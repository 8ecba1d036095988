package com.zalveren.miaopai.common.share;

import android.app.Activity;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 新浪微博分享。The answer comes back to the activity (WeiboShareActivity) through onNewIntent.
 */
public class WeiBoShare {

    private Activity activity;
    private String url;
    private String text;
    private IWeiboShareAPI mWeiboShareAPI;

    /** imageUrl is taken but not sent: no caller asks for the image part. */
    public WeiBoShare(Activity activity, String url, String text, String imageUrl) {
        this.activity = activity;
        this.url = url;
        this.text = text;
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
    }

    /**
     * Sends one multi-part message holding the chosen parts. Callers only ask for text and web
     * page; image, music, video and voice parts are not built.
     */
    public void start(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
                      boolean hasVideo, boolean hasVoice) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        if (hasText) {
            message.textObject = new TextObject();
            message.textObject.text = text;
        }
        if (hasWebpage) {
            WebpageObject webpage = new WebpageObject();
            webpage.actionUrl = url;
            webpage.title = text;
            webpage.description = text;
            message.mediaObject = webpage;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // Current milliseconds as the transaction tag, as in WXShare.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        mWeiboShareAPI.sendRequest(activity, request);
    }
}
