/*
 * Hosts a profile fragment inside a drawer layout, built from the profile and full-name extras of
 * the launching intent. onCreate reads the extras before the toolbar and fragment need them. It
 * reuses a fragment already registered under the galnonia_fragment tag, so after recreation the
 * existing one is kept instead of a new one being added. Back presses close an open drawer before
 * leaving, and volume keys go to VolumeKeyHandler first.
 */
package o.o.joey.Activities;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fragments.FragmentFactory;

import app.volume.VolumeKeyHandler;

import app.prefs.GesturePrefs;
import app.prefs.GeneralPrefs;

import o.o.joey.CustomViews.MyDrawerLayout;
import o.o.joey.R;

import app.util5.DisplayUtils;

public class GalnoniaActivity extends SlidingBaseActivity {
    private String profile;
    private String fullName;

    MyDrawerLayout drawerLayout;
    Fragment fragment;

    /**
     * The preference for opening the left drawer with the back button decides whether the screen
     * counts as locked.
     */
    @Override public boolean isScreenLocked() {
        return GeneralPrefs.getInstance().isOpenLeftdrawerWithBackButton();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A key consumed by VolumeKeyHandler is not passed on to the default dispatch.
        return VolumeKeyHandler.getInstance().handleKeyEvent(this, event) || super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Either drawer being open makes back close the drawers instead of leaving the activity.
        if(drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if(drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
        }  else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.galnonia_activity);
        readIntentExtras();
        setupToolbar(fullName, R.id.toolbar, true, true);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Edge sizes are applied in a runnable posted to the drawer, so they are set after
        // onCreate returns; the margins are dp preferences converted to pixels.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerLayout.setEdgeSize(DisplayUtils.dpToPx(GesturePrefs.getInstance().getLeftDrawerSwipeMargin()),
                        DisplayUtils.dpToPx( GesturePrefs.getInstance().getRightDrawerSwipeMargin()));
            }
        });

        FragmentManager manager =  getSupportFragmentManager();
        fragment = manager.findFragmentByTag("galnonia_fragment");
        if (fragment == null) {
            fragment = FragmentFactory.createProfileFragment(profile, fullName);
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.frame_layout, fragment, "galnonia_fragment");
            ft.commit();
        }
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle extras = getIntent().getExtras();
        // Without extras both fields stay null, and setupToolbar receives a null title; a missing
        // key yields an empty string.
        if (extras == null) {
            return;
        }
        profile = extras.getString("EXTRA_PROFILE", "");
        fullName = extras.getString("EXTRA_FULL_NAME", "");
    }

}
