/*
 * Consumes motion events, reports whether a scale or drag is in progress, and sends gestures to a
 * listener.
 */
package com.zalveren.miaopai.common.third.crop;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);
}
