package com.zalveren.miaopai.common.model;

/**
 * A video type tab the server offers: vrid is its id, vrname its title.
 */
public class TabData {
    private String vrid;
    private String vrname;

    public String getVrid() {
        return vrid;
    }

    public String getVrname() {
        return vrname;
    }
}
