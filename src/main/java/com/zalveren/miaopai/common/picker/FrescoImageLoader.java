/*
 * Shows a picked local image by handing its file path to the ImageView as a URI; activity, width
 * and height go unused.
 */
package com.zalveren.miaopai.common.picker;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

public class FrescoImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        imageView.setImageURI(Uri.parse("file://" + path));
    }
}
