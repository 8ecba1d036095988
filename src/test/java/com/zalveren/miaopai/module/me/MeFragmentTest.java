/*
 * Robolectric tests for the Me tab. Each test starts a server and logs user 1001 in through
 * loginToMe, then taps through editing the profile, picking a new avatar, sending feedback and
 * logging out. Both the views and the parameters the server received are checked. tap clicks a
 * view, settles, and launches whatever activity was started, skipping permission-request intents.
 * tipped compares the latest toast with a string resource; tap resets toasts first, so an earlier
 * toast cannot match. Store serves the picture grid's media query from an in-memory list, and
 * giveBack delivers finished activities' results by hand, innermost first.
 */
package com.zalveren.miaopai.module.me;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveren.miaopai.AppRun;
import com.zalveren.miaopai.LoginActivity;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.model.ImageItem;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.model.manager.LoginManager;
import com.zalveren.miaopai.common.utils.PreferencesHelper;
import com.zalveren.miaopai.module.me.edit.EditProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import server.MiaopaiServer;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's Me tab of a logged-in user and what it opens (edit profile, new avatar, feedback, logout). */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MiaopaiServer server;

    /** Logs 1001 in through LoginManager as the login screen does, then taps Home's Me tab. */
    private Activity loginToMe() throws Exception {
        // The server starts here rather than in a @Before method, and each test calls this first.
        server = AppRun.startServer();
        Activity login = AppRun.launch(new Intent(app, LoginActivity.class));
        LoginManager.getLoginManager(login).initMiaoBaoData("1001", "token1001", 1);
        // Logging in starts Home; it is launched so that its Me tab can be tapped.
        Activity home = AppRun.launch(AppRun.nextStarted(5000));
        // The tab switch starts no activity, so tap's return value is ignored.
        tap(home, R.id.rl_me_bottom);
        return home;
    }

    /** Taps the view; returns the next activity started, shown, past the system's permission prompts. */
    private static Activity tap(Activity a, int id) throws Exception {
        // Clearing toasts here means tipped only ever sees a toast raised by this tap.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        AppRun.settle(50);
        // A zero wait picks up only an activity that the click has already started.
        Intent next = next(0);
        return next == null ? null : AppRun.launch(next);
    }

    private static Intent next(long millis) throws Exception {
        Intent next;
        do {
            next = AppRun.nextStarted(millis);
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private boolean tipped(int id) {
        // Compares the text of the latest toast with the resource string.
        return app.getString(id).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void meShowsEditsAndLogsOut() throws Exception {
        Activity home = loginToMe();
        assertEquals("小鹿", text(home, R.id.tv_me_nick));
        assertEquals("ID:1001", text(home, R.id.tv_me_idx));
        assertEquals("签名：爱拍风景", text(home, R.id.tv_me_sign));
        // Counts from the server's data for 1001: one user followed and two fans.
        assertEquals("1", text(home, R.id.tv_me_followsum));
        assertEquals("2", text(home, R.id.tv_me_fanssum));
        assertTrue(text(home, R.id.tv_me_version).startsWith("版本号 "));
        // The sex icon is expected to be gr_woman_icon for user 1001.
        assertEquals(R.drawable.gr_woman_icon,
                shadowOf(((ImageView) home.findViewById(R.id.iv_me_sex)).getDrawable()).getCreatedFromResId());

        // the pull (its listener, called as the spinner settles) asks the server for the counts again
        type(home, R.id.tv_me_fanssum, "");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.me_swipeRefreshLayout);
        AppRun.pull(swipe);
        assertTrue(AppRun.waitFor(() -> "2".equals(text(home, R.id.tv_me_fanssum)) && !swipe.isRefreshing(), 3000));
        // The refresh asks the server for user 1001 again.
        assertEquals("1001", server.received("/User/getUserByTa").get(0).get("buidx"));

        // The follow and fans entries open the same list screen and differ only in the hybrid_type
        // extra.
        assertEquals("hybrid_follow", tap(home, R.id.ll_me_follow).getIntent().getStringExtra("hybrid_type"));
        assertEquals("hybrid_fans", tap(home, R.id.tv_me_fans).getIntent().getStringExtra("hybrid_type"));
        // Tapping the avatar shows an image dialog fragment whose argument is the full URL of the
        // avatar file.
        tap(home, R.id.iv_me_head);
        assertEquals(server.getBaseUrl() + "/files/head.png", ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("ImageDialogFragment").getArguments().getString("image_dialog"));

        Activity edit = tap(home, R.id.rl_user_info);
        tap(edit, R.id.rl_nickname_layout);
        type(edit, R.id.nick_editor, "小鹿酱");
        tap(edit, R.id.tv_menu);
        // After saving, the editor returns to the profile list; the sign row reappearing marks
        // that return.
        assertTrue(AppRun.waitFor(() -> edit.findViewById(R.id.rl_sign_layout) != null, 3000));
        tap(edit, R.id.rl_sign_layout);
        type(edit, R.id.sign_editor, "只拍海");
        tap(edit, R.id.tv_menu);
        assertTrue(AppRun.waitFor(() -> edit.findViewById(R.id.tv_sign) != null, 3000));
        // Both edits must be saved on the server, shown in the profile list, shown on the Me tab
        // with the "签名：" prefix, and stored in the session's user.
        assertEquals("小鹿酱|只拍海", server.user(1001).name + "|" + server.user(1001).sign);
        assertEquals("小鹿酱|只拍海", text(edit, R.id.tv_nickname) + "|" + text(edit, R.id.tv_sign));
        assertEquals(app.getString(R.string.edit_profile), text(edit, R.id.tv_title));
        assertEquals("小鹿酱|签名：只拍海", text(home, R.id.tv_me_nick) + "|" + text(home, R.id.tv_me_sign));
        assertEquals("小鹿酱", LoginSession.getLoginSession().getLoginUser().getMyname());

        Activity feedback = tap(home, R.id.rl_me_feedback);
        // Text with surrounding blanks is still accepted: the activity finishes and shows
        // feedback_ok.
        type(feedback, R.id.et_feedback_input, " 很好用 ");
        tap(feedback, R.id.btn_feedback_send);
        assertTrue(AppRun.waitFor(() -> feedback.isFinishing() && tipped(R.string.feedback_ok), 3000));
        assertEquals("1001", server.received("/user/addFeedback").get(0).get("uidx"));

        tap(home, R.id.btn_me_exitlogin);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logging out starts the login screen and finishes Home.
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertNull(LoginSession.getLoginSession().getLoginUser());
        // Logout leaves token and account as empty strings and the login type as 0. The defaults x
        // and 9 would show if the keys were missing instead.
        assertEquals("||0", PreferencesHelper.getStringValue(app, "login_token", "x") + "|"
                + PreferencesHelper.getStringValue(app, "login_account", "x") + "|" + PreferencesHelper.getIntValue(app, "login_type", 9));
        // Logout also sends one upload of the user's coordinates.
        assertTrue(AppRun.waitFor(() -> server.received("/user/uploadUserCoordinates").size() == 1, 3000));
    }

    @Test
    public void nickSignAndFeedbackRules() throws Exception {
        Activity home = loginToMe();
        Activity edit = tap(home, R.id.rl_user_info);
        LoginSession session = LoginSession.getLoginSession();
        // typed blanks are dropped, typing stops at 8; empty and direction marks are refused
        tap(edit, R.id.rl_nickname_layout);
        // "a b123456789" becomes "ab123456": the blank is dropped and input stops at eight
        // characters.
        type(edit, R.id.nick_editor, "a b123456789");
        assertEquals("ab123456", text(edit, R.id.nick_editor));
        refused(edit, R.id.nick_editor, "", R.string.nick_empty);
        // U+202E and U+202D are Unicode direction overrides, refused whether alone or inside a
        // name.
        refused(edit, R.id.nick_editor, "ab\u202Ecd", R.string.nick_invalid);
        refused(edit, R.id.nick_editor, "\u202D", R.string.nick_invalid);
        // a stored nick with a blank or over 8 is refused as it stands
        for (String stored : new String[]{"a b", "一二三四五六七八九"}) {
            tap(edit, R.id.iv_back);
            session.addName(stored);
            tap(edit, R.id.rl_nickname_layout);
            refused(edit, 0, null, stored.length() > 8 ? R.string.nick_tip : R.string.contains_blank_tip);
        }
        // the signature: what is left of 15; empty refused; the default shows as none
        tap(edit, R.id.iv_back);
        tap(edit, R.id.rl_sign_layout);
        // The counter shows what is left of 15: the current sign "爱拍风景" has 4 characters, so 15 -
        // 4 = 11.
        assertEquals("11", text(edit, R.id.left_num));
        // Sixteen characters are typed, yet the counter reaches 0 rather than going negative.
        type(edit, R.id.sign_editor, "一二三四五六七八九十一二三四五六");
        assertEquals("0", text(edit, R.id.left_num));
        refused(edit, R.id.sign_editor, "", R.string.sign_empty);
        assertEquals("15", text(edit, R.id.left_num));
        tap(edit, R.id.iv_back);
        // With the default sign stored, the editor opens empty instead of showing the default
        // text.
        session.addSign(app.getString(R.string.default_sign));
        tap(edit, R.id.rl_sign_layout);
        assertEquals("", text(edit, R.id.sign_editor));
        // None of the refusals above sent an update to the server.
        assertTrue(server.received("/UserInfo/updateInfo").isEmpty());

        // saved, then back before the reply: the reply still lands, the list stays
        tap(edit, R.id.iv_back);
        // Save is clicked and back is pressed at once, before any reply. Both replies must still
        // update the profile list, and the activity must stay open.
        for (int layout : new int[]{R.id.rl_nickname_layout, R.id.rl_sign_layout}) {
            tap(edit, layout);
            type(edit, layout == R.id.rl_sign_layout ? R.id.sign_editor : R.id.nick_editor, "只拍海");
            edit.findViewById(R.id.tv_menu).performClick();
            edit.findViewById(R.id.iv_back).performClick();
        }
        assertTrue(AppRun.waitFor(() -> "只拍海|只拍海".equals(text(edit, R.id.tv_nickname) + "|" + text(edit, R.id.tv_sign)), 3000));
        assertFalse(edit.isFinishing());

        // turned while editing the nick: the editor keeps its title and save, over one list
        home.findViewById(R.id.rl_user_info).performClick();
        // The activity is built through a controller from the intent the click started, so it can
        // be recreated as a rotation would.
        ActivityController<EditProfileActivity> turn = Robolectric.buildActivity(EditProfileActivity.class, next(1000)).setup();
        tap(turn.get(), R.id.rl_nickname_layout);
        Activity turned = turn.recreate().get();
        assertEquals(app.getString(R.string.edit_nick), text(turned, R.id.tv_title));
        type(turned, R.id.nick_editor, "鹿鹿");
        tap(turned, R.id.tv_menu);
        assertTrue(AppRun.waitFor(() -> "鹿鹿".equals(server.user(1001).name) && text(turned, R.id.tv_title).equals(app.getString(R.string.edit_profile)), 3000));
        // After recreation and saving, a single fragment remains, with no duplicate left over from
        // before the turn.
        assertEquals(1, ((FragmentActivity) turned).getSupportFragmentManager().getFragments().size());

        Activity feedback = tap(home, R.id.rl_me_feedback);
        // Feedback made only of blanks is refused: a tip, the screen stays, and no request is
        // sent.
        type(feedback, R.id.et_feedback_input, "   ");
        tap(feedback, R.id.btn_feedback_send);
        assertTrue(tipped(R.string.feedback_no));
        assertFalse(feedback.isFinishing());
        assertTrue(server.received("/user/addFeedback").isEmpty());
    }

    /** Saves (after typing text, when given): the tip shows and the editor stays. */
    private void refused(Activity edit, int editor, String text, int tip) throws Exception {
        // With text null, whatever the editor already holds is saved, and the editor id is not
        // used.
        if (text != null) {
            type(edit, editor, text);
        }
        tap(edit, R.id.tv_menu);
        assertTrue(tipped(tip));
        assertTrue(edit.findViewById(R.id.tv_menu).isShown());
    }

    /** The device's media store, as far as the grid reads it: the pictures, newest first. */
    public static class Store extends ContentProvider {
        /**
         * Set by putPicture before the provider is registered; query and insert both work on this
         * list.
         */
        static List<ContentValues> rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // Rows are walked from last to first, so the newest insert comes first. Each requested
            // column is read from that row's values, so a column that was never put comes back
            // null.
            for (int i = rows.size() - 1; i >= 0; i--) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : columns) row.add(rows.get(i).get(column));
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The id is the list size after adding, so the first picture gets id 1.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /** A real 1000x600 JPEG on the device, put in its (new) media store. */
    private String putPicture() throws Exception {
        File file = new File(app.getCacheDir(), "beach.jpg");
        // Writes a real 1000x600 JPEG, which is all black because a new BufferedImage starts with
        // zeroed pixels.
        ImageIO.write(new BufferedImage(1000, 600, BufferedImage.TYPE_INT_RGB), "jpg", file);
        Store.rows = new ArrayList<>();
        // Registering under the "media" authority makes MediaStore URIs on the content resolver
        // reach Store.
        Robolectric.setupContentProvider(Store.class, "media");
        ContentValues values = new ContentValues();
        values.put(Media.DATA, file.getPath());
        values.put(Media.DISPLAY_NAME, file.getName());
        values.put(Media.MIME_TYPE, "image/jpeg");
        app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    /** Hands what the finished activity set back to the one that started it. */
    private static void giveBack(Activity caller, Activity done) {
        assertTrue(done.isFinishing());
        // Delivers the finished activity's result code and data to its caller, as if the system
        // had returned it.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    @Test
    public void newAvatarFromTheGridThroughTheCropIsUploaded() throws Exception {
        Activity home = loginToMe();
        Activity edit = tap(home, R.id.rl_user_info);
        putPicture();
        // Granting both permissions first means tapping the avatar opens the grid without a
        // prompt.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        Activity grid = tap(edit, R.id.sd_head);
        RecyclerView cells = (RecyclerView) grid.findViewById(R.id.rv_images);
        assertEquals(2, cells.getAdapter().getItemCount()); // the camera and the picture
        cells.getChildAt(1).performClick();
        Activity crop = AppRun.launch(next(1000));
        // Saving the crop sets result code 1004, with the cropped image's path in
        // extra_result_items.
        crop.findViewById(R.id.tv_menu).performClick();
        assertEquals(1004, shadowOf(crop).getResultCode());
        String cropped = ((ArrayList<ImageItem>) shadowOf(crop).getResultIntent()
                .getSerializableExtra("extra_result_items")).get(0).path;
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped, size);
        // Decoding only the bounds shows the 1000x600 picture was saved as an 800x800 crop.
        assertEquals("800x800", size.outWidth + "x" + size.outHeight);
        // Results are handed back innermost first: crop to grid, then grid to the edit screen that
        // started the upload.
        giveBack(grid, crop);
        giveBack(edit, grid);

        // The server renames the upload to a name starting with "u". The session's big picture
        // must then become that file's full URL.
        assertTrue(AppRun.waitFor(() -> server.user(1001).pic.startsWith("u") && tipped(R.string.upload_ok), 5000));
        String pic = server.getBaseUrl() + "/files/" + server.user(1001).pic;
        assertTrue(AppRun.waitFor(() -> pic.equals(LoginSession.getLoginSession().getLoginUser().getBigpic()), 3000));
        // The upload sends the cropped file's name and the login token.
        assertEquals(new File(cropped).getName(), server.received("/UserInfo/Upload").get(0).get("picture"));
        assertEquals("token1001", server.received("/UserInfo/Upload").get(0).get("token"));
    }

    @Test
    public void refusedPermissionOffersTheSettingsAndAFailedUploadKeepsTheAvatar() throws Exception {
        Activity edit = tap(loginToMe(), R.id.rl_user_info);
        // refused: cancel gives a tip; back from the settings without it, a tip; with it, the grid
        Intent grid = null;
        // Round 0 cancels the offer and gets no_permission. Round 1 opens the settings and returns
        // without permission, getting setting_permission_fail. Round 2 grants storage before
        // returning, and the grid opens.
        for (int round = 0; round < 3; round++) {
            tap(edit, R.id.sd_head);
            ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
            // Both requested permissions are answered with -1, which is PERMISSION_DENIED.
            edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            offer.getButton(round == 0 ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
            AppRun.settle(50);
            if (round == 0) {
                assertTrue(tipped(R.string.no_permission));
                continue;
            }
            Intent settings = next(1000);
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            if (round == 2) {
                shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
            }
            shadowOf(edit).receiveResult(settings, Activity.RESULT_CANCELED, null);
            // Checks whether returning from the settings started the grid at once.
            grid = next(0);
            assertEquals(round == 2, grid != null && grid.getComponent().getClassName().endsWith("ImageGridActivity"));
            assertTrue(round == 2 || tipped(R.string.setting_permission_fail));
        }

        // the server refuses a stale login_token: a tip, the avatar stays
        PreferencesHelper.setStringValue(app, "login_token", "stale");
        ImageItem item = new ImageItem();
        item.path = putPicture();
        // Delivers a grid result with one picture directly, using the grid intent from round 2,
        // which skips the crop.
        shadowOf(edit).receiveResult(grid, 1004,
                new Intent().putExtra("extra_result_items", new ArrayList<>(Collections.singletonList(item))));
        assertTrue(AppRun.waitFor(() -> tipped(R.string.upload_failure), 5000));
        // After the refusal, both the server and the session still hold the old avatar.
        assertEquals("head.png", server.user(1001).pic);
        assertEquals(server.getBaseUrl() + "/files/head.png", LoginSession.getLoginSession().getLoginUser().getBigpic());
    }
}
