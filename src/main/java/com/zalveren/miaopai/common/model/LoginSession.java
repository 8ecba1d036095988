/*
 * Process-wide holder of the logged-in user, created lazily by getLoginSession with double-checked
 * locking on the class. Reads return a clone of the stored user. The mutators change the stored
 * user in place and then post an event on the default EventBus, so subscribers learn the new
 * follow count, signature, name or photo. Each mutator needs setLoginUser to have stored a
 * non-null user first, or it throws NullPointerException.
 */
package com.zalveren.miaopai.common.model;

import com.zalveren.miaopai.common.model.event.EventFollow;
import com.zalveren.miaopai.common.model.event.EventName;
import com.zalveren.miaopai.common.model.event.EventSign;
import com.zalveren.miaopai.common.model.event.EventUploadImage;

import org.greenrobot.eventbus.EventBus;

public class LoginSession {
    private static LoginSession session = null;
    private User loginUser;

    public static LoginSession getLoginSession() {
        if (session == null) {
            synchronized (LoginSession.class) {
                if (session == null) {
                    session = new LoginSession();
                }
            }
        }
        return session;
    }

    /**
     * Returns null when no user is set, and otherwise loginUser.clone() rather than the stored
     * reference.
     */
    public User getLoginUser() {
        if (loginUser != null) {
            return loginUser.clone();
        }
        return null;

    }

    public void setLoginUser(User loginUser) {
        this.loginUser = loginUser;
    }

    /**
     * 0 stands for no user being set.
     */
    public int getIdx() {
        return loginUser == null ? 0 : loginUser.getUseridx();
    }

    /**
     * Increments first, then posts type 1 with the new count and the given user index.
     */
    public void addFollowNum(int uidx) {
        loginUser.setFollowNum(loginUser.getFollowNum() + 1);
        EventBus.getDefault().post(new EventFollow(loginUser.getFollowNum(), uidx, 1));
    }

    /**
     * Decrements but never below 0, so a count of 3 becomes 2 while 1 or 0 becomes 0. The event
     * carries type 2 and the count after the change.
     */
    public void cancelFollowNum(int uidx) {
        loginUser.setFollowNum((loginUser.getFollowNum() - 1 <= 0 ? 0 : loginUser.getFollowNum() - 1));
        EventBus.getDefault().post(new EventFollow(loginUser.getFollowNum(), uidx, 2));
    }

    public void addSign(String sign) {
        loginUser.setSignatures(sign);
        EventBus.getDefault().post(new EventSign(loginUser.getSignatures()));
    }

    public void addName(String name) {
        loginUser.setMyname(name);
        EventBus.getDefault().post(new EventName(loginUser.getMyname()));
    }

    /**
     * The event carries the argument itself, the same value stored as bigpic.
     */
    public void setImagePhoto(String imagePhoto) {
        loginUser.setBigpic(imagePhoto);
        EventBus.getDefault().post(new EventUploadImage(imagePhoto));
    }
}
