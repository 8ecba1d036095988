/*
 * Application entry point that stores itself as a static instance and initialises Fresco image
 * loading and the HTTP library with the app's error handler. In release builds it also turns off
 * HTTP debug logging and installs the crash handler.
 */
package com.zalveren.miaopai;

import android.app.Application;

import com.common.httplibrary.HttpLibrary;
import com.common.httplibrary.http.LogUtil;
import com.zalveren.miaopai.common.http.MyErrorHandler;
import com.zalveren.miaopai.common.utils.AppUtil;
import com.zalveren.miaopai.common.utils.CrashHandler;
import com.zalveren.miaopai.common.utils.FrescoUtil;
import com.umeng.analytics.MobclickAgent;

public class AppHolder extends Application {
	private static AppHolder mAppHolder;

	public static AppHolder getInstance() {
		return mAppHolder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any initialisation so that code run from here on can already reach the
		// context through getInstance().
		mAppHolder = this;

		FrescoUtil.init(this);
		HttpLibrary.init(this, new MyErrorHandler());
		// Only in release builds: the "alpha" channel, matched case-insensitively, stops
		// MobclickAgent from catching uncaught exceptions, which leaves them to CrashHandler.
		if (!BuildConfig.DEBUG) {
			String channel = AppUtil.getChannel(this);
			if ("alpha".equals(channel.toLowerCase())) {
				MobclickAgent.setCatchUncaughtExceptions(false);
			}
			LogUtil.isDebug = false;

			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(getApplicationContext());
		}
	}
}
