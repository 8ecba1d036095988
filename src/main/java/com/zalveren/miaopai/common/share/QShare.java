/*
 * Sends one share to QQ friends or QQ Zone through the Tencent SDK. The constructor stores the
 * content and creates the Tencent instance. start then builds a Bundle whose image key differs by
 * target (a single string for friends, a one-element list for Zone) and hands it to the SDK with
 * the shared static listener. Only a completed share reports back, as an EventShare with result
 * "success" posted on the default EventBus.
 */
package com.zalveren.miaopai.common.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zalveren.miaopai.common.model.event.EventShare;
import com.zalveren.miaopai.module.home.VideoDetailActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * QQ、QQ空间分享
 */

public class QShare implements Share {

    private Activity activity;
    private String title;
    private String imageUrl;
    private String targetUrl;
    private String summary;

    private Tencent mTencent;
    /**
     * Static, so every QShare passes the same listener; cancel and error post nothing.
     */
    public static IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object response) {
            EventShare eventShare = new EventShare();
            eventShare.setResult("success");
            EventBus.getDefault().post(eventShare);
        }

        @Override
        public void onError(UiError e) {

        }
    };

    /**
     * Creates a Tencent instance bound to the given Activity; start uses it for the single share.
     */
    public QShare(Activity activity, String title, String imageUrl, String targetUrl, String summary) {
        this.activity = activity;
        this.title = title;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        this.summary = summary;
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }

    /**
     * @param type 0:分享到qq好友,1：分享到qq空间
     */
    @Override
    public boolean start(int type, int shareType) {
        boolean result = false;
        // Goes ahead unless a video share has no image. For SHARE_H5 the image is always
        // replaced by the fixed one below.
        if (imageUrl != null || shareType != SharePopupWindow.SHARE_VIDEO) {
            Bundle params = new Bundle();
            if (shareType == SharePopupWindow.SHARE_H5)
                imageUrl = "https://live.example/Content/Images/head_200.png";
            params.putString("title", title);
            params.putString("targetUrl", targetUrl);
            params.putString("summary", summary);
            if (type == 0) {
                params.putString("imageUrl", imageUrl);
                mTencent.shareToQQ(activity, params, qqShareListener);
                // shareTarget records the chosen target: 0 for QQ friends here, 5 for QQ Zone below.
                VideoDetailActivity.shareTarget = 0;
            } else if (type == 1) {
                // QQ Zone takes its image as a list, so the single URL is wrapped. For SHARE_H5 it
                // is the fixed image set above.
                ArrayList<String> imageList = new ArrayList<>();
                imageList.add(imageUrl);
                params.putStringArrayList("imageUrl", imageList);
                mTencent.shareToQzone(activity, params, qqShareListener);
                VideoDetailActivity.shareTarget = 5;
            }
            result = true;
        }
        return result;
    }

}
