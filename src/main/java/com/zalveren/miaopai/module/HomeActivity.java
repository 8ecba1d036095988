/*
 * Runs the app's main screen: one content area that holds a home fragment and a "me" fragment,
 * with a bottom bar that switches between them. Both fragments are added once and then hidden or
 * shown, so each keeps its state across switches. onCreate asks for storage write access before it
 * sets up the fragments, and the system's reply is handed back to EasyPermission. The "me" tab
 * needs a logged-in user, and the back key sends the user to the launcher instead of closing this
 * screen.
 */
package com.zalveren.miaopai.module;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalveren.miaopai.AppHolder;
import com.zalveren.miaopai.LoginActivity;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.base.CommonActivity;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.model.User;
import com.zalveren.miaopai.common.permission.EasyPermission;
import com.zalveren.miaopai.common.permission.Permissions;
import com.zalveren.miaopai.module.home.HomeFragment;
import com.zalveren.miaopai.module.me.MeFragment;

import java.util.List;

/**
 * @Desc: 程序的主页，播放video的页面和个人Fragment
 */
public class HomeActivity extends CommonActivity implements View.OnClickListener, EasyPermission.PermissionCallback {

    private ImageView iv_home, iv_me;
    private HomeFragment homeFragment;
    private MeFragment meFragment;
    private FragmentManager fragmentManager;
    /**
     * Holds "home" or "me", the same strings used as fragment tags. onClick uses it to skip a
     * transaction when the "me" tab is already showing.
     */
    private String currentTab = "home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        // The request is only started when the permission is missing, so a user who has already
        // granted it sees no prompt.
        if (!EasyPermission.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermission.with(this)
                    .addRequestCode(Permissions.RC_WRITE_EXTERNAL_STORAGE_PERMISSIONS)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale(getString(R.string.permission_explanation))
                    .request();
        }
        // Runs even while the permission dialog is open, so the fragments are set up whatever the
        // user answers.
        initFragment();
    }

    /**
     * Also looks up the two bottom-bar icons that onClick later swaps between their selected and
     * normal images.
     */
    private void initFragment() {
        iv_home = (ImageView) findViewById(R.id.bottom_home);
        iv_me = (ImageView) findViewById(R.id.bottom_me);
        fragmentManager = getSupportFragmentManager();
        // After a turn or a process restore the manager has already brought both back.
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home");
        meFragment = (MeFragment) fragmentManager.findFragmentByTag("me");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Both fragments are added in the same transaction, so a missing home fragment means
        // neither exists yet. A restored home fragment means the "me" one was restored too.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            meFragment = new MeFragment();
            ft.add(R.id.rl_home_content, homeFragment, "home");
            ft.add(R.id.rl_home_content, meFragment, "me");
        }
        // Runs on both fresh and restored starts so the screen always opens on the home tab,
        // matching the initial value of currentTab.
        ft.hide(meFragment);
        ft.show(homeFragment);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_home_button:
                iv_home.setImageResource(R.drawable.home_sel);
                iv_me.setImageResource(R.drawable.me);
                currentTab = "home";
                // Unlike the "me" case, this branch runs the transaction even when home is already
                // showing. Hiding "me" and showing home again leaves the screen unchanged.
                toggleTab(currentTab);
                break;
            case R.id.rl_video_bottom:
                showImg();
                break;
            // Without a logged-in user, the "me" tab is never shown. Login is opened and this
            // activity is finished, so it is not left beneath the login screen.
            case R.id.rl_me_bottom:
                User user = LoginSession.getLoginSession().getLoginUser();
                if (user == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                } else {
                    iv_home.setImageResource(R.drawable.home);
                    iv_me.setImageResource(R.drawable.me_sel);
                    if (!currentTab.equals("me")) {
                        currentTab = "me";
                        toggleTab(currentTab);
                    }
                }
                break;
        }
    }

    /**
     * Builds a toast from a custom layout rather than text. The layout is inflated with no parent
     * because a toast view is not attached to this activity's views.
     */
    public void showImg() {
        View v = LayoutInflater.from(this).inflate(R.layout.toast_vodeo_view, null);
        Toast toast = new Toast(AppHolder.getInstance());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);
        toast.show();
    }

    /**
     * Any tag other than "home" or "me" begins a transaction but does nothing else, so the visible
     * fragment stays as it is.
     */
    private void toggleTab(String tab) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (tab.equals("home")) {
            ft.hide(meFragment);
            ft.show(homeFragment);
            ft.commit();
        } else if (tab.equals("me")) {
            ft.hide(homeFragment);
            ft.show(meFragment);
            ft.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    protected boolean isStatusBarColorTheme() {
        return false;
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> list) {
        // The request code must match the one passed in onCreate.
        if (requestCode == Permissions.RC_WRITE_EXTERNAL_STORAGE_PERMISSIONS && list.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Passes this activity along with the raw result so EasyPermission can match it against
        // the request made in onCreate.
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> list) {
        if (requestCode == Permissions.RC_WRITE_EXTERNAL_STORAGE_PERMISSIONS && list.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

        }
    }
}
