/*
 * Login flow contract: start it from an activity, then release it.
 */
package com.zalveren.miaopai.common.third.login;

import android.app.Activity;

/**
 * 第三方登录
 */
public interface Login {

    boolean start(Activity activity);

    void release();
}
