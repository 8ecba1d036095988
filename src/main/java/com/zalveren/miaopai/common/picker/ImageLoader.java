/*
 * Lets the picker show an image path in a view through a pluggable loader.
 */
package com.zalveren.miaopai.common.picker;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
     void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
