package com.zalveren.miaopai.common.model.event;

/**
 * The end of a share: result is "success", "cancel" or "fail"; type names the platform.
 */
public class EventShare {
    private String result;
    private String type;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setType(String type) {
        this.type = type;
    }
}
