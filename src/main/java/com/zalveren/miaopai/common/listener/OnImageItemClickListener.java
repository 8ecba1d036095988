/*
 * Callback for a tap on one image item, giving the view, the item and its position.
 */
package com.zalveren.miaopai.common.listener;

import android.view.View;

import com.zalveren.miaopai.common.model.ImageItem;

public interface OnImageItemClickListener {
    void onImageItemClick(View view, ImageItem imageItem, int position);
}
