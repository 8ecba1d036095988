/*
 * Turns raw touch events into scale, drag and fling callbacks on one listener, which must be set
 * before the first event. Each event goes first to the platform scale detector, which reports
 * pinches through onScale. Then the average position of the fingers still down drives dragging. A
 * drag starts only once that centre has moved the system touch slop from the last recorded point.
 * An ACTION_UP after a drag reports a fling when either velocity reaches the system minimum.
 */
package com.zalveren.miaopai.common.third.crop;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Pinch through the platform's ScaleGestureDetector; drags follow the centre of the fingers, and
 * a fast release is reported as a fling.
 */
public class CropGestureDetector implements GestureDetector {
    private final ScaleGestureDetector mScaleDetector;
    private final float mTouchSlop;
    private final float mMinFlingVelocity;
    private OnGestureListener mListener;
    private VelocityTracker mVelocityTracker;
    private boolean mIsDragging;
    private float mLastX;
    private float mLastY;

    public CropGestureDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // NaN or infinite factors are dropped, so the listener never gets a non-finite
                // scale.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) return false;
                mListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // Centre of the fingers still down; a lifted finger no longer counts.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i == skip) continue;
            sumX += ev.getX(i);
            sumY += ev.getY(i);
            count++;
        }
        // Example: fingers at x 100 and 300 give a centre of 200; when the second finger lifts,
        // its index is skipped and the centre becomes 100.
        float x = sumX / count;
        float y = sumY / count;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mIsDragging = false;
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Resetting the last point when a finger joins or leaves keeps the jump of the
                // centre from being reported as a drag.
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker != null) mVelocityTracker.addMovement(ev);
                float dx = x - mLastX;
                float dy = y - mLastY;
                if (!mIsDragging) {
                    // With a slop of 16 px, a move of dx 12, dy 12 (length about 17) starts the
                    // drag, and that whole move is reported at once.
                    mIsDragging = Math.hypot(dx, dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    mListener.onDrag(dx, dy);
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging && mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                    // Velocity is in pixels per second, and a fling needs one axis to reach the
                    // minimum on its own, not the combined speed.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float vx = mVelocityTracker.getXVelocity();
                    float vy = mVelocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinFlingVelocity) {
                        mListener.onFling(x, y, vx, vy);
                    }
                }
                // fall through: the gesture is over
            case MotionEvent.ACTION_CANCEL:
                // Reached from both ACTION_UP and ACTION_CANCEL: the drag state is cleared and the
                // tracker is given back to the pool, so the next ACTION_DOWN starts fresh.
                mIsDragging = false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    @Override
    public boolean isDragging() {
        return mIsDragging;
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }
}
