/*
 * Callback for a tap on a photo view, giving the view and the tap's x and y coordinates.
 */
package com.zalveren.miaopai.common.listener;

import android.view.View;

public interface PhotoViewClickListener {
    void onPhotoTap(View view, float x, float y);
}
