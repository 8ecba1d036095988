/*
 * Tests HomeActivity's five tabs, paged video lists, ad banner, taps and login guards against
 * MiaopaiServer. openHome reaches Home the way the app does, from LoginActivity, either by "go
 * home" or by a login. It builds Home through an ActivityController kept in the static field
 * shown, so a test can recreate it later, and it waits for the server's tabs between start and
 * resume. list finds a tab's VideoListFragment among the activity's fragments and the Home page's
 * child fragments. addVideos seeds the server with extra videos, while started and last read the
 * next started screen and the newest request's parameter. VideoUserActivityTest reuses openHome,
 * list and addVideos.
 */
package com.zalveren.miaopai.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalveren.miaopai.AppRun;
import com.zalveren.miaopai.LoginActivity;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.model.manager.LoginManager;
import com.zalveren.miaopai.module.home.VideoDetailActivity;
import com.zalveren.miaopai.module.home.VideoListFragment;
import com.zalveren.miaopai.module.home.search.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.MiaopaiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private MiaopaiServer server;
    /**
     * Static because the static openHome sets it. It holds the Home built last, which
     * homeShowsTabsPagesAndBanner recreates.
     */
    private static ActivityController<HomeActivity> shown;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    /** Home as the app opens it: LoginActivity's "go home", or a login of account (null: none). */
    static Activity openHome(String account) throws Exception {
        Activity login = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        if (account == null) {
            login.findViewById(R.id.btn_login_gohome).performClick();
        } else {
            // Logs in with type 3 and a token of the form "token"+account, the same form
            // VideoDetailActivityTest uses to sign in to the server's accounts.
            LoginManager.getLoginManager(login).initMiaoBaoData(account, "token" + account, 3);
        }
        Intent intent = AppRun.nextStarted(3000);
        // Whichever path was taken, it must start HomeActivity within 3 s.
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // shown once the server's tabs are in, as they come first on a device: the lists' replies come after their first layout
        ActivityController<HomeActivity> controller = shown = Robolectric.buildActivity(HomeActivity.class, intent).create().start();
        TabLayout tabs = (TabLayout) controller.get().findViewById(R.id.tabLayout);
        // The result of waitFor is not checked here, so Home still resumes after 5 s even if fewer
        // tabs came in.
        AppRun.waitFor(() -> tabs.getTabCount() == 5, 5000);
        Activity home = controller.postCreate(null).resume().visible().get();
        while (AppRun.nextStarted(0) != null) ; // the storage permission request
        return home;
    }

    /** The list of the tab with that id, once its first page is shown. */
    static RecyclerView list(Activity home, int tabId) throws Exception {
        // A one-element array lets the lambda store what it finds.
        RecyclerView[] list = new RecyclerView[1];
        AppRun.waitFor(() -> {
            // Copying into a new ArrayList means the addAll below does not touch the fragment
            // manager's own list.
            List<Fragment> all = new ArrayList<>(((HomeActivity) home).getSupportFragmentManager().getFragments());
            all.addAll(all.get(0).getChildFragmentManager().getFragments()); // Home's pages
            for (Fragment f : all) {
                // A page matches on its "typeFragment" argument and must already have a view. When
                // several pages match, the last one wins.
                if (f instanceof VideoListFragment && f.getArguments().getInt("typeFragment") == tabId && f.getView() != null) {
                    list[0] = (RecyclerView) f.getView().findViewById(R.id.recyclerView);
                }
            }
            // A header row sits in front of the videos in each tab (41 items for 40 videos, 3 for
            // two), so a count above 1 means at least one video row arrived.
            return list[0] != null && list[0].getAdapter().getItemCount() > 1;
        }, 5000);
        // This is null if no page matched within 5 s.
        return list[0];
    }

    /** A fling to the list's end, until the list rests there. */
    private static void scrollToEnd(RecyclerView list) throws Exception {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Advancing the main looper's clock by 1 s finishes the smooth scroll, so the list's
        // load-more handling sees its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** n videos of uidx (vids from 600, never played), beyond the seed's 8. */
    static void addVideos(MiaopaiServer server, int n, int uidx) {
        for (int i = 0; i < n; i++) {
            MiaopaiServer.Video v = new MiaopaiServer.Video();
            // Vids run from 600 upward. For example, n = 33 gives vids 600 to 632.
            v.vid = 600 + i;
            v.uidx = uidx;
            v.desc = v.size = v.ratio = "1";
            v.pic = "cover.png";
            server.addVideo(v);
        }
    }

    static String started() throws Exception {
        // If nothing starts within 1 s, the null intent here fails with an exception.
        return AppRun.nextStarted(1000).getComponent().getClassName();
    }

    private String last(String path, String key) {
        // At least one request must have reached path, or the index below is -1.
        List<Map<String, String>> all = server.received(path);
        return all.get(all.size() - 1).get(key);
    }

    @Test
    public void homeShowsTabsPagesAndBanner() throws Exception {
        addVideos(server, 33, 1004); // 41 videos: a page of 40, then one
        Activity home = openHome(null);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabLayout);
        // Tab i takes characters 2i to 2i+2 of the string. For example, i = 3 takes characters 6
        // to 8.
        for (int i = 0; i < 5; i++) assertEquals("热门最新关注风景美食".substring(2 * i, 2 * i + 2), tabs.getTabAt(i).getText());

        // Tab id 1 is the hot list, whose position 0 holds the banner row.
        RecyclerView hot = list(home, 1);
        // the ad banner's page, shown and tappable on the first load
        ViewPager ads = (ViewPager) ((ViewGroup) ((ViewGroup) hot.getLayoutManager().findViewByPosition(0)).getChildAt(0)).getChildAt(0);
        AppRun.waitFor(() -> ads.getAdapter() != null && ads.getChildCount() == 1, 3000);
        assertEquals("pages 1, page views 1", "pages " + ads.getAdapter().getCount() + ", page views " + ads.getChildCount());
        ads.getChildAt(0).performClick();
        Intent web = AppRun.nextStarted(1000);
        // Tapping the ad opens WebActivity as a "web_adv" page on the ad's image URL, and class,
        // type and URL are joined so one assertion checks all three.
        assertEquals(WebActivity.class.getName() + " web_adv " + server.getBaseUrl() + "/files/ad.png",
                web.getComponent().getClassName() + " " + web.getStringExtra("web_type") + " " + web.getStringExtra("web_url"));
        assertEquals(41, hot.getAdapter().getItemCount()); // banner + 40
        StringBuilder told = new StringBuilder();
        // Records each insertion as "start+count".
        hot.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told.append(start + "+" + count);
            }
        });
        // The first page was asked for with begin 1, num 40 and uidx 0, because no one is logged
        // in.
        assertTrue(server.received("/works/getIndexRankVideo").toString().contains("{vid=0, num=40, skey=热门, type=1, begin=1, uidx=0}"));
        scrollToEnd(hot);
        AppRun.waitFor(() -> hot.getAdapter().getItemCount() == 42, 5000);
        // The second page starts at begin 41, that is 1 + 40.
        assertEquals("41", last("/works/getIndexRankVideo", "begin"));
        // Only one video remains, and it is inserted at position 41, after the banner and the 40
        // rows.
        assertEquals("41+1", told.toString()); // the new row, after the banner
        scrollToEnd(hot);
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        // The third request uses begin 81 (41 + 40), even though the second page held only one
        // video. That page is empty, which brings the "no more" toast.
        assertEquals("81", last("/works/getIndexRankVideo", "begin"));
        AppRun.settle(500);
        int asked = server.received("/works/getIndexRankVideo").size();
        // Scrolling up and back to the end asks again, and the request repeats begin 81 instead of
        // moving past it.
        hot.scrollBy(0, -500); // again: the page that failed is asked again
        scrollToEnd(hot);
        assertTrue(AppRun.waitFor(() -> server.received("/works/getIndexRankVideo").size() > asked, 5000));
        assertEquals("81", last("/works/getIndexRankVideo", "begin"));

        hot.scrollToPosition(0);
        // Pulling to refresh from the top reloads the first page: begin is 1 again, and the list
        // is back to the banner and 40 rows.
        AppRun.pull((SwipeRefreshLayout) hot.getParent());
        AppRun.waitFor(() -> hot.getAdapter().getItemCount() == 41, 5000);
        assertEquals("1", last("/works/getIndexRankVideo", "begin"));

        // turned or restored: one home screen again, its pages shown in its pager
        Activity again = shown.recreate().get();
        // The hot tab's title appears exactly once in the recreated window's texts.
        assertEquals(1, Collections.frequency(AppRun.texts(again.getWindow().getDecorView()), "热门"));
        assertTrue(list(again, 1).isShown());
    }

    @Test
    public void tapsOpenTheirScreensAndLoginGuardsTheRest() throws Exception {
        Activity home = openHome(null);
        RecyclerView hot = list(home, 1);
        AppRun.waitFor(() -> hot.findViewHolderForAdapterPosition(1) != null, 2000);
        // Tapping the cover of the first video row opens its detail screen.
        hot.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sd_logo).performClick();
        assertEquals(VideoDetailActivity.class.getName(), started());

        home.findViewById(R.id.rl_video_bottom).performClick();
        // The toast uses a custom view, so its text is read from that TextView.
        assertEquals(home.getString(R.string.video_toast), ((TextView) ShadowToast.getLatestToast().getView()).getText());
        home.findViewById(R.id.tab_more).performClick();
        assertEquals(SearchActivity.class.getName(), started());
        // The back key starts an intent with the home category, and Home does not finish.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppRun.nextStarted(1000).hasCategory(Intent.CATEGORY_HOME));
        assertFalse(home.isFinishing());

        // without a login: the avatar, the follow tab and Me open the login screen
        hot.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sd_head).performClick();
        assertEquals(LoginActivity.class.getName(), started());
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(2);
        assertEquals(LoginActivity.class.getName(), started());
        home.findViewById(R.id.rl_me_bottom).performClick();
        assertEquals(LoginActivity.class.getName(), started());
        // By the time Me has been tapped, Home is finishing.
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachTabAsksItsOwnListAndLatestPagesByVid() throws Exception {
        addVideos(server, 41, 1004); // vids 600..640: the latest 40 end at 601
        // Signed in as 1001, so the follow tab loads instead of asking for a login.
        Activity home = openHome("1001");
        RecyclerView latest = list(home, 2);
        // The latest tab shows a header and 40 videos.
        assertEquals(41, latest.getAdapter().getItemCount());
        scrollToEnd(latest);
        // The next page adds 9 rows: vid 600 and the seed's 8, giving 50.
        AppRun.waitFor(() -> latest.getAdapter().getItemCount() == 50, 5000);
        assertEquals("601", last("/works/getIndexRankVideo", "vid")); // the smallest shown
        assertEquals(50, latest.getAdapter().getItemCount()); // 600 and the seed's 8

        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(2);
        assertEquals(3, list(home, 3).getAdapter().getItemCount()); // 1001 follows 1003: two videos
        // The follow list is asked for with the logged-in uidx.
        assertEquals("1001", last("/works/getIndexRankGuanZhu", "uidx"));
        assertEquals(5, list(home, 4).getAdapter().getItemCount()); // 风景: vrtype 4
        assertEquals("4", last("/works/getVRVideoInfo", "vrtype"));
        // No screen has been started at all, because with a login the follow tab does not
        // redirect.
        assertEquals(null, AppRun.nextStarted(0));

        home.findViewById(R.id.rl_me_bottom).performClick();
        AppRun.settle(200);
        // After tapping Me and waiting 200 ms, the activity's first fragment is hidden and the
        // second is shown.
        List<Fragment> shown = ((HomeActivity) home).getSupportFragmentManager().getFragments();
        assertEquals("[true, false]", "[" + shown.get(0).isHidden() + ", " + shown.get(1).isHidden() + "]"); // Home, Me
    }
}
