package com.zalveren.miaopai.common.constant;

/**
 * The app's two server hosts: the main one (query and form requests) and the MiaoBo one (JSON
 * requests and the avatar upload). The Java system property "miaopai.server" points both at one
 * server (e.g. "http://127.0.0.1:8080"); unset, they name the app's own hosts.
 */
public class Url {

    public static final String SERVER_PROPERTY = "miaopai.server";

    public static String getFullLink(String path) {
        return System.getProperty(SERVER_PROPERTY, "http://api.app.example") + path;
    }

    public static String getMiaoBoLink(String path) {
        return System.getProperty(SERVER_PROPERTY, "http://miaobo.app.example") + path;
    }
}
