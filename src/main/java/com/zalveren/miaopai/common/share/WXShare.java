/*
 * Sends one web-page share to WeChat friends or Moments. The constructor stores the content and
 * creates and registers an IWXAPI. start checks that WeChat is installed, wraps share_url in a
 * WXWebpageObject message, attaches a thumbnail from getAnchorHead and fills title and description
 * by target before sendReq. When WeChat is missing it shows a tip and returns false instead.
 */
package com.zalveren.miaopai.common.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.utils.BitmapUtil;
import com.zalveren.miaopai.common.utils.Tip;
import com.zalveren.miaopai.module.home.VideoDetailActivity;

/**
 * 微信分享
 */
public class WXShare implements Share {

    private Activity activity;
    private String share_url;
    private String desc;
    private IWXAPI api;
    private String title;
    private String photo;

    public WXShare(Activity activity, String share_url, String title, String desc, String photo) {
        this.activity = activity;
        this.desc = desc;
        this.share_url = share_url;
        this.title = title;
        this.photo = photo;

        // A new IWXAPI is created and registered for every WXShare, so each button tap repeats the
        // registration.
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * @param type 0:分享到微信好友,1：分享到朋友圈
     */
    @Override
    public boolean start(int type, int shareType) {
        boolean result = false;
        if (!api.isWXAppInstalled()) {

            Tip.show(R.string.register_weixin_fail);
        } else {
            WXWebpageObject webPageUrl = new WXWebpageObject();
            webPageUrl.webpageUrl = share_url;
            WXMediaMessage msg = new WXMediaMessage(webPageUrl);

            // The thumbnail comes only from Fresco's disk cache or the bundled default image,
            // never from a download.
            msg.setThumbImage(getAnchorHead());

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;

            // Moments shows only the title, so video shares put desc there and H5 shares use
            // title. Any other shareType leaves the title unset. Friend chats carry both title and
            // description.
            if (type == 1) {
                if (shareType == SharePopupWindow.SHARE_VIDEO)
                    msg.title = desc;
                else if (shareType == SharePopupWindow.SHARE_H5)
                    msg.title = title;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                VideoDetailActivity.shareTarget = 2;
            } else if (type == 0) {
                msg.description = desc;
                msg.title = title;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                // shareTarget 1 marks WeChat friends and 2 marks Moments.
                VideoDetailActivity.shareTarget = 1;
            }
            api.sendReq(req);
            result = true;
        }
        return result;
    }

    /**
     * Looks photo up in Fresco's main disk cache with a SimpleCacheKey built from the raw URL, so
     * it finds the file only if it was cached under that exact key. A hit is passed by file path
     * to BitmapUtil.compressBitmap with 100, 100. A null photo or a miss decodes head_default
     * instead.
     */
    private Bitmap getAnchorHead() {
        if (photo == null) {
            return BitmapFactory.decodeResource(activity.getResources(), R.drawable.head_default);
        } else {
            //从本地缓存读取头像
            FileBinaryResource resource = (FileBinaryResource) Fresco
                    .getImagePipelineFactory()
                    .getMainDiskStorageCache()
                    .getResource(new SimpleCacheKey(photo));

            if (resource != null) {
                String path = resource.getFile().getAbsolutePath();

                return BitmapUtil.compressBitmap(path,
                        100, 100);
            } else {
                return BitmapFactory.decodeResource(activity.getResources(), R.drawable.head_default);
            }
        }
    }

    /**
     * Byte size of a bitmap chosen by API level: allocation size from KitKat, byte count from
     * Honeycomb MR1, otherwise row bytes times height. Example: a 100 by 100 ARGB_8888 bitmap has
     * 400 row bytes, giving 40000.
     */
    public int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }

        //earlier version
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

}
