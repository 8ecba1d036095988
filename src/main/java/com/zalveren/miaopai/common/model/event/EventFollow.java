/*
 * Event payload carrying a user's follow count after a change, the index of the other user
 * involved and a type code. LoginSession posts type 1 after an increment and type 2 after a
 * decrement.
 */
package com.zalveren.miaopai.common.model.event;

public class EventFollow {
    private int followNum;
    private int uidx;
    private int type;

    public EventFollow() {
    }

    public EventFollow(int followNum, int uidx, int type) {
        this.followNum = followNum;
        this.uidx = uidx;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUidx() {
        return uidx;
    }

    public void setUidx(int uidx) {
        this.uidx = uidx;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }
}
