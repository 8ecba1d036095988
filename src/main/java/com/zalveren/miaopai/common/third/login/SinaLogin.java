/*
 * Runs a Weibo single sign-on authorization and passes its outcome to a ThirdLoginListener. start
 * builds the auth info and SsoHandler and launches authorization. The hosting activity must
 * forward its activity result through authorizeCallBack so the handler can complete. The inner
 * AuthListener then turns the result into onSuccess, onFail or onCancel.
 */
package com.zalveren.miaopai.common.third.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 新浪微博登录
 */
public class SinaLogin implements Login {

    public static final String SCOPE = "all";
    private SsoHandler mSsoHandler;
    private AuthInfo authInfo;
    private Oauth2AccessToken mAccessToken;
    private ThirdLoginListener listener;

    public SinaLogin(ThirdLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean start(Activity activity) {
        authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://app.example/", SCOPE);
        // The handler is kept in a field because authorizeCallBack needs the same instance after
        // the activity result arrives.
        mSsoHandler = new SsoHandler(activity, authInfo);
        mSsoHandler.authorize(new AuthListener());
        // Always returns true; this flow has no pre-check that can refuse to start.
        return true;
    }

    @Override
    public void release() {
        // Only the listener is dropped; the handler and token fields are kept.
        listener = null;
    }

    /**
     * Does nothing if start has not yet created the handler.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle bundle) {
            // The parsed token is stored in a field, and its session validity chooses between
            // success and failure.
            mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
            if (mAccessToken.isSessionValid()) {

                listener.onSuccess(mAccessToken.getUid(), mAccessToken.getToken());
            } else {
                // When the session is invalid, any code value in the bundle is appended to the
                // failure message. With no code, the message is only the prefix.
                String code = bundle.getString("code");
                String message = "Auth fail : ";
                if (!TextUtils.isEmpty(code)) {
                    message += "\nObtained the code: " + code;
                }
                listener.onFail(message);
            }
        }

        @Override
        public void onCancel() {
            listener.onCancel();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            listener.onFail("Auth exception : " + e.getMessage());
        }
    }
}
