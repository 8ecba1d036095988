/*
 * Plain holder for two image strings, pic_140 and pic_640, with a getter and setter for each.
 */
package com.zalveren.miaopai.common.model;

public class UploadImage {
    private String pic_140;
    private String pic_640;

    public String getPic_140() {
        return pic_140;
    }

    public void setPic_140(String pic_140) {
        this.pic_140 = pic_140;
    }

    public String getPic_640() {
        return pic_640;
    }

    public void setPic_640(String pic_640) {
        this.pic_640 = pic_640;
    }
}
