/*
 * Settings screen with two themed switches backed by AnimationPrefs, one for comment animation and
 * one for post animation. onCreate binds the views, syncs the switches from the stored values and
 * only then attaches listeners. The comment switch only stores its value. The post switch also
 * calls restartActivity, which triggers an app reload and syncs both switches again.
 */
package o.o.joey.SettingActivities;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.google.android.material.materialswitch.MaterialSwitch;

import app.prefs.AnimationPrefs;
import app.theme.ThemeTinter;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

import reload.AppReloader;

public class AnimationSettings extends SlidingBaseActivity {

    MaterialSwitch postAnimationSwitch;
    MaterialSwitch commentAnimationSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.animation_settings_activity);
        setupToolbar(R.string.setting_animations_title, R.id.toolbar, true, true);

        findViews();

        // Done before setupListeners, so the initial setChecked calls neither write the stored
        // values back nor trigger a reload.
        refreshSwitches();

        setupListeners();
    }

    private void setupListeners() {
        commentAnimationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored without a reload, unlike the post switch below.
                AnimationPrefs.getInstance().setCommentAnimation(isChecked);
            }
        });


        postAnimationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AnimationPrefs.getInstance().setPostAnimation(isChecked);

                // Runs after the new value is stored, so the reload sees it.
                restartActivity();

            }
        });
    }

    private void refreshSwitches() {

        applySwitchStyles();

        syncSwitchStates();
    }

    private void findViews() {
        commentAnimationSwitch = (MaterialSwitch) findViewById(R.id.setting_comment_animation_switch);
        postAnimationSwitch = (MaterialSwitch) findViewById(R.id.setting_post_animation_switch);
    }

    private void applySwitchStyles() {
        ThemeTinter.tintSwitchWithColor(commentAnimationSwitch, null);
        ThemeTinter.tintSwitchWithColor(postAnimationSwitch, null);
    }

    private void syncSwitchStates() {

        boolean commentAnimation = AnimationPrefs.getInstance().isCommentAnimation();

        commentAnimationSwitch.setChecked(commentAnimation);

        boolean postAnimation = AnimationPrefs.getInstance().isPostAnimation();

        postAnimationSwitch.setChecked(postAnimation);
    }

    /**
     * The broadcast runs between suppressAdRefresh and clearAdSuppressed. setChecked with an
     * unchanged value does not fire the listeners again.
     */
    private void restartActivity() {
        suppressAdRefresh();
        AppReloader.getInstance().reload();
        clearAdSuppressed();

        refreshSwitches();
    }
}
