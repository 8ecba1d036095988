/*
 * Logs in against the MiaoBo account endpoint with an account and token, stores the returned user
 * in the shared login session and in preferences, then moves the current screen on to home. One
 * shared instance is kept, and each getLoginManager call rebinds it to the caller's activity, so
 * goToHome, goToLogin and newUserCount act on whichever activity asked last. On success the
 * login-info upload is sent, home is opened and the user is posted on the default EventBus, in
 * that order. On failure the error is shown and, unless the caller is the login screen itself, the
 * login screen is opened.
 */
package com.zalveren.miaopai.common.model.manager;

import android.app.Activity;
import android.content.Intent;

import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.SimpleHttpListener;
import com.zalveren.miaopai.AppHolder;
import com.zalveren.miaopai.LoginActivity;
import com.zalveren.miaopai.common.constant.Url;
import com.zalveren.miaopai.common.http.HttpUtil;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.model.User;
import com.zalveren.miaopai.common.utils.AppUtil;
import com.zalveren.miaopai.common.utils.GsonUtil;
import com.zalveren.miaopai.common.utils.PreferencesHelper;
import com.zalveren.miaopai.common.utils.Tip;
import com.zalveren.miaopai.module.HomeActivity;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * 管理登录Session
 */
public class LoginManager {

    private static LoginManager loginManager;

    /**
     * Activity of the latest getLoginManager caller; the HTTP callbacks read this field when they
     * run, not when the request was made, so a later getLoginManager call changes which activity
     * they navigate from.
     */
    private Activity activity;

    /**
     * The second null check inside the class lock keeps two threads that both saw null from each
     * creating an instance; the activity is replaced on every call, not only the first.
     */
    public static LoginManager getLoginManager(Activity activity) {
        if (loginManager == null) {
            synchronized (LoginManager.class) {
                if (loginManager == null) {
                    loginManager = new LoginManager();
                }
            }
        }
        loginManager.activity = activity;
        return loginManager;
    }

    /**
     * 保存用户SessionId
     */
    public void initMiaoBaoData(final String account, String token, final int type) {

        // Sent as a third-party login; account and type are final so the success callback can save
        // them next to the returned token.
        RequestParam param = new RequestParam(Url.getMiaoBoLink("/Account/Login"));
        param.put("account", account);
        param.put("token", token);
        param.put("logintype", "third");

        HttpUtil.doPostJson(param, new SimpleHttpListener() {
            @Override
            public void onSuccess(String response) {
                // The reply is parsed as a User and becomes the session user; its own token, not
                // the one passed in, is what gets saved under login_token.
                User user = GsonUtil.getObject(response, User.class);
                LoginSession.getLoginSession().setLoginUser(user);
                PreferencesHelper.setStringValue(AppHolder.getInstance(), "login_token", user.getToken());
                PreferencesHelper.setStringValue(AppHolder.getInstance(), "login_account", account);
                PreferencesHelper.setIntValue(AppHolder.getInstance(), "login_type", type);

                // Placed after setLoginUser, so the session that uploadData reads the user index
                // from already holds the user just logged in.
                uploadData();

                // goToHome finishes the bound activity, but this callback keeps running, so the
                // EventBus post below still happens.
                goToHome();

                //重新登录
                EventBus.getDefault().post(user);

            }

            @Override
            public void onFailure(IOException e) {
                // A refused stored login (at launch) goes on to the login screen.
                Tip.show(e.getMessage(), true);
                if (!(activity instanceof LoginActivity)) {
                    goToLogin();
                }
            }
        });
    }

    /**
     * 上传地理位置数据
     */
    private void uploadData() {
        // Reports the session user's index with blank province, city and district and zero
        // coordinates; the reply is ignored.
        RequestParam param = new RequestParam(Url.getFullLink("/User/setLoginInfo"));
        param.put("uidx", LoginSession.getLoginSession().getIdx());
        param.put("locationPro", "");
        param.put("locationCity", "");
        param.put("locationDistrict", "");
        param.put("longitude", 0);
        param.put("latitude", 0);
        HttpUtil.doPost(param, new SimpleHttpListener() {
            @Override
            public void onSuccess(String response) {

            }
        });
    }

    /**
     * 新用户统计
     */
    public void newUserCount(int type, int userIdx) {
        // Posts a new-user statistic with the given type and user index, the build channel and the
        // app label read through the bound activity; the reply is ignored.
        RequestParam param = new RequestParam(Url.getFullLink("/Statistics/StatisticsNewUser"));
        param.put("uidx", userIdx);
        param.put("openId", "");
        param.put("type", type);
        param.put("channel", AppUtil.getChannel(AppHolder.getInstance()));
        param.put("appName", activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        HttpUtil.doPost(param, new SimpleHttpListener() {
            @Override
            public void onSuccess(String response) {

            }
        });
    }

    /**
     * Both navigation methods start the target screen and then finish the bound activity, so going
     * back does not return to it.
     */
    public void goToHome() {
        activity.startActivity(new Intent(activity, HomeActivity.class));
        activity.finish();
    }

    public void goToLogin() {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }

}
