package com.zalveren.miaopai.common.model.event;

/**
 * The end of a gift payment: payType 0 means paid, any other value failed.
 */
public class EventVideoPay {
    private int payType;

    public EventVideoPay(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }
}
