/*
 * Drives the search screen end to end under Robolectric against a local MiaopaiServer that is
 * started before each test and stopped after it, so videos, likes, follows and recorded requests
 * never carry over between tests. Each test opens screens through AppRun and clicks views by id.
 * It then polls both the views and the server's record of received request parameters with
 * AppRun.waitFor, bounded by T. Helpers type a keyword and fire the search action, fetch a bound
 * row by adapter position, and capture the next insertion range an adapter reports, which the
 * paging checks compare with the expected start and count.
 */
package com.zalveren.miaopai.module.home.search;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveren.miaopai.AppRun;
import com.zalveren.miaopai.LoginActivity;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.model.manager.LoginManager;
import com.zalveren.miaopai.common.security.MD5;
import com.zalveren.miaopai.common.view.WaitDialog;
import com.zalveren.miaopai.module.VideoUserActivity;
import com.zalveren.miaopai.module.home.VideoDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import server.MiaopaiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search from Home, its results and row actions, and the user lists. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Shared bound for every waitFor and nextStarted call in this class, so a step that never
     * completes fails its assertion rather than stalling the run.
     */
    private static final long T = 10000;
    private MiaopaiServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so the request lists read through server.received start empty.
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchLikeFollowSaveAndPage() throws Exception {
        for (int i = 1; i <= 10; i++) { // 阿杰 (1002) gets 12 videos: two pages of 10
            MiaopaiServer.Video v = new MiaopaiServer.Video();
            // Video ids run from 601 to 610, so the row whose text is "第10条" is vid 610, the one
            // liked and saved below.
            v.vid = 600 + i;
            v.uidx = 1002;
            v.desc = "第" + i + "条";
            v.pic = "cover.png";
            v.ratio = "1.78";
            v.time = "2026-12-16 10:00";
            server.addVideo(v);
        }
        // Signing in as 1004 makes every request below carry uidx 1004; the Home screen it returns
        // is where search is opened from.
        Activity home = AppRun.launch(signIn(1004));
        home.findViewById(R.id.tab_more).performClick();
        Activity search = AppRun.launch(AppRun.nextStarted(T));
        RecyclerView list = search(search, "阿杰");
        // Eleven items are one header row plus the first page of ten videos; the remaining videos
        // arrive only when the next page is loaded further down.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 11, T));
        Map<String, String> sent = server.received("/works/getSearchKeyTopFive").get(0);
        // The header's user lookup asks for up to five users starting at 1, for the same keyword.
        assertEquals(Arrays.asList("1004", "阿杰", "1", "5"),
                Arrays.asList(sent.get("uidx"), sent.get("skey"), sent.get("begin"), sent.get("num")));
        // The header shows only its first avatar slot; the second stays hidden.
        assertTrue(AppRun.waitFor(() -> row(list, 0).findViewById(R.id.iv_search_top1).isShown(), T));
        assertFalse(row(list, 0).findViewById(R.id.iv_search_top2).isShown());
        // Position 1 is the first video row, because position 0 is the header.
        View first = row(list, 1);
        assertTrue(AppRun.texts(first).containsAll(Arrays.asList("阿杰", "第10条")));

        // A like must reach the server for video 610 and also update the row in place: the count
        // becomes "1" and the icon becomes icon_love.
        first.findViewById(R.id.ll_search_like).performClick();
        assertTrue(AppRun.waitFor(() -> server.likes(1004, 610), T));
        assertTrue(AppRun.waitFor(() -> "1".equals(text(first, R.id.tv_search_like)), T));
        ImageView love = first.findViewById(R.id.iv_search_like);
        assertEquals(R.drawable.icon_love, shadowOf(love.getDrawable()).getCreatedFromResId());

        // follow: every row of 1002 turns followed, and the session counts it
        first.findViewById(R.id.btn_search_follow).performClick();
        assertTrue(AppRun.waitFor(() -> server.follows(1004, 1002), T));
        // Settle first so the follow result has reached the adapter. Then each of rows 1 to 3 is
        // scrolled into view, so that it is bound and findViewHolderForAdapterPosition can return
        // it.
        AppRun.settle(300);
        for (int p = 1; p <= 3; p++) {
            list.scrollToPosition(p);
            AppRun.settle(100);
            Button follow = row(list, p).findViewById(R.id.btn_search_follow);
            assertEquals("已关注", follow.getText().toString());
            assertFalse(follow.isEnabled());
        }
        list.scrollToPosition(0);
        AppRun.settle(100);
        // The signed-in user's follow count in the session is 1 after the follow.
        assertEquals(1, LoginSession.getLoginSession().getLoginUser().getFollowNum());

        // save: confirm, wait dialog, the file in the "video" cache folder, then the media scan
        File saved = new File(app.getExternalCacheDir(), "video/v610.mp4");
        // Saving first asks for confirmation, and the positive button starts the download.
        row(list, 1).findViewById(R.id.ll_search_down).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Wait for the WaitDialog to appear and then to hide, so the toast read next comes from
        // the finished download.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WaitDialog, T));
        WaitDialog wait = (WaitDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.waitFor(() -> !wait.isShowing(), T));
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        // The saved file must match, byte for byte, what the server serves for the same file name.
        try (InputStream served = new URL(server.getBaseUrl() + "/files/v610.mp4").openStream()) {
            assertArrayEquals(readAll(served), Files.readAllBytes(saved.toPath()));
        }
        // The media-scan broadcast has to name exactly the saved file.
        Intent scan = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(i.getAction())).findFirst().orElse(null);
        assertEquals(Uri.fromFile(saved), scan.getData());
        // Saving the same video again is refused with "视频已存在" and does not download it again.
        row(list, 1).findViewById(R.id.ll_search_down).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
        assertEquals("视频已存在", ShadowToast.getTextOfLatestToast());

        // comments, share, the header's avatar and "more"
        row(list, 1).findViewById(R.id.ll_search_comments).performClick();
        // Tapping the comments entry opens VideoDetailActivity.
        assertEquals(VideoDetailActivity.class.getName(), AppRun.nextStarted(T).getComponent().getClassName());
        row(list, 1).findViewById(R.id.ll_search_share).performClick();
        // The share panel lives in its own window, so every view root is searched for btn_weixin
        // rather than only the activity's view tree.
        assertTrue(Arrays.stream(WindowManagerGlobal.getInstance().getViewRootNames())
                .anyMatch(n -> WindowManagerGlobal.getInstance().getRootView(n).findViewById(R.id.btn_weixin) != null));
        // The header's avatar opens VideoUserActivity, and "more" opens a user list that shows the
        // matched name.
        row(list, 0).findViewById(R.id.iv_search_top1).performClick();
        assertEquals(VideoUserActivity.class.getName(), AppRun.nextStarted(T).getComponent().getClassName());
        row(list, 0).findViewById(R.id.iv_search_more).performClick();
        Activity users = AppRun.launch(AppRun.nextStarted(T));
        assertTrue(AppRun.waitFor(() -> AppRun.texts(users.getWindow().getDecorView()).contains("阿杰"), T));

        // the next page at the end of the list, its rows told as inserted after the header
        int[] added = inserted(list);
        // Smooth-scroll to the last row of page one (position 10), then advance the main looper
        // three seconds so the scroll runs and triggers the next load.
        list.smoothScrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Thirteen items are the header plus all twelve videos.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 13, T));
        // The second search request starts at 11, the item after the first ten.
        assertEquals("11", server.received("/works/getSearchKey").get(1).get("begin"));
        // The new rows are reported at position 11, after the header and the ten earlier rows
        // (positions 0 to 10), with a count of 2.
        assertArrayEquals(new int[]{11, 2}, added);

        // a download cut off midway: the error shows and no part of the file stays
        list.scrollToPosition(2);
        AppRun.settle(100);
        int port = server.getPort();
        // Stop the server to free its port, then bind a raw socket on that port with address reuse
        // so the app's next request reaches it instead.
        server.stop();
        try (ServerSocket cut = new ServerSocket()) {
            cut.setReuseAddress(true);
            cut.bind(new InetSocketAddress("127.0.0.1", port));
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    // The response promises 9999 bytes but sends three before the socket closes,
                    // so the download ends short.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 9999\r\n\r\nabc".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            row(list, 2).findViewById(R.id.ll_search_down).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WaitDialog, T));
            WaitDialog cutWait = (WaitDialog) ShadowDialog.getLatestDialog();
            assertTrue(AppRun.waitFor(() -> !cutWait.isShowing(), T));
        }
        // The short download ends in the network error toast.
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
        // Only the earlier complete file remains in the folder; nothing from the cut download is
        // left.
        assertArrayEquals(new String[]{"v610.mp4"}, saved.getParentFile().list());
    }

    @Test
    public void emptyKeywordAndNoMatch() throws Exception {
        // Launched directly with no sign-in, since this test only exercises the keyword checks.
        Activity search = AppRun.launch(new Intent(app, SearchActivity.class));
        // An empty keyword gives a toast and, even after settling, sends no search request.
        RecyclerView list = search(search, "");
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
        AppRun.settle(300);
        assertTrue(server.received("/works/getSearchKey").isEmpty());

        search(search, "没有这个");
        // Two items are the header and a single no-data row. Waiting for the top-five request as
        // well means the header has received its answer before it is checked.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 2
                && server.received("/works/getSearchKeyTopFive").size() == 1, T));
        AppRun.settle(200);
        // With no matching users, the header shows its no-data view instead of the user section.
        assertTrue(row(list, 0).findViewById(R.id.ll_nodata).isShown());
        assertFalse(row(list, 0).findViewById(R.id.ll_search_top).isShown());
        assertTrue(AppRun.texts(row(list, 1)).contains("没有找到相关视频"));
    }

    @Test
    public void followListTogglesAndEmptyTips() throws Exception {
        signIn(1002); // 阿杰 follows 小鹿 (1001) and has no fans
        Intent follow = new Intent(app, SearchListActivity.class).putExtra("hybrid_type", "hybrid_follow");
        Activity follows = AppRun.launch(follow);
        RecyclerView list = follows.findViewById(R.id.recyclerview);
        // Exactly one row, the single user that 1002 follows.
        assertTrue(AppRun.waitFor(() -> list.getChildCount() == 1, T));
        Button button = list.getChildAt(0).findViewById(R.id.btn_searchlist_followonly);
        assertEquals("已关注", button.getText().toString());
        assertEquals(1, LoginSession.getLoginSession().getLoginUser().getFollowNum());

        // Unfollow and then follow again. The button text, the server's follow record and the
        // session count must all move together: 1 to 0, then back to 1.
        button.performClick();
        assertTrue(AppRun.waitFor(() -> "+关注".equals(button.getText().toString()), T));
        assertFalse(server.follows(1002, 1001));
        assertEquals(0, LoginSession.getLoginSession().getLoginUser().getFollowNum());
        button.performClick();
        assertTrue(AppRun.waitFor(() -> "已关注".equals(button.getText().toString()), T));
        assertTrue(server.follows(1002, 1001));
        assertEquals(1, LoginSession.getLoginSession().getLoginUser().getFollowNum());
        // The two SetFollowing calls are sent with type "2" for the unfollow and type "1" for the
        // follow, in that order.
        assertEquals(Arrays.asList("2", "1"), Arrays.asList(server.received("/Fans/SetFollowing").get(0).get("type"),
                server.received("/Fans/SetFollowing").get(1).get("type")));

        // The fans list for a user with no fans shows the empty tip "暂无粉丝".
        Activity fans = AppRun.launch(new Intent(app, SearchListActivity.class).putExtra("hybrid_type", "hybrid_fans"));
        assertTrue(AppRun.waitFor(() -> AppRun.texts(fans.getWindow().getDecorView()).contains("暂无粉丝"), T));

        // the user list's next page (20 a page): 21 WeChat sign-ups are named 微信用户<uidx>
        for (int i = 0; i < 21; i++) {
            // Each request creates one user through the server's WeChat login, with code c<i> and
            // a key that is the MD5 of the code joined to a fixed suffix.
            new URL(server.getBaseUrl() + "/Account/WeixinLogin?code=c" + i + "&key="
                    + MD5.encrypt("c" + i + "&KEY_SALT_PLACEHOLDER")).openStream().close();
        }
        Activity users = AppRun.launch(new Intent(app, SearchListActivity.class)
                .putExtra("hybrid_type", "hybrid_user").putExtra("search_stype", "微信用户"));
        RecyclerView found = users.findViewById(R.id.recyclerview);
        // The first page holds 20 users. Scrolling to row 19 loads the 21st, which is reported as
        // inserted at 20 with a count of 1.
        assertTrue(AppRun.waitFor(() -> found.getAdapter().getItemCount() == 20, T));
        int[] added = inserted(found);
        found.smoothScrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(AppRun.waitFor(() -> found.getAdapter().getItemCount() == 21, T));
        assertArrayEquals(new int[]{20, 1}, added);
    }

    /** The start and count of the rows the list's adapter next reports as inserted. */
    private static int[] inserted(RecyclerView list) {
        // The array is returned empty and filled later by the callback, so callers read it only
        // after the load has finished. It stays {0, 0} if no insertion is reported. The observer
        // stays registered, so any later insertion overwrites it.
        int[] range = new int[2];
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                range[0] = start;
                range[1] = count;
            }
        });
        return range;
    }

    /** Signs in through the app's own login call; returns the Home screen it starts. */
    private Intent signIn(int uidx) throws Exception {
        Activity login = AppRun.launch(new Intent(app, LoginActivity.class));
        // Calls the same sign-in routine the login screen uses, with the token "token" plus the
        // uidx.
        LoginManager.getLoginManager(login).initMiaoBaoData(String.valueOf(uidx), "token" + uidx, 1);
        Intent next;
        // Skips any screens started before Home. If none arrives within T, the result is null.
        do {
            next = AppRun.nextStarted(T);
        } while (next != null && !next.getComponent().getClassName().endsWith("HomeActivity"));
        return next;
    }

    private static RecyclerView search(Activity search, String keyword) {
        EditText input = search.findViewById(R.id.me_input);
        input.setText(keyword);
        // Sends the keyboard's search action directly, as pressing search on the keyboard would,
        // rather than clicking a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search.findViewById(R.id.recyclerview);
    }

    private static View row(RecyclerView list, int position) {
        // Only rows that are currently bound have a holder, so callers scroll a position into view
        // before asking for it.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads until read returns 0 or -1, collecting every chunk in order.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }
}
