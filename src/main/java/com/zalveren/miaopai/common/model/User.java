package com.zalveren.miaopai.common.model;

/**
 * The logged-in user as /Account/Login returns it; also posted on EventBus. Values are kept as
 * sent (plain text), because the app sets the name, signature and picture itself.
 */
public class User implements Cloneable {
    private String token;
    private int useridx;
    private int followNum;
    private int fansNum;
    private String signatures;
    private String myname;
    private String bigpic;
    private int mysex;

    /**
     * A shallow copy; every field is a primitive or an immutable String.
     */
    @Override
    public User clone() {
        try {
            return (User) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getToken() {
        return token;
    }

    public int getUseridx() {
        return useridx;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public String getSignatures() {
        return signatures;
    }

    public void setSignatures(String signatures) {
        this.signatures = signatures;
    }

    public String getMyname() {
        return myname;
    }

    public void setMyname(String myname) {
        this.myname = myname;
    }

    public String getBigpic() {
        return bigpic;
    }

    public void setBigpic(String bigpic) {
        this.bigpic = bigpic;
    }

    /**
     * 1 for male, 0 for female.
     */
    public int getMysex() {
        return mysex;
    }
}
