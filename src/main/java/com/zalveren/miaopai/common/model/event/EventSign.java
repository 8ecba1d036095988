/*
 * Event payload holding a signature string, which LoginSession posts with the stored signature
 * after addSign.
 */
package com.zalveren.miaopai.common.model.event;

public class EventSign {

    private String sign;

    public EventSign() {

    }

    public EventSign(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
