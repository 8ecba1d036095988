package com.zalveren.miaopai.common.model;

/**
 * The latest release: isForceUpdate 1 means the update cannot be skipped.
 */
public class UpdateApp {
    private int isForceUpdate;
    private String updateURL;
    private String updateInfo;

    public int getIsForceUpdate() {
        return isForceUpdate;
    }

    public String getUpdateURL() {
        return updateURL;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }
}
