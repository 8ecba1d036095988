/*
 * Walks VideoUserActivity through a single test as logged-in 1001, reaching it from the avatar on
 * the hot list of Home, which HomeActivityTest's helpers open. It checks the profile texts and the
 * sex icon, then the works grid paging by 10 as the ScrollView reaches its bottom. It then follows
 * 1002 and checks that the follow reaches the server, the session's count, the button and the home
 * list's rows. Further steps tap a work, the head, "more" and back, reopen the page to see the
 * follow carried into its works, and finally open 1001's own page, where the follow is refused.
 */
package com.zalveren.miaopai.module;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zalveren.miaopai.AppRun;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.model.VideoInfo;
import com.zalveren.miaopai.common.view.ImageDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.MiaopaiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoUserActivityTest {

    @Test
    public void userPageShowsProfileVideosAndFollows() throws Exception {
        MiaopaiServer server = AppRun.startServer();
        HomeActivityTest.addVideos(server, 11, 1002); // 13 videos: pages of 10 and 3
        // 1001 logged in taps the avatar of the hot list's first video (506, by 1002)
        Activity home = HomeActivityTest.openHome("1001");
        RecyclerView hot = HomeActivityTest.list(home, 1);
        AppRun.waitFor(() -> hot.findViewHolderForAdapterPosition(1) != null, 2000);
        View row = hot.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.sd_head).performClick();
        // The intent is kept so that the same page can be opened again later in the test.
        Intent intent = AppRun.nextStarted(1000);
        assertEquals(VideoUserActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = AppRun.launch(intent);
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.recyclerview);
        // The first request asks for 10 works, so the grid fills to 10.
        AppRun.waitFor(() -> grid.getAdapter().getItemCount() == 10, 5000);
        // The grid and the profile arrive in separate replies, so the test waits for the works
        // count of 13 before comparing every text.
        AppRun.waitFor(() -> AppRun.texts(page.getWindow().getDecorView()).contains("作品 13"), 5000);
        // Lists every text on the page in view order: id, signature, follow and fan counts, works
        // count, the follow button, name, back and more.
        assertEquals("[ID:1002, 每天一条短视频, 关注 1, 粉丝 0, 作品 13, 关注, 阿杰, 返回, 更多]", AppRun.texts(page.getWindow().getDecorView()).toString());
        // The sex icon must be the gr_icon drawable.
        assertEquals(R.drawable.gr_icon, shadowOf(((ImageView) page.findViewById(R.id.user_video_sex)).getDrawable()).getCreatedFromResId());
        // The first page is asked for with begin 1 and num 10 on behalf of viewer 1001.
        assertEquals("{loginUidx=1001, num=10, begin=1, uidx=1002}", server.received("/works/getVideoInfo").get(0).toString());

        ScrollView scroll = (ScrollView) page.findViewById(R.id.scrollView);
        scroll.scrollTo(0, 100000); // to the bottom
        // Reaching the bottom loads the rest, and the grid grows to 13.
        AppRun.waitFor(() -> grid.getAdapter().getItemCount() == 13, 5000);
        // The second request begins at 11, that is 1 + 10.
        assertEquals("11", server.received("/works/getVideoInfo").get(1).get("begin"));
        scroll.scrollTo(0, 0);
        AppRun.settle(100);
        scroll.scrollTo(0, 100000); // all 13 shown: no more requests
        AppRun.settle(300);
        // A positive scrollY shows that the second scroll to the bottom really moved the view.
        assertTrue(scroll.getScrollY() > 0);
        // Still two requests, because no page is asked for once all 13 works are shown.
        assertEquals(2, server.received("/works/getVideoInfo").size());

        page.findViewById(R.id.user_video_follow).performClick();
        // The button is disabled once the follow succeeds.
        AppRun.waitFor(() -> !page.findViewById(R.id.user_video_follow).isEnabled(), 5000);
        assertTrue(server.follows(1001, 1002));
        assertEquals(2, LoginSession.getLoginSession().getLoginUser().getFollowNum()); // 1003, then 1002
        // The button's background switches to icon_follow.
        assertEquals(R.drawable.icon_follow, shadowOf(page.findViewById(R.id.user_video_follow).getBackground()).getCreatedFromResId());
        // the home list's rows of 1002 follow too: the detail opened from them gets isFollow 1
        assertTrue(AppRun.waitFor(() -> {
            row.findViewById(R.id.sd_logo).performClick();
            return ((VideoInfo) AppRun.nextStarted(0).getSerializableExtra("video")).getIsFollow() == 1;
        }, 3000));

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_logo).performClick();
        // The first cell holds vid 610, the highest of the added vids 600 to 610.
        assertEquals(610, ((VideoInfo) AppRun.nextStarted(1000).getSerializableExtra("video")).getVid()); // newest first
        page.findViewById(R.id.user_video_head).performClick();
        AppRun.settle(100);
        // Tapping the head shows an ImageDialogFragment under the tag "ImageDialogFragment".
        assertTrue(((VideoUserActivity) page).getSupportFragmentManager().findFragmentByTag("ImageDialogFragment") instanceof ImageDialogFragment);
        page.findViewById(R.id.user_video_more).performClick();
        // "More" opens a popup window.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        page.findViewById(R.id.user_video_end).performClick();
        // The back view finishes the page.
        assertTrue(page.isFinishing());

        // opened again: the works carry what the viewer 1001 holds, now a follow of 1002
        RecyclerView again = (RecyclerView) AppRun.launch(intent).findViewById(R.id.recyclerview);
        AppRun.waitFor(() -> again.getAdapter().getItemCount() == 10, 5000);
        again.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_logo).performClick();
        assertEquals(1, ((VideoInfo) AppRun.nextStarted(1000).getSerializableExtra("video")).getIsFollow());
        // on their own page the server refuses the follow: the button stays, the count too
        VideoInfo mine = new VideoInfo();
        // Only uidx is set, and VideoUserActivity.getIntent builds the intent for that user's page
        // from it.
        mine.setUidx(1001);
        Activity own = AppRun.launch(VideoUserActivity.getIntent(page, mine));
        own.findViewById(R.id.user_video_follow).performClick();
        AppRun.settle(500);
        assertTrue(own.findViewById(R.id.user_video_follow).isEnabled());
        assertEquals(2, LoginSession.getLoginSession().getLoginUser().getFollowNum());
    }
}
