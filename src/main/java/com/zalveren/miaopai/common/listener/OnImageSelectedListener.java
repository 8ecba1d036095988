/*
 * Callback reporting an image item at a position, with isAdd telling whether it was added or
 * removed.
 */
package com.zalveren.miaopai.common.listener;

import com.zalveren.miaopai.common.model.ImageItem;

public interface OnImageSelectedListener {
    void onImageSelected(int position, ImageItem item, boolean isAdd);
}
