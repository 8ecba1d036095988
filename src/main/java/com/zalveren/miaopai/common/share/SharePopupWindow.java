/*
 * Bottom sheet offering WeChat friends, WeChat Moments, QQ, QQ Zone and Weibo sharing for one
 * piece of content. A constructor records shareType and fills the share fields (small-video data
 * via getLiveSmallVideo, H5 url and title as given), then initView inflates the layout and wires
 * every button to one click listener. That listener builds a WXShare or QShare per click, or
 * starts WeiboShareActivity with extras, choosing the content by shareType. Video and small-video
 * shares pass through loadUrl to gain sharetype and sharetime parameters. show and hide play enter
 * and exit animations, and hide dismisses only when its animation ends.
 */
package com.zalveren.miaopai.common.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.model.VideoInfo;
import com.zalveren.miaopai.common.utils.ButtonQuickClickUtil;
import com.zalveren.miaopai.common.utils.TimeUtil;

import java.util.Date;

/**
 * 自定义分享页面
 */
public class SharePopupWindow extends PopupWindow {
    /**
     * SHARE_VIDEO and SHARE_H5 are passed to start() as shareType. The Weibo share activity reads
     * the same values as weibo_type.
     */
    public static final int SHARE_VIDEO = 1;
    public static final int SHARE_H5 = 2;
    public static final int SHARE_SMALLVIDEO = 3;
    private Activity activity;
    private String title;
    private String desc;
    /**
     * Base link: the H5 url or the small-video works page. loadUrl appends tracking to it for
     * video-type shares.
     */
    private String share_url;
    private String h5_title;
    /**
     * Thumbnail URL, null unless getLiveSmallVideo sets it. A null image gives WXShare its default
     * thumbnail but makes a QShare video share return false.
     */
    private String photo = null;
    private VideoInfo mVideoInfo;
    private View mMenuView;
    private QShare qShare;
    private WXShare wxShare;
    private View mParent;
    private int watchAnchorId;
    private int shareType;

    /**
     * Video shares carry no H5 url or title. The six-argument constructor runs getLiveAnchor for
     * SHARE_VIDEO before initView.
     */
    public SharePopupWindow(Activity activity, View parent, int watchAnchorId) {
        this(activity, parent, watchAnchorId, SHARE_VIDEO, null, null);
    }

    public SharePopupWindow(Activity activity, View parent, int watchAnchorId, int shareType, String h5_url, String h5_title) {
        super(activity);
        this.activity = activity;
        mParent = parent;
        this.watchAnchorId = watchAnchorId;
        share_url = h5_url;
        this.h5_title = h5_title;
        this.shareType = shareType;
        if (shareType == SHARE_VIDEO) {
            getLiveAnchor();
        }
        initView();
    }

    /**
     * Small-video share: shareType is fixed to SHARE_SMALLVIDEO and every share field comes from
     * videoInfo, so videoInfo must not be null.
     */
    public SharePopupWindow(Activity activity, View parent, VideoInfo videoInfo) {
        super(activity);
        this.activity = activity;
        mParent = parent;
        shareType = SHARE_SMALLVIDEO;
        getLiveSmallVideo(videoInfo);
        initView();
    }

    private void initView() {
        mMenuView = View.inflate(activity, R.layout.share_popup, null);

        mMenuView.findViewById(R.id.btn_weixin).setOnClickListener(shareItemsOnClick);
        mMenuView.findViewById(R.id.btn_friend).setOnClickListener(shareItemsOnClick);
        mMenuView.findViewById(R.id.btn_qq).setOnClickListener(shareItemsOnClick);
        mMenuView.findViewById(R.id.btn_qzone).setOnClickListener(shareItemsOnClick);
        mMenuView.findViewById(R.id.btn_sina).setOnClickListener(shareItemsOnClick);
        mMenuView.findViewById(R.id.tv_cancel).setOnClickListener(shareItemsOnClick);

        // 设置成员变量的view为分享面板布局
        setContentView(mMenuView);
        // 设置宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置可以获取点击事件
        this.setFocusable(true);
        // 不可点击外部是否能结束
        this.setOutsideTouchable(false);

        // A transparent background, so only the panel layout itself is visible.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取“触屏”位置，
        // 如果在分享面板之外，则销毁
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Touches released above pop_layout's top edge count as outside the panel.
                // Example: with a top of 300, a release at y 120 dismisses the popup, while a
                // release at y 450 is ignored. Returning true consumes every touch that reaches
                // mMenuView.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                // Only ACTION_UP is checked, so the dismiss happens on release, not on touch down.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        updateShareRemind();

    }

    public void updateShareRemind() {
    }

    private void getLiveAnchor() {
    }

    private void getLiveSmallVideo(VideoInfo videoInfo) {
        // The works page is addressed by vid. desc is the share and share_end_message strings with
        // the author's nickname between them.
        share_url = "http://web.example/mobile/works.aspx?worksId=" + videoInfo.getVid();
        title = videoInfo.getDescriptions();
        photo = videoInfo.getVideoPicUrl();
        desc = activity.getResources().getString(R.string.share) + videoInfo.getNickname() + activity.getResources().getString(R.string.share_end_message);
    }

    // 分享弹出页面的分享item的OnClick监听器
    // start 的第一个参数：0 分享给好友，1 分享到朋友圈/QQ空间
    private View.OnClickListener shareItemsOnClick = new View.OnClickListener() {

        // 对各个控件进行设置、初始化、监听
        public void onClick(View v) {
            // Taps are dropped while ButtonQuickClickUtil.isFastDoubleClick() returns true.
            if (!ButtonQuickClickUtil.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.btn_weixin:
                        if (shareType == SHARE_VIDEO || shareType == SHARE_SMALLVIDEO) {
                            // Small videos reuse the SHARE_VIDEO path in WXShare, so Moments shows
                            // desc as the title for both. The share_wx string becomes the
                            // sharetype value in the link.
                            wxShare = new WXShare(activity, loadUrl(activity.getResources().getString(R.string.share_wx)), title, desc, photo);
                            wxShare.start(0, SHARE_VIDEO);
                        } else if (shareType == SHARE_H5) {
                            // H5 shares send no description or image, so WXShare falls back to its
                            // default thumbnail.
                            wxShare = new WXShare(activity, share_url, h5_title, null, null);
                            wxShare.start(0, SHARE_H5);
                        }
                        break;
                    case R.id.btn_friend:
                        if (shareType == SHARE_VIDEO || shareType == SHARE_SMALLVIDEO) {
                            wxShare = new WXShare(activity, loadUrl(activity.getResources().getString(R.string.share_wx)), title, desc, photo);
                            wxShare.start(1, SHARE_VIDEO);
                        } else if (shareType == SHARE_H5) {
                            wxShare = new WXShare(activity, share_url, h5_title, null, null);
                            wxShare.start(1, SHARE_H5);
                        }
                        break;
                    case R.id.btn_sina:
                        // Weibo sharing runs in its own Activity. weibo_type, the share type,
                        // tells it which extras to read. For SHARE_VIDEO it appends the tracking
                        // parameters itself.
                        Intent intent = new Intent(activity, WeiboShareActivity.class);
                        intent.putExtra("weibo_url", share_url);
                        if (shareType == SHARE_VIDEO) {
                            intent.putExtra("weibo_type", SHARE_VIDEO);
                            intent.putExtra("weibo_desc", desc);
                        } else if (shareType == SHARE_SMALLVIDEO) {
                            intent.putExtra("weibo_type", SHARE_SMALLVIDEO);
                            intent.putExtra("weibo_desc", desc);
                            intent.putExtra("weibo_image", photo);
                        } else {
                            intent.putExtra("weibo_type", SHARE_H5);
                            intent.putExtra("weibo_title", h5_title);
                        }
                        activity.startActivity(intent);

                        break;
                    case R.id.btn_qq:
                        if (shareType == SHARE_VIDEO || shareType == SHARE_SMALLVIDEO) {
                            // Arguments follow QShare's order: title, image, target url, summary.
                            // photo is the image, so a null photo makes start return false without
                            // sharing.
                            qShare = new QShare(activity, title, photo, loadUrl(activity.getResources().getString(R.string.share_q)), desc);
                            qShare.start(0, SHARE_VIDEO);
                        } else if (shareType == SHARE_H5) {
                            // For H5, QShare.start replaces whatever image is passed with its
                            // fixed one, so null here and "" for QQ Zone give the same result.
                            qShare = new QShare(activity, h5_title, null, share_url, null);
                            qShare.start(0, SHARE_H5);
                        }
                        break;
                    case R.id.btn_qzone:
                        if (shareType == SHARE_VIDEO || shareType == SHARE_SMALLVIDEO) {
                            qShare = new QShare(activity, title, photo, loadUrl(activity.getResources().getString(R.string.share_q)), desc);
                            qShare.start(1, SHARE_VIDEO);
                        } else if (shareType == SHARE_H5) {
                            qShare = new QShare(activity, h5_title, "", share_url, null);
                            qShare.start(1, SHARE_H5);
                        }
                        break;
                    case R.id.tv_cancel:
                        // Cancel goes through hide so the exit animation plays before dismiss.
                        // Share buttons leave the popup open.
                        hide();
                        break;
                    default:
                        hide();
                        break;
                }
            }
        }

    };

    // 显示菜单
    public void show() {
        // Skipped when already showing, so the enter animation does not restart. The animation
        // starts on the content view just before showAtLocation pins it to the bottom of mParent's
        // window.
        if (!isShowing()) {
            mMenuView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_view_in));
            showAtLocation(mParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    // 隐藏菜单
    public void hide() {
        // 设置退回动画

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_view_out);
        // dismiss waits for onAnimationEnd. Dismissing at once would remove the view before
        // push_view_out could be seen.
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }
        });
        mMenuView.startAnimation(animation);
    }


    /**
     * Adds sharetype and sharetime to share_url, choosing the joiner by whether a query already
     * exists. Example: works.aspx?worksId=42 with type t becomes
     * works.aspx?worksId=42&sharetype=t&sharetime=N, while a link without "?" gets
     * ?sharetype=t&sharetime=N. N is TimeUtil.dateToLong of the current time divided by 1000.
     */
    private String loadUrl(String type) {
        Date curDate = new Date(System.currentTimeMillis());
        long time = TimeUtil.dateToLong(curDate) / 1000;
        String url;
        if (share_url.contains("?")) {
            url = share_url + "&sharetype=" + type + "&sharetime=" + time;
        } else {
            url = share_url + "?sharetype=" + type + "&sharetime=" + time;
        }

        return url;
    }

}
