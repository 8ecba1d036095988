/*
 * Entry point of the HTTP library: init keeps the Application as a static Context and passes the
 * ErrorHandler to HttpSender.init.
 */
package com.common.httplibrary;

import android.app.Application;
import android.content.Context;

import com.common.httplibrary.error.ErrorHandler;
import com.common.httplibrary.http.HttpSender;

/**
 * Description: 网络请求入口
 */
public class HttpLibrary {
    private static Application application;

    /**
     * Returns null until init has run.
     */
    public static Context getContext() {
        return application;
    }

    public static void init(Application application, ErrorHandler errorHandler) {
        HttpLibrary.application = application;
        HttpSender.init(errorHandler);
    }
}
