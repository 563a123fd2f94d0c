/*
 * Runs the settings screen for the left navigation drawer. Three switches hide drawer entries, and
 * six switches set which sections start expanded. onCreate binds the views, fills the switches
 * through refreshUi, and only then attaches listeners, so the first load writes nothing back. Each
 * expand switch only stores its value in LeftDrawerPrefs. Each hide switch stores its value and
 * then calls reload, which reloads the app through AppReloader and refreshes the switches. All
 * settings are kept in LeftDrawerPrefs rather than in the activity.
 */
package o.o.joey.SettingActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.materialswitch.MaterialSwitch;

import app.prefs.LeftDrawerPrefs;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

import reload.AppReloader;

import styling.ViewStyler;

public class LeftDrawerSettings extends SlidingBaseActivity {

    /**
     * Three hide switches and six expand switches, each assigned in bindViews, then styled and
     * loaded in refreshUi.
     */
    MaterialSwitch hideChatSwitch;
    MaterialSwitch hideOcSwitch;
    MaterialSwitch reportBugHideSwitch;
    MaterialSwitch favoriteExpandSwitch;
    MaterialSwitch gotoExpandSwitch;
    MaterialSwitch myProfileExpandSwitch;
    MaterialSwitch profilesExpandSwitch;
    MaterialSwitch ocExpandSwitch;
    MaterialSwitch multiredditsExpandSwitch;
    /**
     * Wraps the hide-chat switch, so the whole row can be hidden below Marshmallow.
     */
    View chatSwitchContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindViews looks up the switches.
        setContentLayout(R.layout.leftdrawer_settings_activity);

        setupToolbar(R.string.setting_item_sidebar, R.id.toolbar, true, true);

        bindViews();
        // refreshUi runs before setupListeners, so the initial setChecked calls find no listener
        // and store nothing.
        refreshUi();
        setupListeners();
    }

    /* ------------------------------------------------ */
    /* View binding & initialisation                    */
    /* ------------------------------------------------ */

    private void bindViews() {
        chatSwitchContainer = findViewById(R.id.chat_switch_container);
        hideChatSwitch = findViewById(R.id.setting_hide_chat_switch);
        hideOcSwitch = findViewById(R.id.setting_hide_oc_switch);
        reportBugHideSwitch = findViewById(R.id.setting_report_bug_hide_switch);
        favoriteExpandSwitch = findViewById(R.id.setting_favorite_expand_switch);
        myProfileExpandSwitch = findViewById(R.id.setting_myprofile_expand_switch);
        gotoExpandSwitch = findViewById(R.id.setting_goto_expand_switch);
        profilesExpandSwitch = findViewById(R.id.setting_profiles_expand_switch);
        ocExpandSwitch = findViewById(R.id.setting_oc_expand_switch);
        multiredditsExpandSwitch = findViewById(R.id.setting_multireddits_expand_switch);


    }

    private void loadSwitchStates() {
        // Each switch reads its own getter. On later refreshes, setChecked notifies a listener
        // only when a switch's state actually changes.
        hideChatSwitch.setChecked(LeftDrawerPrefs.getInstance()
                .isHideChat());
        hideOcSwitch.setChecked(LeftDrawerPrefs.getInstance()
                .isHideOc());
        reportBugHideSwitch.setChecked(LeftDrawerPrefs.getInstance()
                .isHideReportBug());
        favoriteExpandSwitch.setChecked(LeftDrawerPrefs.getInstance()
                .isExpandFavorites());
        myProfileExpandSwitch.setChecked(LeftDrawerPrefs.getInstance()
                .isExpandMyProfile());
        gotoExpandSwitch.setChecked(LeftDrawerPrefs.getInstance()
                .isExpandGoto());
        profilesExpandSwitch.setChecked(LeftDrawerPrefs.getInstance()
                .isExpandProfiles());
        ocExpandSwitch.setChecked(LeftDrawerPrefs.getInstance()
                .isExpandOc());
        multiredditsExpandSwitch.setChecked(LeftDrawerPrefs.getInstance()
                .isExpandMultireddits());

    }

    private void bindSwitches() {
        // Styling is applied again on every refreshUi, including the one after each reload.
        ViewStyler.styleSwitch(hideChatSwitch, null);
        ViewStyler.styleSwitch(hideOcSwitch, null);
        ViewStyler.styleSwitch(reportBugHideSwitch, null);

        ViewStyler.styleSwitch(favoriteExpandSwitch, null);
        ViewStyler.styleSwitch(myProfileExpandSwitch, null);

        ViewStyler.styleSwitch(gotoExpandSwitch, null);
        ViewStyler.styleSwitch(profilesExpandSwitch, null);

        ViewStyler.styleSwitch(ocExpandSwitch, null);
        ViewStyler.styleSwitch(multiredditsExpandSwitch, null);
    }

    /* ------------------------------------------------ */
    /* Listeners & option dialogs                       */
    /* ------------------------------------------------ */

    private void setupListeners() {
        // Expand switches only write the preference and never reload, unlike the three hide
        // switches further down.
        myProfileExpandSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LeftDrawerPrefs.getInstance()
                        .setExpandMyProfile(isChecked);
            }
        });

        gotoExpandSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LeftDrawerPrefs.getInstance()
                        .setExpandGoto(isChecked);
            }
        });

        profilesExpandSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LeftDrawerPrefs.getInstance()
                        .setExpandProfiles(isChecked);
            }
        });
        ocExpandSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LeftDrawerPrefs.getInstance()
                        .setExpandOc(isChecked);
            }
        });

        multiredditsExpandSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LeftDrawerPrefs.getInstance()
                        .setExpandMultireddits(isChecked);
            }
        });
        favoriteExpandSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LeftDrawerPrefs.getInstance()
                        .setExpandFavorites(isChecked);
            }
        });
        // Hide switches store the new value before calling reload, so the app reload already sees
        // it.
        reportBugHideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LeftDrawerPrefs.getInstance()
                        .setHideReportBug(isChecked);
                reload();
            }
        });
        hideOcSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LeftDrawerPrefs.getInstance()
                        .setHideOc(isChecked);
                reload();
            }
        });
        hideChatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LeftDrawerPrefs.getInstance()
                        .setHideChat(isChecked);
                reload();
            }
        });

    }

    /**
     * Styles the switches, loads their stored values, and hides the chat row when needed. Called
     * from onCreate and at the end of each reload.
     */
    private void refreshUi() {
        bindSwitches();
        loadSwitchStates();

        // The chat row is only ever hidden here, never made visible. On Marshmallow and later, its
        // visibility is whatever the layout declares.
        if (!LeftDrawerPrefs.getInstance()
                .isAtLeastMarshmallow()) {
            chatSwitchContainer.setVisibility(View.GONE);
        }

    }

    /**
     * suppressAdRefresh and clearAdSuppressed bracket the AppReloader call. refreshUi runs last, so the
     * switches show the settings as they stand after the reload.
     */
    private void reload() {
        suppressAdRefresh();
        AppReloader.getInstance()
                .reload();
        clearAdSuppressed();
        refreshUi();
    }
}
