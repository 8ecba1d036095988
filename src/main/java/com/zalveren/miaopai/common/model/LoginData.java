package com.zalveren.miaopai.common.model;

/**
 * Answer of the WeChat and Weibo sign-in: ret 1 marks a new account.
 */
public class LoginData {
    private int ret;
    private int uidx;
    private String token;

    public int getRet() {
        return ret;
    }

    public int getUidx() {
        return uidx;
    }

    public String getToken() {
        return token;
    }
}
