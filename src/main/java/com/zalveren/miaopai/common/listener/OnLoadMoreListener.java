/*
 * Callback pair for a RecyclerView: one method asks for more items, the other relays the scroll
 * deltas.
 */
package com.zalveren.miaopai.common.listener;

import android.support.v7.widget.RecyclerView;

public interface OnLoadMoreListener {
    void onLoadMore();

    void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
