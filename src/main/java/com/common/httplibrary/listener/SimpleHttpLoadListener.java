/*
 * Empty bodies for the HttpLoadListener callbacks, so a subclass overrides only the ones it needs,
 * for example loading to follow progress.
 */
package com.common.httplibrary.listener;

import java.io.IOException;

public class SimpleHttpLoadListener  implements HttpLoadListener {
    @Override
    public void loading(int progress, long currentSize, long fileSize) {
        //do noting
    }

    @Override
    public void onStart() {
        //do noting
    }

    @Override
    public void onStop() {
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
}
