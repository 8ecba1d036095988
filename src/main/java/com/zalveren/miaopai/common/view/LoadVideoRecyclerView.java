/*
 * A RecyclerView that asks an OnLoadMoreListener for more items once scrolling brings the last
 * adapter item into view. setOnLoadMoreListener attaches the inner scroll listener. That listener
 * passes every scroll on to the OnLoadMoreListener and then decides whether to call onLoadMore.
 * Callers set the loading flag through setLoading around each load, so reaching the end does not
 * ask for more while a load is running.
 */
package com.zalveren.miaopai.common.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.zalveren.miaopai.common.listener.OnLoadMoreListener;

public class LoadVideoRecyclerView extends RecyclerView {

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Only setLoading changes this flag. While it is true, no load is requested.
     */
    private boolean loading = false;
    /**
     * The first onScrolled callback never triggers a load, even when the whole list already fits
     * on screen. The flag is cleared after every callback.
     */
    private boolean firstScroll = true;
    /**
     * The last visible position from the previous callback, starting at 0. A load is only
     * considered when the current position differs from it.
     */
    private int preLastVisibleItem;

    public LoadVideoRecyclerView(Context context) {
        this(context, null);
    }

    public LoadVideoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setLayoutManager(LayoutManager layout) {
        // The scroll listener casts the layout manager to LinearLayoutManager and calls
        // findLastVisibleItemPosition, so other layout managers are rejected here.
        if (!(layout instanceof LinearLayoutManager)) {
            throw new IllegalArgumentException(
                    "LoadVideoRecyclerView must have a LinearLayoutManager!");
        }
        super.setLayoutManager(layout);
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return onLoadMoreListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        addOnScrollListener(new OnLoadMoreScrollListener());
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public class OnLoadMoreScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LoadVideoRecyclerView loadVideoRecyclerView = (LoadVideoRecyclerView) recyclerView;
            OnLoadMoreListener loadMoreListener = loadVideoRecyclerView.getOnLoadMoreListener();
            loadMoreListener.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) loadVideoRecyclerView.getLayoutManager();
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

            // Load more only when the last visible item changed and reached the end of the list
            if (preLastVisibleItem == lastVisibleItemPosition) {
                super.onScrolled(recyclerView, dx, dy);
            } else {

                // With 20 items, the last visible position moving from 18 to 19 makes 19 >= 19. If
                // loading is false and this is not the first callback, onLoadMore runs. Later
                // scrolls that keep 19 as the last visible position do not fire it again.
                if (lastVisibleItemPosition >= totalItemCount - 1 &&
                        !loadVideoRecyclerView.isLoading() && !firstScroll) {
                    loadMoreListener.onLoadMore();
                } else {
                    super.onScrolled(recyclerView, dx, dy);
                }
            }

            // This is stored after the decision, so the next callback compares against the
            // position seen this time.
            preLastVisibleItem = lastVisibleItemPosition;
            firstScroll = false;
        }
    }
}
