package com.zalveren.miaopai.common.picker;

import com.zalveren.miaopai.common.model.ImageItem;

import java.util.ArrayList;

/**
 * Settings shared by the image grid and the crop screen, and the images chosen in them.
 */
public class ImagePicker {

    private static ImagePicker sInstance;

    private boolean showCamera = true;
    /**
     * The grid offers single choice only; the flag is kept for the callers that set it.
     */
    private boolean multiMode = false;
    private ImageLoader imageLoader;
    private int outPutX = 800;
    private int outPutY = 800;
    private int focusWidth = 280;
    private int focusHeight = 280;
    private final ArrayList<ImageItem> mSelectedImages = new ArrayList<>();

    public static ImagePicker getInstance() {
        if (sInstance == null) {
            synchronized (ImagePicker.class) {
                if (sInstance == null) {
                    sInstance = new ImagePicker();
                }
            }
        }
        return sInstance;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public int getOutPutX() {
        return outPutX;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public int getOutPutY() {
        return outPutY;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    /**
     * The live list: the grid and the crop screen change it in place.
     */
    public ArrayList<ImageItem> getSelectedImages() {
        return mSelectedImages;
    }
}
