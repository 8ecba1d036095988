/*
 * Receives a third-party login result: uid and token, a failure message, or a cancel.
 */
package com.zalveren.miaopai.common.third.login;

public interface ThirdLoginListener {
    void onSuccess(String uid, String token);

    void onFail(String msg);

    void onCancel();
}
