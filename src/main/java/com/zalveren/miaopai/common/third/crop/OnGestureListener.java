/*
 * Receives drag deltas, flings as start point plus velocity, and scale factors around a focus
 * point.
 */
package com.zalveren.miaopai.common.third.crop;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
