/*
 * Hosts the profile editing screen, with one container that holds either the profile list or an
 * editor. EditProfileFragment posts an edit event when a row is tapped, and the activity answers
 * it by replacing the list with the nickname or signature editor on the back stack. The toolbar
 * title and a "save" menu text follow the shown page, and the menu calls onSubmit on the current
 * editor. When the back stack empties, the profile title comes back and the menu text is cleared.
 * The activity is registered with EventBus from onCreate until onDestroy.
 */
package com.zalveren.miaopai.module.me.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalveren.miaopai.R;
import com.zalveren.miaopai.base.CustomToolBarActivity;
import com.zalveren.miaopai.base.Title;
import com.zalveren.miaopai.common.model.event.EventEditAction;
import com.zalveren.miaopai.common.utils.ComponentUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditProfileActivity extends CustomToolBarActivity {
    private FragmentTransaction transaction;
    private FragmentManager fm = getSupportFragmentManager();

    /**
     * The editor that save presses go to; null until an editor is opened by an event or found
     * after recreation.
     */
    private BaseMenuFragment mBaseMenuFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_activity);
        EventBus.getDefault().register(this);

        // On recreation the fragment manager restores the list and any editor over it.
        if (savedInstanceState == null) {
            EditProfileFragment editProfileFragment = new EditProfileFragment();
            transaction = fm.beginTransaction();
            transaction.add(R.id.edit_content_layout, editProfileFragment);
            transaction.commit();
        } else if (fm.findFragmentById(R.id.edit_content_layout) instanceof BaseMenuFragment) {
            mBaseMenuFragment = (BaseMenuFragment) fm.findFragmentById(R.id.edit_content_layout);
            setTitle(mBaseMenuFragment instanceof EditSignFragment ? R.string.edit_sign : R.string.edit_nick);
            setMenuText(getString(R.string.save));
        }

        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A count of 0 means only the profile list is left in the container, so the list's
                // title and an empty menu are restored.
                if (fm.getBackStackEntryCount() == 0) {
                    EditProfileActivity.this.setTitle(R.string.edit_profile);
                    EditProfileActivity.this.setMenuText("");
                }
            }
        });

    }

    /**
     * Runs on the main thread because it commits fragment transactions and changes the toolbar;
     * the action strings must match the ones EditProfileFragment posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventEditAction eventEditAction) {
        if (eventEditAction.getAction().equals("edit_action_sign")) {
            mBaseMenuFragment = new EditSignFragment();
            transaction = fm.beginTransaction();
            transaction.replace(R.id.edit_content_layout, mBaseMenuFragment);
            // Adding to the back stack is what makes back return to the list and fire the listener
            // above.
            transaction.addToBackStack(null);
            transaction.commit();
            setTitle(R.string.edit_sign);
            setMenuText(getString(R.string.save));
        } else if (eventEditAction.getAction().equals("edit_action_nick")) {
            mBaseMenuFragment = new EditNickFragment();
            transaction = fm.beginTransaction();
            transaction.replace(R.id.edit_content_layout, mBaseMenuFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            setTitle(R.string.edit_nick);
            setMenuText(getString(R.string.save));
        }
    }

    @Override
    public void onBack() {
        // The keyboard is closed before leaving so it does not stay open over the previous page.
        ComponentUtil.closeKeyboard(this);
        onBackPressed();
    }

    @Override
    public void onMenu() {
        // Before any editor has been opened, the menu press does nothing.
        if (mBaseMenuFragment != null) {
            mBaseMenuFragment.onSubmit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected Title initTitle() {
        return new Title(R.string.edit_profile);
    }
}
