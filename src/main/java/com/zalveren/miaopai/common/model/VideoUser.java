package com.zalveren.miaopai.common.model;

/**
 * A user's profile and counts from /User/getUserByTa. gender 1 is male; isFollow 1 means the
 * viewer follows this user.
 */
public class VideoUser {
    private int followNum;
    private int fansNum;
    private String signature;
    private int videoNum;
    private int gender;
    private String nickName;
    private int isFollow;

    public int getFollowNum() {
        return followNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public String getSignature() {
        return signature;
    }

    public int getVideoNum() {
        return videoNum;
    }

    public int getGender() {
        return gender;
    }

    public String getNickName() {
        return nickName;
    }

    public int getIsFollow() {
        return isFollow;
    }
}
