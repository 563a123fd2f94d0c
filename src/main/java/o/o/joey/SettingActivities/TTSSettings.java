/*
 * Settings screen with three text-to-speech switches: a master enable stored under PREF_TTS_ENABLE
 * in AppSettings.prefs, plus delimiter playback and headset-hook options kept in TtsPrefs.
 * onCreate finds the views and calls refresh. refresh tints each switch, sets it from stored
 * values and shows or hides the options container. Only after that does onCreate bind listeners,
 * so the initial setChecked calls write nothing. Each toggle writes its value, notifies
 * PeekManager listeners and reruns refresh.
 */
package o.o.joey.SettingActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.materialswitch.MaterialSwitch;

import app.prefs.TtsPrefs;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

import app.peek.PeekManager;

import app.settings.AppSettings;

import app.theme.ThemeTinter;

public class TTSSettings extends SlidingBaseActivity {
    MaterialSwitch ttsEnableSwitch;
    View ttsContainer;
    MaterialSwitch delimiterSwitch;
    MaterialSwitch headsetSwitch;

    /**
     * Each listener stores the new state before calling onSettingChanged, so peek listeners and
     * the refreshed screen both see the value already written.
     */
    private void bindListeners() {
        ttsEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.prefs.edit()
                        .putBoolean("PREF_TTS_ENABLE", isChecked)
                        .apply();
                onSettingChanged();
            }
        });

        delimiterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TtsPrefs.getInstance().setPlayDelimiter(isChecked);
                onSettingChanged();
            }
        });

        headsetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TtsPrefs.getInstance().setUseHeadsetHook(isChecked);
                onSettingChanged();
            }
        });
    }

    /**
     * A CompoundButton fires its listener only when setChecked changes its state. Resyncing a
     * switch to the value its listener just stored therefore does not re-enter that listener.
     */
    private void refresh() {
        clearListeners();
        syncSwitches();

        // ttsContainer is visible only while AppSettings.ttsEnabled is true; GONE also frees its
        // layout space.
        if (AppSettings.ttsEnabled) {
            ttsContainer.setVisibility(View.VISIBLE);
        } else {
            ttsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Calls ThemeTinter.tintSwitchWithColor with a null color on each of the three switches; no
     * listener is touched here.
     */
    private void clearListeners() {
        ThemeTinter.tintSwitchWithColor(ttsEnableSwitch, null);
        ThemeTinter.tintSwitchWithColor(delimiterSwitch, null);
        ThemeTinter.tintSwitchWithColor(headsetSwitch, null);
    }

    private void findViews() {
        ttsEnableSwitch = findViewById(R.id.setting_eanble_tts_switch);
        ttsContainer = findViewById(R.id.tts_settngs_container);
        delimiterSwitch = findViewById(R.id.setting_eanble_delimiter_switch);
        headsetSwitch = findViewById(R.id.setting_headset_play_pause_switch);
    }

    private void syncSwitches() {
        ttsEnableSwitch.setChecked(AppSettings.ttsEnabled);
        delimiterSwitch.setChecked(TtsPrefs.getInstance().isPlayDelimiter());
        headsetSwitch.setChecked(TtsPrefs.getInstance().isUseHeadsetHook());
    }

    /**
     * Listeners are notified between suppressAdRefresh and clearAdSuppressed; refresh
     * runs last so the screen reflects the stored state.
     */
    private void onSettingChanged() {
        suppressAdRefresh();
        PeekManager.getInstance().notifyListeners();
        clearAdSuppressed();
        refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.tts_settings_activity);
        setupToolbar(R.string.settings_tts_title, R.id.toolbar, true, true);
        findViews();

        refresh();
        bindListeners();
    }
}
