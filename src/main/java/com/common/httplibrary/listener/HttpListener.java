/*
 * Callbacks for one request: its start, its result as text or an IOException, and its end.
 */
package com.common.httplibrary.listener;

import java.io.IOException;

/**
 * Description: 网络请求回调，均在主线程中执行
 */
public interface HttpListener {

    void onStart();

    void onSuccess(String response);

    void onFailure(IOException e);

    void onStop();
}
