package com.zalveren.miaopai.common.model;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A video comment. As in VideoInfo, the strings are kept Base64-encoded and decoded in their
 * getters; the comment text was sent URL-encoded, so it is URL-decoded after Base64.
 * identify 1 marks a reply to bnickName.
 */
public class Comment {
    private int cid;
    private int uidx;
    private String nickName;
    private String bnickName;
    private String cDate;
    private String comment;
    private String headphoto;
    private int identify;

    public int getCid() {
        return cid;
    }

    public int getUidx() {
        return uidx;
    }

    public String getNickName() {
        return getDecode(nickName);
    }

    public String getBnickName() {
        return getDecode(bnickName);
    }

    public String getCDate() {
        return getDecode(cDate);
    }

    public String getComment() {
        try {
            return URLDecoder.decode(getDecode(comment), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return getDecode(comment);
        }
    }

    public String getHeadphoto() {
        return getDecode(headphoto);
    }

    /**
     * The head photo still encoded, for VideoInfo.setHeadphoto.
     */
    public String getNoDecryptionHeadphoto() {
        return headphoto;
    }

    public int getIdentify() {
        return identify;
    }

    private String getDecode(String str) {
        return str != null && !"".equals(str) ? new String(Base64.decode(str, Base64.NO_WRAP)) : "";
    }
}
