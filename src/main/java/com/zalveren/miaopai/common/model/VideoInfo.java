/*
 * Serializable model of one video entry, most of whose string fields are kept Base64-encoded as
 * set and are decoded only in their getters through getDecode. Counters, ids, coordinates, tags
 * and the start seek position are stored and returned as they are. setVideoInfo copies another
 * instance's raw fields into this one. Identity for equals and hashCode is the vid alone, so two
 * entries with the same vid count as one in sets and maps whatever their other fields hold.
 */
package com.zalveren.miaopai.common.model;

import android.util.Base64;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class VideoInfo implements Serializable {
    private int vid;
    private int uidx;
    private String videoUrl;
    private String videoPicUrl;
    private int playNum, goodNum, cNum, sNum, praiseCount;
    /**
     * Two separate fields, and getNickname and getNickName each decode only their own.
     */
    private String nickname,nickName;
    private String headphoto;
    private String tags;
    private String phonebrand;
    private String descriptions;
    private double longitude;
    private double latitude;
    /**
     * An int with no tie in this code to the encoded signature string below.
     */
    private int signatures;
    private String signature;
    private int isFollow;
    private String states;
    private String createTime;

    private String zbtime;
    private String videoSize;
    private String imgScale;

    /**
     * Kept as a raw long with no encoding and copied by setVideoInfo.
     */
    private long seekOnStart;
    public VideoInfo() {
    }

    /**
     * Copies the stored, still-encoded values, so getters on this instance decode them exactly as
     * on v. isFollow is not copied and keeps its current value, and v must be non-null.
     */
    public void setVideoInfo(VideoInfo v) {

        this.vid = v.vid;
        this.uidx = v.uidx;
        this.videoUrl = v.videoUrl;
        this.videoPicUrl = v.videoPicUrl;
        this.playNum = v.playNum;
        this.goodNum = v.goodNum;
        this.cNum = v.cNum;
        this.sNum = v.sNum;
        this.tags = v.tags;
        this.nickname = v.nickname;
        this.nickName = v.nickName;
        this.headphoto = v.headphoto;
        this.phonebrand = v.phonebrand;
        this.descriptions = v.descriptions;
        this.longitude = v.longitude;
        this.latitude = v.latitude;
        this.signatures = v.signatures;
        this.signature = v.signature;
        this.states = v.states;
        this.createTime = v.createTime;

        this.zbtime = v.zbtime;
        this.praiseCount = v.praiseCount;
        this.videoSize = v.videoSize;
        this.imgScale = v.imgScale;
        this.seekOnStart=v.seekOnStart;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public String getNickName() {
        return getDecode(nickName);
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getUidx() {
        return uidx;
    }

    public void setUidx(int uidx) {
        this.uidx = uidx;
    }

    public String getVideoUrl() {
        return getDecode(videoUrl);
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getSignature() {
        return getDecode(signature);
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Unlike the other string getters, this returns tags without Base64 decoding.
     */
    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getVideoPicUrl() {
        return getDecode(videoPicUrl);
    }

    public void setVideoPicUrl(String videoPicUrl) {
        this.videoPicUrl = videoPicUrl;
    }

    public int getPlayNum() {
        return playNum;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public int getCNum() {
        return cNum;
    }

    public void setCNum(int cNum) {
        this.cNum = cNum;
    }

    public int getSNum() {
        return sNum;
    }

    public void setSNum(int sNum) {
        this.sNum = sNum;
    }

    public String getNickname() {
        return getDecode(nickname);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadphoto() {
        return getDecode(headphoto);
    }

    public void setHeadphoto(String headphoto) {
        this.headphoto = headphoto;
    }

    public String getPhonebrand() {
        return getDecode(phonebrand);
    }

    public void setPhonebrand(String phonebrand) {
        this.phonebrand = phonebrand;
    }

    /**
     * Base64 is decoded first, then the result is URL-decoded as UTF-8. For example, "YSUyMGI="
     * becomes "a%20b" and then "a b". A missing description gives "", as the other getters do.
     */
    public String getDescriptions() {
        String value = null;
        try {
            value = URLDecoder.decode(getDecode(descriptions), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getSignatures() {
        return signatures;
    }

    public void setSignatures(int signatures) {
        this.signatures = signatures;
    }

    public String getStates() {
        return getDecode(states);
    }

    public void setStates(String states) {
        this.states = states;
    }

    public String getCreateTime() {
        return getDecode(createTime);
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getZbtime() {
        return getDecode(zbtime);
    }

    public void setZbtime(String zbtime) {
        this.zbtime = zbtime;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    /**
     * True for any positive praiseCount, false for 0 or a negative value.
     */
    public boolean isPraise() {
        return praiseCount > 0 ? true : false;
    }

    public String getVideoSize() {
        return getDecode(videoSize);
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public String getImgScale() {
        return getDecode(imgScale);
    }

    public void setImgScale(String imgScale) {
        this.imgScale = imgScale;
    }

    /**
     * Returns the same decoded value as getVideoUrl.
     */
    public String getUrl() {
        return this.getVideoUrl();
    }

    /**
     * An empty decoded imgScale, including a null field, gives 1. Otherwise the decoded text is
     * parsed, so a decoded "0.75" gives 0.75f, and non-numeric text makes Float.valueOf throw
     * NumberFormatException.
     */
    public float getRatio(){
        if ("".equals(this.getImgScale())){
            return 1F;
        }else {
            return Float.valueOf(getImgScale());
        }
    }

    /**
     * Null or empty input gives "" without decoding. Other input is Base64-decoded with NO_WRAP
     * and the bytes become a String in the platform default charset, and text that isn't valid
     * Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public String getDecode(String str) {
        return str != null && !"".equals(str) ? new String(Base64.decode(str, Base64.NO_WRAP)) : "";
    }

    public long getSeekOnStart() {
        return seekOnStart;
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    /**
     * Equal only to an instance of exactly the same class with the same vid, because getClass is
     * compared, so a subclass instance never matches.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        VideoInfo other = (VideoInfo) obj;
        return other.getVid() == this.getVid();
    }

    /**
     * Returns vid so that it agrees with equals.
     */
    @Override
    public int hashCode() {
        return vid;
    }

}
