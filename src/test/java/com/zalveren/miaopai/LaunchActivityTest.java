/*
 * Starts LaunchActivity as the launcher would, against a fresh MiaopaiServer for each test, and
 * reads where it routes from the activities the app asks to start. Tests steer each start through
 * stored preferences (update time, login token, type and time) and the server's release setting.
 * They then check the requests the server recorded by path. Each start is followed by the
 * connectivity broadcast Android would deliver, and only one LaunchActivity is kept alive at a
 * time.
 */
package com.zalveren.miaopai;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.model.event.EventInstall;
import com.zalveren.miaopai.common.utils.PreferencesHelper;
import com.zalveren.miaopai.module.HomeActivity;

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

import server.MiaopaiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start, the update check, the install report and the routing by the stored login. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * Compared by class name, since next returns the name.
     */
    private static final String LOGIN = LoginActivity.class.getName();
    /**
     * One day in milliseconds, 86,400,000, computed as a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private MiaopaiServer server;
    private Application app;
    private ActivityController<LaunchActivity> launch;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, with the EventBus and the logged-in user reset.
        server = AppRun.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The launcher activity as Android starts it, with the connectivity broadcast; the earlier one ends. */
    private void start() {
        if (launch != null) {
            // The previous launch is taken through pause, stop and destroy, so a single
            // LaunchActivity is live when the next broadcast goes out.
            launch.pause().stop().destroy();
        }
        launch = Robolectric.buildActivity(LaunchActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        AppRun.sendConnectivity();
    }

    private String next() throws Exception {
        Intent next = AppRun.nextStarted(5000);
        // Returns null when nothing was started within 5 seconds.
        return next == null ? null : next.getComponent().getClassName();
    }

    private AlertDialog updateDialog() throws Exception {
        // Waits up to 5 seconds for the update dialog fragment to be added.
        AppRun.waitFor(() -> launch.get().getSupportFragmentManager().findFragmentByTag("update_fragment") != null, 5000);
        return (AlertDialog) ((DialogFragment) launch.get().getSupportFragmentManager().findFragmentByTag("update_fragment")).getDialog();
    }

    @Test
    public void newUserGoesToLoginAndInstallIsReportedOnce() throws Exception {
        start();
        assertEquals(LOGIN, next());
        assertTrue(AppRun.texts(AppRun.launch(new Intent(app, LoginActivity.class)).getWindow().getDecorView()).contains("微信登录"));
        // The update check sends bundleid 10, and the install report sends the package name as
        // appname.
        assertEquals("10", server.received("/Home/updateCheck").get(0).get("bundleid"));
        assertEquals(app.getPackageName(), server.received("/Statistics/installApp").get(0).get("appname"));

        // A second broadcast routes again but must not report the install a second time.
        AppRun.sendConnectivity();
        assertEquals(LOGIN, next());
        assertEquals(1, server.received("/Statistics/installApp").size());
    }

    @Test
    public void releaseDialogPutOffRoutesAndForcedOneOnlyDownloads() throws Exception {
        // With 0 as the first argument, the user may put the release off. With the 1 used below,
        // the put-off button is hidden.
        server.setRelease(0, "修复了播放卡顿");
        start();
        AlertDialog dialog = updateDialog();
        assertEquals("修复了播放卡顿", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // While the dialog is up, nothing is started.
        assertNull(AppRun.nextStarted(300));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(LOGIN, next());
        // Checked within 12 hours and not forced: the next start routes without asking.
        server.setRelease(1, "必须更新");
        start();
        assertEquals(LOGIN, next());
        // Still one check, because the second start skipped it.
        assertEquals(1, server.received("/Home/updateCheck").size());

        // Clearing the stored check time makes the next start check again.
        PreferencesHelper.setLongValue(app, "update_time", 0);
        start();
        dialog = updateDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.onBackPressed(); // no effect when forced: nothing routes
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting a forced update starts no activity; it only queues a download.
        assertNull(AppRun.nextStarted(300));
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        // The first DownloadManager row is the queued request, and its URI must point at the
        // server's APK path.
        Cursor row = manager.query(new DownloadManager.Query());
        row.moveToFirst();
        long id = row.getLong(row.getColumnIndex(DownloadManager.COLUMN_ID));
        assertEquals(server.getBaseUrl() + "/files/miaopai.apk", shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());
        // A forced update is asked again at every start.
        start();
        updateDialog();
        // There are three checks, from the first, third and fourth starts: a forced release is
        // checked again even right after the last check.
        assertEquals(3, server.received("/Home/updateCheck").size());
    }

    @Test
    public void storedLoginIsReusedForFiveDaysOnly() throws Exception {
        PreferencesHelper.setStringValue(app, "token_key", "token1001");
        PreferencesHelper.setStringValue(app, "login_account", "1001");
        PreferencesHelper.setIntValue(app, "login_type", 3);
        // Four days old is inside the five-day window, so the stored login is reused.
        PreferencesHelper.setLongValue(app, "login_time", System.currentTimeMillis() - 4 * DAY);
        start();
        assertEquals(HomeActivity.class.getName(), next());
        assertEquals("小鹿", LoginSession.getLoginSession().getLoginUser().getMyname());
        // The token the server holds for user 1001 is saved under login_token.
        assertEquals(server.user(1001).token, PreferencesHelper.getStringValue(app, "login_token", ""));
        // The login info report goes out after routing, so the test waits for it.
        assertTrue(AppRun.waitFor(() -> server.received("/User/setLoginInfo").size() == 1, 3000));
        assertEquals("1001", server.received("/User/setLoginInfo").get(0).get("uidx"));

        // Six days old is past the window, so the user goes to login.
        PreferencesHelper.setLongValue(app, "login_time", System.currentTimeMillis() - 6 * DAY);
        start();
        assertEquals(LOGIN, next());
        PreferencesHelper.setLongValue(app, "login_time", System.currentTimeMillis());
        // login_type 0 with a fresh time also routes to login.
        PreferencesHelper.setIntValue(app, "login_type", 0);
        start();
        assertEquals(LOGIN, next());
        // Only the first start signed in on the server; the two starts sent to login made no login
        // request.
        assertEquals(1, server.received("/Account/Login").size());
    }

    public static class Installs {
        int count;

        @Subscribe
        public void onEvent(EventInstall event) {
            count++;
        }
    }

    @Test
    public void installReceiverPostsForAddedAndReplacedPackages() throws Exception {
        Installs installs = new Installs();
        EventBus.getDefault().register(installs);
        // Android adds the package as data; Robolectric registers manifest filters by action only.
        for (String action : new String[]{Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_REMOVED}) {
            // The removal broadcast is sent too, and it must not count.
            app.sendBroadcast(new Intent(action));
        }
        // settle(0) idles the main looper once, so posted events are delivered.
        AppRun.settle(0);
        // Two events: one for added and one for replaced.
        assertEquals(2, installs.count);
    }
}
