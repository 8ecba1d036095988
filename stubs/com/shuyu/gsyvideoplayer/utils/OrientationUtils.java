// Stand-in for the video player library's screen rotation helper (the library is not served by
// any registry). It reads no sensor; it turns the activity between portrait and landscape on
// request and keeps which way it is (screenType 0 = landscape, 1 = portrait).
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;

public class OrientationUtils {
    private final Activity activity;
    private int screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private boolean enable;

    public OrientationUtils(Activity activity, GSYVideoPlayer player) {
        this.activity = activity;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getScreenType() {
        return screenType;
    }

    /** Turns the screen the other way. */
    public void resolveByClick() {
        setScreenType(screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Back to portrait if landscape; returns the delay (ms) the turn needs, 0 if none. */
    public int backToProtVideo() {
        if (screenType != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            return 0;
        }
        setScreenType(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return 500;
    }

    public void releaseListener() {
        enable = false;
    }

    private void setScreenType(int type) {
        screenType = type;
        activity.setRequestedOrientation(type);
    }
}
