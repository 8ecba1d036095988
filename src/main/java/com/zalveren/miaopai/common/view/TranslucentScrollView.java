/*
 * Extends ScrollView with two optional listeners, both called from onScrollChanged. One receives
 * every change unaltered; the other gets a bottom flag worked out from the first child's height.
 */
package com.zalveren.miaopai.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that forwards its scroll changes and reports whether the bottom is reached.
 */
public class TranslucentScrollView extends ScrollView {

    private OnScrollChangedListener onScrollChangedListener;
    private OnScrollToBottomListener onScrollToBottomListener;

    public TranslucentScrollView(Context context) {
        this(context, null);
    }

    public TranslucentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
        this.onScrollToBottomListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
        // A ScrollView holds at most one child, and with none there is nothing to measure, so no
        // bottom flag is sent.
        if (onScrollToBottomListener != null && getChildCount() > 0) {
            // Bottom means the visible window reaches the child's end: for a 2000 px child in an
            // 800 px view, t = 1200 gives 2000 ≥ 2000, so true. The flag is sent on every scroll,
            // not only on arrival.
            onScrollToBottomListener.onScrollBottomListener(t + getHeight() >= getChildAt(0).getHeight());
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
    }

    public interface OnScrollToBottomListener {
        void onScrollBottomListener(boolean isBottom);
    }
}
