package com.zalveren.miaopai.common.model;

/**
 * A banner ad: the image (Base64 advImg, decoded by Ad) and the page a tap opens.
 */
public class AdData extends Ad {
    private String linkUrl;

    public String getLinkUrl() {
        return linkUrl;
    }
}
