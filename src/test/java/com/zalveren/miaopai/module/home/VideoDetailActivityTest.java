/*
 * Tests VideoDetailActivity against MiaopaiServer. It covers playback URL and size, watch and
 * comment requests, comment length rules and replies, comment paging, likes, follows, five share
 * targets, reporting, full screen, the VideoInfo posted on the event bus when the screen is
 * destroyed, and the gift payment. login and openVideo call the server through HttpUtil to set the
 * session and fetch a video row the way the app does. open builds any activity from its intent and
 * records its controller in opened, so tearDown can destroy what a test left open. tearDown also
 * unregisters from the bus, clears the shared session and stops the server. popup searches every
 * window root, so views in popups and dialogs can be reached.
 */
package com.zalveren.miaopai.module.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.SimpleHttpListener;
import com.zalveren.miaopai.AppRun;
import com.zalveren.miaopai.LoginActivity;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.constant.Url;
import com.zalveren.miaopai.common.http.HttpUtil;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.model.User;
import com.zalveren.miaopai.common.model.VideoInfo;
import com.zalveren.miaopai.common.utils.GsonUtil;
import com.zalveren.miaopai.common.view.VideoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.MiaopaiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The video detail screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {
    private MiaopaiServer server;
    /**
     * Holds controllers in opening order, so opened.get(0) is the first screen a test opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private VideoInfo closed;

    @Subscribe
    public void onEvent(VideoInfo video) {
        closed = video;
    }

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        // Skips screens a test has already destroyed.
        for (ActivityController<?> c : opened) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        EventBus.getDefault().unregister(this);
        // The session is a shared singleton. Clearing it means the next test starts logged out,
        // which the gift test relies on.
        LoginSession.getLoginSession().setLoginUser(null);
        server.stop();
    }

    @Test
    public void openCommentLikeFollowShareReportFullScreenAndClose() throws Exception {
        login(1004);
        VideoDetailActivity act = openVideo(506);
        VideoView player = (VideoView) act.findViewById(R.id.player);
        // mUrl is a private field of the player's superclass, so it is read by reflection.
        Field url = player.getClass().getSuperclass().getDeclaredField("mUrl");
        url.setAccessible(true);
        assertEquals(server.getBaseUrl() + "/files/v506.mp4", url.get(player));
        // The player's height is the screen width divided by 1.78 and truncated. For a width of
        // 1080 that gives 606.
        assertEquals((int) (act.getResources().getDisplayMetrics().widthPixels / 1.78f), player.getLayoutParams().height);
        // Two getVideoInfoByVid requests: one from openVideo itself and one from the screen.
        assertTrue(wait(() -> server.video(506).playNum == 2301 && server.received("/works/getVideoInfoByVid").size() == 2
                && server.received("/works/getCommentInfoByVid").size() == 1));
        // The watch count is sent with the logged-in uidx.
        assertEquals("1004", server.received("/works/addWorksWatchNum").get(0).get("loginUidx"));
        RecyclerView list = (RecyclerView) act.findViewById(R.id.recyclerView);
        assertTrue(AppRun.texts(list).contains("城市夜景延时"));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_comment).performClick();
        ((EditText) act.findViewById(R.id.et_input)).setText(" 拍得真好 ");
        act.findViewById(R.id.bt_send).performClick();
        assertTrue(wait(() -> AppRun.texts(list).contains("拍得真好")));
        MiaopaiServer.Comment sent = server.comments(506).get(0);
        // A plain comment goes with identify 0 and with the video owner 1002 as buidx.
        assertEquals("1004 0 1002 拍得真好", sent.uidx + " " + sent.identify + " " + sent.buidx + " " + sent.text);
        assertEquals(act.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());

        View detail = list.findViewHolderForAdapterPosition(1).itemView;
        detail.findViewById(R.id.ll_like).performClick();
        // The like is recorded on the server, and the row's count reads 67.
        assertTrue(wait(() -> server.likes(1004, 506) && "67".equals(text(detail, R.id.tv_like_count))));
        detail.findViewById(R.id.ll_like).performClick();
        // A second tap only brings the "liked" toast.
        assertTrue(wait(() -> act.getString(R.string.liked).equals(ShadowToast.getTextOfLatestToast())));

        Button follow = (Button) detail.findViewById(R.id.bt_follow);
        follow.performClick();
        assertTrue(wait(() -> server.follows(1004, 1002) && !follow.isEnabled()));
        assertEquals(act.getString(R.string.followed), follow.getText().toString());
        // The session's follow count rises to 1.
        assertEquals(1, LoginSession.getLoginSession().getLoginUser().getFollowNum());

        detail.findViewById(R.id.ll_share).performClick();
        int[] targets = {R.id.btn_weixin, R.id.btn_friend, R.id.btn_qq, R.id.btn_qzone, R.id.btn_sina};
        StringBuilder stypes = new StringBuilder();
        for (int i = 0; i < targets.length; i++) {
            // Waits 1 s before each tap, because the popup accepts one tap a second.
            AppRun.settle(1000); // the popup takes one tap a second
            popup(targets[i]).performClick();
            // QQ and Qzone start no activity; the other three targets start one, which open runs
            // so that it answers.
            if (targets[i] != R.id.btn_qq && targets[i] != R.id.btn_qzone) {
                open(AppRun.nextStarted(2000)); // wxapi.WXEntryActivity or WeiboShareActivity answers
            }
            // A final copy of i + 1 for the lambda: each share must add exactly one addShare
            // request.
            int n = i + 1;
            assertTrue(wait(() -> server.received("/Works/addShare").size() == n));
            stypes.append(server.received("/Works/addShare").get(i).get("stype"));
        }
        // In tap order the stypes are WeChat 1, friends 2, QQ 0, Qzone 5 and Weibo 4.
        assertEquals("12054", stypes.toString());
        assertEquals(16, server.video(506).sNum);

        act.findViewById(R.id.iv_more).performClick();
        popup(R.id.tv_report).performClick();
        // Runs the main looper so the report dialog fragment is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag("report_dialog_fragment");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(wait(() -> act.getString(R.string.report_ok).equals(ShadowToast.getTextOfLatestToast())));
        Map<String, String> report = server.received("/user/addFeedback").get(0);
        assertEquals("1004 1002 506", report.get("uidx") + " " + report.get("buidx") + " " + report.get("vidx"));
        // Once the report is sent, no report item is shown in any window.
        assertNull(popup(R.id.tv_report));

        player.getFullscreenButton().performClick(); // a wide video goes to the player's window
        assertTrue(player.isIfCurrentIsFullscreen());
        // Back leaves full screen first, and the screen stays open.
        act.onBackPressed();
        assertFalse(player.isIfCurrentIsFullscreen() || act.isFinishing());

        EventBus.getDefault().register(this);
        opened.get(0).pause().stop().destroy();
        // The posted video carries this test's like, comment and follow: 67 likes, 1 comment,
        // isFollow 1.
        assertEquals("506 67 1 1", closed.getVid() + " " + closed.getGoodNum() + " " + closed.getCNum() + " " + closed.getIsFollow());
    }

    @Test
    public void commentRulesAndReply() throws Exception {
        login(1004);
        server.video(501).desc = null; // sent with no description: shown as an empty one
        VideoDetailActivity act = openVideo(501);
        RecyclerView list = (RecyclerView) act.findViewById(R.id.recyclerView);
        // Waits until the existing comments are listed.
        assertTrue(wait(() -> AppRun.texts(list).contains("这是哪里？")));
        EditText input = (EditText) act.findViewById(R.id.et_input);
        input.setText("   ");
        act.findViewById(R.id.bt_send).performClick();
        assertEquals(act.getString(R.string.comment_tips1), ShadowToast.getTextOfLatestToast());
        // A blank comment is refused with the first tip, and the input is cleared.
        assertEquals("", input.getText().toString());
        // 141 characters are refused with the second tip, while the reply below shows that 140 are
        // accepted.
        input.setText(new String(new char[141]).replace('\0', '好'));
        act.findViewById(R.id.bt_send).performClick();
        assertEquals(act.getString(R.string.comment_tips2), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("/works/addCommentForDetails").isEmpty());

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.comment_item).performClick(); // 米粒's
        // Tapping a comment turns the input's hint into a reply prefix naming its author.
        assertEquals("回复米粒：", input.getHint().toString());
        String reply = new String(new char[140]).replace('\0', '对');
        input.setText(reply);
        act.findViewById(R.id.bt_send).performClick();
        // The reply is shown with the prefix in front of its text.
        assertTrue(wait(() -> AppRun.texts(list).contains("回复米粒：" + reply)));
        MiaopaiServer.Comment sent = server.comments(501).get(3);
        // The fourth comment on 501 is the reply: identify 1 (a plain comment had 0), replyCid 3
        // and buidx 1003.
        assertEquals("1 3 1003", sent.identify + " " + sent.replyCid + " " + sent.buidx);

        server.stop(); // a follow that fails leaves the button and the count as they were
        Button follow = (Button) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bt_follow);
        follow.performClick();
        AppRun.settle(500);
        assertTrue(follow.isEnabled());
        assertEquals(0, LoginSession.getLoginSession().getLoginUser().getFollowNum());
    }

    @Test
    public void commentsPageByTwentyUntilAnEmptyPage() throws Exception {
        // Posts 22 comments by 1002 through GET, before any login.
        for (int i = 1; i <= 22; i++) {
            RequestParam add = new RequestParam(Url.getFullLink("/works/addCommentForDetails"));
            add.put("vid", 504);
            add.put("uidx", 1002);
            add.put("comment", "c" + i);
            call(add, false);
        }
        // The renamed user should appear on the page that the commenter's avatar opens.
        server.user(1002).name = "Alice";
        login(1004);
        RecyclerView list = (RecyclerView) openVideo(504).findViewById(R.id.recyclerView);
        // 22 items once the first page has loaded.
        assertTrue(wait(() -> list.getAdapter().getItemCount() == 22));
        list.scrollBy(0, 100000);
        // The second page adds the remaining 2 comments, giving 24.
        assertTrue(wait(() -> list.getAdapter().getItemCount() == 24));
        list.scrollBy(0, 100000);
        assertTrue(wait(() -> server.received("/works/getCommentInfoByVid").size() == 3));
        StringBuilder pages = new StringBuilder();
        for (Map<String, String> p : server.received("/works/getCommentInfoByVid")) pages.append(p.get("begin") + "/" + p.get("cid") + " ");
        assertEquals("1/0 20/7 40/5 ", pages.toString()); // the empty page ends the paging
        list.scrollToPosition(2); // a commenter's avatar opens their page
        assertTrue(wait(() -> list.findViewHolderForAdapterPosition(2) != null));
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.sd_head_item).performClick();
        // The opened user page shows the new name.
        assertTrue(AppRun.texts(open(AppRun.nextStarted(1000)).findViewById(R.id.user_video_name)).contains("Alice"));
    }

    @Test
    public void giftAsksLoginThenThePayPageAnswersUnpaid() throws Exception {
        VideoDetailActivity act = openVideo(503);
        act.findViewById(R.id.iv_gift).performClick();
        // With no login, the gift tap starts the login screen and the detail screen finishes.
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());
        assertTrue(act.isFinishing());

        login(1004);
        VideoDetailActivity detail = openVideo(503);
        detail.findViewById(R.id.iv_gift).performClick();
        // The money button shows the amount input.
        popup(R.id.iv_updmoney).performClick();
        EditText money = (EditText) popup(R.id.et_inputmoney);
        money.setText("250");
        // An amount of 250 disables the pay button and shows the maximum-amount tip.
        assertFalse(popup(R.id.btn_exceptional).isEnabled());
        assertEquals(act.getString(R.string.exceptiona_max_money), text(popup(R.id.pl_parent), R.id.tv_msgprompt));
        money.setText("5");
        popup(R.id.btn_exceptional).performClick();
        WebView web = (WebView) open(AppRun.nextStarted(1000)).findViewById(R.id.web);
        String page = shadowOf(web).getLastLoadedUrl();
        // The pay page carries the payer 1004, the receiver 1003, the video and the amount 5.
        assertEquals(Url.getFullLink("/pay/video?uid=1004&suid=1003&vid=503&money=5"), page);
        // Robolectric's WebView runs no script: do what the page's script does with the bridge.
        Matcher call = Pattern.compile("android\\.payResult\\((\\d+)\\)").matcher(new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next());
        assertTrue(call.find());
        // Fetches the object the screen registered under the name "android" and calls its
        // payResult with the number found in the page.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        bridge.getClass().getMethod("payResult", int.class).invoke(bridge, Integer.parseInt(call.group(1)));
        // The result given leads to the pay-error toast, and the gift popup closes.
        assertTrue(wait(() -> detail.getString(R.string.exceptiona_pay_err).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(popup(R.id.btn_exceptional));
    }

    /** Signs in as LoginManager does: the server's /Account/Login answer becomes the session. */
    private void login(int uidx) throws Exception {
        // Posts the login as JSON with a token of the form "token"+uidx. The whole reply is read
        // as the session's User.
        RequestParam param = new RequestParam(Url.getMiaoBoLink("/Account/Login"));
        param.put("account", uidx);
        param.put("token", "token" + uidx);
        param.put("logintype", "third");
        LoginSession.getLoginSession().setLoginUser(GsonUtil.getObject(call(param, true), User.class));
    }

    /** Opens the detail as a list cell does, with the row the server sends for the video. */
    private VideoDetailActivity openVideo(int vid) throws Exception {
        RequestParam param = new RequestParam(Url.getFullLink("/works/getVideoInfoByVid"));
        param.put("vid", vid);
        // getIdx is the current session's id, so the row matches what this viewer would get.
        param.put("uidx", LoginSession.getLoginSession().getIdx());
        VideoInfo row = GsonUtil.getObject(call(param, false), VideoInfo.class);
        // Opens the screen through VideoDetailActivity.getIntent with the fetched row.
        return (VideoDetailActivity) open(VideoDetailActivity.getIntent(RuntimeEnvironment.getApplication(), row, true));
    }

    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, resume and visible. Running the main looper then lets the
        // screen's posted work and replies be handled.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static String call(RequestParam param, boolean json) throws Exception {
        String[] answer = new String[1];
        // Only onSuccess records an answer, so a failed request leaves it null and the wait below
        // fails.
        SimpleHttpListener listener = new SimpleHttpListener() {
            @Override
            public void onSuccess(String response) {
                answer[0] = response;
            }
        };
        // JSON bodies go as POST; everything else is sent as GET.
        if (json) HttpUtil.doPostJson(param, listener);
        else HttpUtil.doGet(param, listener);
        assertTrue(wait(() -> answer[0] != null));
        return answer[0];
    }

    private static boolean wait(Callable<Boolean> condition) throws Exception {
        // Every wait in this class allows 5 s.
        return AppRun.waitFor(condition, 5000);
    }

    /** The shown view with that id in any window (popups too). */
    private static View popup(int id) {
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        // Returns the first shown match across all window roots, in the order WindowManagerGlobal
        // lists them.
        for (String name : g.getViewRootNames()) {
            View v = find(g.getRootView(name), id);
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Searches depth-first, checking a view before its children. A view counts only when it is
     * shown, so views of dismissed popups are not found.
     */
    private static View find(View root, int id) {
        if (root.getId() == id && root.isShown()) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), id);
            if (v != null) return v;
        }
        return null;
    }

    private static String text(View root, int id) {
        // The view is looked up under root and must be a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
