/*
 * Drives LoginActivity under Robolectric against a MiaopaiServer that setUp starts fresh for each
 * test and tearDown stops. Each test taps a view through tap, which returns the next activity the
 * app starts. open then follows that intent: when the intent targets WXEntryActivity it launches
 * that activity and takes what it starts in turn, so WeChat and Weibo sign-ins both end at the
 * class name of the screen reached. assertSignedIn checks that the session, the stored preferences
 * and the new-user statistics request all agree with the server's account.
 */
package com.zalveren.miaopai;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.model.User;
import com.zalveren.miaopai.common.utils.PreferencesHelper;
import com.zalveren.miaopai.module.AgreementActivity;
import com.zalveren.miaopai.module.HomeActivity;
import com.zalveren.miaopai.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.MiaopaiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in with WeChat or Weibo through the stand-ins, browsing without login, the agreement. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * HOME is compared with the class names that open returns. CODE and ERR are extra keys on the
     * WeChat answer intent. A test overwrites them with putExtra before launching the answer,
     * which lets it choose the code sent or make the answer an error.
     */
    private static final String HOME = HomeActivity.class.getName(), CODE = "_wxstub_code", ERR = "_wxstub_errcode";
    /** The request code of the Weibo stand-in's result, as the SDK's result reaches onActivityResult. */
    private static final int WEIBO_SSO = 32973;
    private MiaopaiServer server;
    private Application app;
    private Activity login;

    @Before
    public void setUp() throws Exception {
        // The server comes up before LoginActivity is launched on the next line, so the screen's
        // requests have somewhere to go.
        server = AppRun.startServer();
        app = RuntimeEnvironment.getApplication();
        login = AppRun.launch(new Intent(app, LoginActivity.class));
    }

    @After
    public void tearDown() {
        // setUp gives each test its own server, and this stops it.
        server.stop();
    }

    /** Taps the view; the activity the app then starts (for WeChat the stand-in client's answer). */
    private Intent tap(int id) throws Exception {
        login.findViewById(id).performClick();
        return AppRun.nextStarted(3000);
    }

    private String open(Intent intent) throws Exception {
        // Only a WeChat answer goes through WXEntryActivity. Launching it hands the answer to the
        // app, which then starts the next screen within 5 s. Any other intent, such as Weibo's, is
        // returned as it is.
        if (intent.getComponent().getClassName().equals(WXEntryActivity.class.getName())) {
            AppRun.launch(intent);
            intent = AppRun.nextStarted(5000);
        }
        return intent.getComponent().getClassName();
    }

    /** LoginSession and the stored keys hold the server's account, counted as a new user of the type. */
    private void assertSignedIn(int type) throws Exception {
        // The server account is looked up by the session user's id, so every check below compares
        // the app's copy with that one record.
        User user = LoginSession.getLoginSession().getLoginUser();
        MiaopaiServer.User account = server.user(user.getUseridx());
        assertEquals(account.name, user.getMyname());
        assertEquals(account.token, PreferencesHelper.getStringValue(app, "token_key", ""));
        assertEquals(String.valueOf(account.uidx), PreferencesHelper.getStringValue(app, "login_account", ""));
        // login_type is stored as an int, and 0 is what a missing key reads as.
        assertEquals(type, PreferencesHelper.getIntValue(app, "login_type", 0));
        // The statistics request is sent after the sign-in finishes, so the test waits up to 3 s
        // for it to arrive.
        assertTrue(AppRun.waitFor(() -> !server.received("/Statistics/StatisticsNewUser").isEmpty(), 3000));
        Map<String, String> count = server.received("/Statistics/StatisticsNewUser").get(0);
        // Joins uidx and type with "/" so that one assertion checks both values of the first
        // request.
        assertEquals(account.uidx + "/" + type, count.get("uidx") + "/" + count.get("type"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void weChatSignInOpensHomeWithTheServersUser() throws Exception {
        // The answer to this first tap is discarded.
        tap(R.id.iv_weixin);
        // A second tap replaces the first attempt, which must then hear no answer.
        Intent answer = tap(R.id.iv_weixin);
        assertEquals(HOME, open(answer));
        // The code the WeChat answer carried must be the one the server received.
        assertEquals(answer.getStringExtra(CODE), server.received("/Account/WeixinLogin").get(0).get("code"));
        assertSignedIn(3);
        // After the sign-in, a freshly launched HomeActivity does not finish itself.
        assertFalse(AppRun.launch(new Intent(app, HomeActivity.class)).isFinishing());
        // A single WeixinLogin request proves that the replaced first attempt sent nothing.
        assertEquals(1, server.received("/Account/WeixinLogin").size());
    }

    @Test
    public void weiboSignInOpensHomeAsTypeFive() throws Exception {
        assertEquals(HOME, open(tap(R.id.iv_weibo)));
        // The uid sent to SinaWeiboLogin must equal the wb field of the account the session now
        // holds.
        assertEquals(server.user(LoginSession.getLoginSession().getIdx()).wb,
                server.received("/Account/SinaWeiboLogin").get(0).get("uid"));
        assertSignedIn(5);
    }

    @Test
    public void returningWeChatUserIsNotCountedAgain() throws Exception {
        Intent first = tap(R.id.iv_weixin);
        assertEquals(HOME, open(first));
        // Keeps the first account's id to compare with the id from the second sign-in.
        int uidx = LoginSession.getLoginSession().getIdx();
        // A new LoginActivity is needed because the first one finished after signing in.
        login = AppRun.launch(new Intent(app, LoginActivity.class));
        // The stand-in server keys an account by its WeChat code: the same code is the same user.
        assertEquals(HOME, open(tap(R.id.iv_weixin).putExtra(CODE, first.getStringExtra(CODE))));
        assertEquals(uidx, LoginSession.getLoginSession().getIdx());
        // Gives a late second statistics request 300 ms to arrive before the requests are counted.
        AppRun.settle(300);
        assertEquals(1, server.received("/Statistics/StatisticsNewUser").size());
    }

    @Test
    public void cancelledOrFailedSignInShowsItsTipAndStays() throws Exception {
        // Error code -2 must give the cancel tip.
        AppRun.launch(tap(R.id.iv_weixin).putExtra(ERR, -2));
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
        // For error code -4 the tip is built as "code:errstr" from the two extras.
        AppRun.launch(tap(R.id.iv_weixin).putExtra(ERR, -4).putExtra("_wxstub_errstr", "拒绝授权"));
        assertEquals("-4:拒绝授权", ShadowToast.getTextOfLatestToast());

        // Weibo's result comes through onActivityResult, ahead of the stand-in's own answer.
        login.findViewById(R.id.iv_weibo).performClick();
        // A cancelled result with no data shows the same cancel tip as WeChat's -2.
        shadowOf(login).callOnActivityResult(WEIBO_SSO, Activity.RESULT_CANCELED, null);
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.iv_weibo).performClick();
        // A successful result that carries only a code ends in the failure toast, and that toast
        // quotes the code c1.
        shadowOf(login).callOnActivityResult(WEIBO_SSO, Activity.RESULT_OK, new Intent().putExtra("code", "c1"));
        assertEquals("Auth fail : \nObtained the code: c1", ShadowToast.getTextOfLatestToast());

        // No screen is started within 500 ms, neither login endpoint received a request, and the
        // login screen stays open.
        assertNull(AppRun.nextStarted(500));
        assertTrue(server.received("/Account/WeixinLogin").isEmpty() && server.received("/Account/SinaWeiboLogin").isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void goHomeAndAgreementOpenTheirScreens() throws Exception {
        // "Go home" starts HomeActivity directly, with no login request.
        assertEquals(HOME, tap(R.id.btn_login_gohome).getComponent().getClassName());
        // The agreement screen is launched, and its window's texts must include its title.
        assertTrue(AppRun.texts(AppRun.launch(tap(R.id.login_agree)).getWindow().getDecorView()).contains("用户协议"));
    }
}
