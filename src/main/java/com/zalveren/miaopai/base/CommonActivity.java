package com.zalveren.miaopai.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.zalveren.miaopai.common.utils.StatusBarUtil;

/**
 * Base of every screen: sets up the status bar from the three hooks below and reports page
 * resume and pause to analytics, like CommonFragment.
 */
public class CommonActivity extends AppCompatActivity {
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isTransparentStatus()) {
            // The layout runs under the status bar (layouts pad rl_top_layout for it), which is
            // tinted grey or left fully transparent.
            StatusBarUtil.StatusBarColor(this, isStatusBarColorTheme() ? Color.parseColor("#BFBFBF") : Color.TRANSPARENT);
        }
        if (isDarkTheme()) {
            StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
            StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Draw the layout under a translucent status bar.
     */
    protected boolean isTransparentStatus() {
        return true;
    }

    /**
     * Tint the transparent status bar instead of leaving it clear.
     */
    protected boolean isStatusBarColorTheme() {
        return true;
    }

    /**
     * Dark status bar icons, for light headers.
     */
    protected boolean isDarkTheme() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
