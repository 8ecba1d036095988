package com.zalveren.miaopai.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.zalveren.miaopai.R;

/**
 * 视频播放器：封面用Fresco加载，可设置画面大小
 */
public class VideoView extends GSYVideoPlayer {

    private SimpleDraweeView thumbImageView;
    /** Whether touch gestures on the picture are taken (only in portrait full screen). */
    private boolean touchWidget;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new SimpleDraweeView(context);
        mThumbImageViewLayout.addView(thumbImageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mFullscreenButton.setId(R.id.fullscreen);
        mFullscreenButton.setImageResource(getEnlargeImageRes());
    }

    /**
     * Sizes the drawn picture inside the player, centred (letterbox). For example a 1080x900
     * player with setVideoSize(450, 900) draws a 450x900 picture in the middle.
     */
    public void setVideoSize(int width, int height) {
        mThumbImageViewLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    public void setTouchWidget(boolean touchWidget) {
        this.touchWidget = touchWidget;
    }

    /** Redraws the controls after the header is bound again. */
    public void refreshProgress() {
        invalidate();
    }

    public SimpleDraweeView getThumbImageView() {
        return thumbImageView;
    }

    public int getShrinkImageRes() {
        return R.drawable.video_shrink;
    }

    public int getEnlargeImageRes() {
        return R.drawable.video_enlarge;
    }

    /** Passes the decoder's size on as a width / height ratio. */
    @Override
    protected void onVideoSizeChanged(int width, int height) {
        if (width > 0 && height > 0 && mVideoAllCallBack != null) {
            mVideoAllCallBack.onVideoSizeChanged((float) width / height);
        }
    }
}
