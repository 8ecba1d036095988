package com.zalveren.miaopai.common.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView that reports its total vertical offset and asks for more data when the last item
 * becomes visible while scrolling down. setCanTouch(false) swallows all touches.
 */
public class ObservableRecyclerView extends RecyclerView {

    private ScrollViewListener scrollViewListener;
    private boolean canTouch = true;
    private int scrollY;
    // Item count at the last onLoadData, so one end of the list asks only once.
    private int loadCount = -1;

    public ObservableRecyclerView(Context context) {
        this(context, null);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return !canTouch || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrollY += dy;
        if (scrollViewListener == null) {
            return;
        }
        scrollViewListener.onScrollChanged(scrollY);
        if (dy > 0 && getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
            int count = manager.getItemCount();
            if (manager.findLastVisibleItemPosition() >= count - 1 && count != loadCount) {
                loadCount = count;
                scrollViewListener.onLoadData();
            }
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(int scrollY);

        void onLoadData();
    }
}
