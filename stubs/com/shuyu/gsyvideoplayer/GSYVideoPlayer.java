// Stand-in for the video player library's player view (the library is not served by any
// registry). A FrameLayout holding a thumb slot, a title, a back button and a full-screen button;
// it keeps url, cache flag, title, seek position, full-screen state and callbacks. It decodes
// nothing: startPlayLogic reports what a prepared player reports (onPrepared), so the app's code
// after it runs. Window full screen is kept as state and reported through the callbacks.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.SampleVideoListener;

import java.io.File;

public class GSYVideoPlayer extends FrameLayout {
    /** The player whose playback started last, and the one in window full screen. */
    private static GSYVideoPlayer sCurrent, sFull;

    protected FrameLayout mThumbImageViewLayout;
    protected TextView mTitleTextView;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;

    protected String mUrl;
    protected boolean mCache;
    protected File mCachePath;
    protected Object[] mObjects = new Object[0];
    protected long mSeekOnStart;
    protected boolean mPlaying;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mRotateViewAuto, mLockLand, mShowFullAnimation, mNeedLockFull;
    protected SampleVideoListener mVideoAllCallBack;
    protected LockClickListener mLockClickListener;

    public GSYVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbImageViewLayout = new FrameLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBackButton = new ImageView(context);
        addView(mBackButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        mTitleTextView = new TextView(context);
        addView(mTitleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        mFullscreenButton = new ImageView(context);
        addView(mFullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Object... objects) {
        mUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mObjects = objects;
        if (objects != null && objects.length > 0) {
            mTitleTextView.setText(String.valueOf(objects[0]));
        }
        return true;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void startPlayLogic() {
        sCurrent = this;
        mPlaying = true;
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mObjects);
        }
    }

    /**
     * What the decoder calls once it knows the video's size. The stand-in decodes nothing, so it
     * never calls it; subclasses may listen.
     */
    protected void onVideoSizeChanged(int width, int height) {
    }

    public void onVideoPause() {
        mPlaying = false;
    }

    public static void releaseAllVideos() {
        if (sCurrent != null) {
            sCurrent.mPlaying = false;
            sCurrent = null;
        }
        sFull = null;
    }

    public void startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        mIfCurrentIsFullscreen = true;
        sFull = this;
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mUrl, mObjects);
        }
    }

    /** Leaves window full screen if a player of this activity is in it; false when none is. */
    public static boolean backFromWindowFull(Context context) {
        GSYVideoPlayer full = sFull;
        if (full == null || full.getContext() != context || !full.mIfCurrentIsFullscreen) {
            return false;
        }
        full.clearFullscreenLayout();
        if (full.mVideoAllCallBack != null) {
            full.mVideoAllCallBack.onQuitFullscreen(full.mUrl, full.mObjects);
        }
        return true;
    }

    public void clearFullscreenLayout() {
        mIfCurrentIsFullscreen = false;
        if (sFull == this) {
            sFull = null;
        }
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public void setStandardVideoAllCallBack(SampleVideoListener callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setLockClickListener(LockClickListener listener) {
        mLockClickListener = listener;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        mRotateViewAuto = rotateViewAuto;
    }

    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }
}
