package com.zalveren.miaopai.common.model.event;

/**
 * Carries the new avatar URL posted by LoginSession.setImagePhoto.
 */
public class EventUploadImage {
    private String imagePath;

    public EventUploadImage(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
