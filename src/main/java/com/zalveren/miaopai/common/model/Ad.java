/*
 * Holds an ad image value stored Base64-encoded and hands it back decoded (NO_PADDING flag)
 * through getAdvImg.
 */
package com.zalveren.miaopai.common.model;

import android.util.Base64;

public class Ad {
    private String advImg;

    public String getAdvImg() {
        return decode(advImg);
    }

    public void setAdvImg(String advImg) {
        this.advImg = advImg;
    }

    public String decode(String string) {
        return new String(Base64.decode(string.getBytes(), Base64.NO_PADDING));
    }
}
