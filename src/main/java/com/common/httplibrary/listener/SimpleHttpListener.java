package com.common.httplibrary.listener;

import java.io.IOException;

/**
 * No-op adapter: subclasses override only the callbacks they need.
 */
public class SimpleHttpListener implements HttpListener {

    @Override
    public void onStart() {
        //do noting
    }

    @Override
    public void onSuccess(String response) {
        //do noting
    }

    @Override
    public void onFailure(IOException e) {
        //do noting
    }

    @Override
    public void onStop() {
        //do noting
    }
}
