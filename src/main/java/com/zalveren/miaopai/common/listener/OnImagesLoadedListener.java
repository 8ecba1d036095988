/*
 * Callback that receives a list of image folders in one call.
 */
package com.zalveren.miaopai.common.listener;

import com.zalveren.miaopai.common.model.ImageFolder;

import java.util.List;

public interface OnImagesLoadedListener {
    void onImagesLoaded(List<ImageFolder> imageFolders);
}
