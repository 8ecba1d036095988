package com.zalveren.miaopai.common.model;

/**
 * One tab of the home page: a fixed one or a server video type.
 */
public class HomeTab {
    private int tabid;
    private String tabName;

    public HomeTab(int tabid, String tabName) {
        this.tabid = tabid;
        this.tabName = tabName;
    }

    public int getTabid() {
        return tabid;
    }

    public String getTabName() {
        return tabName;
    }
}
