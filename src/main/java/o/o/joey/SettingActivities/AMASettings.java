/*
 * Settings screen with one themed switch that mirrors AppSettings.amaVolumeNav, writes the
 * "AMAVolumeNav" preference when toggled, then re-tints and re-syncs itself.
 */
package o.o.joey.SettingActivities;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.google.android.material.materialswitch.MaterialSwitch;

import app.settings.AppSettings;
import app.theme.ThemeTinter;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

public class AMASettings extends SlidingBaseActivity {
    MaterialSwitch amaVolumeSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.ama_settings_activity);
        setupToolbar(R.string.settings_AMA_title, R.id.toolbar, true, true);
        findViews();

        // Syncing before the listener is attached keeps the initial setChecked from writing the
        // preference back.
        refreshSwitch();

        setupListeners();

    }

    private void setupListeners() {
        amaVolumeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // apply() saves asynchronously, and refreshSwitch then reads the AppSettings
                // field, not the preference just written.
                AppSettings.prefs.edit()
                        .putBoolean("AMAVolumeNav", isChecked).apply();

                refreshSwitch();
            }
        });
    }

    private void refreshSwitch() {

        applySwitchStyle();

        syncSwitchState();
    }

    private void findViews() {
        amaVolumeSwitch = (MaterialSwitch) findViewById(R.id.ama_volume_nav_switch);
    }

    private void applySwitchStyle() {
        ThemeTinter.tintSwitchWithColor(amaVolumeSwitch, null);
    }

    private void syncSwitchState() {

        boolean amaVolumeNav = AppSettings.amaVolumeNav;

        amaVolumeSwitch.setChecked(amaVolumeNav);

    }

}
