/*
 * Activity screen for general app preferences: a set of on/off switches plus a swipe-to-close
 * threshold row, each written straight back to storage when changed. onCreate reads the
 * DONT_ANIMATE extra, sets up the layout and toolbar, looks up the views, fills them from stored
 * values and only then attaches listeners, so the initial setChecked calls fire no listener. Some
 * switches trigger an app-wide reload through AppReloader, and two of them also re-read every view
 * through applyChanges. recreate is overridden so that on API 26+ a restart of this screen runs
 * without transitions and hands DONT_ANIMATE to the new instance.
 */
package o.o.joey.SettingActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.materialswitch.MaterialSwitch;

import app.prefs.GeneralPrefs;
import settings.SettingsStore;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.ui3.ClickListener;

import reload.AppReloader;

import styling.ViewStyler;

import app.settings.AppSettings;

import app.core.DialogUtils;
import app.core.DialogUtils2;

public class GeneralSettings extends SlidingBaseActivity {

    /**
     * Set from the DONT_ANIMATE intent extra; when true, onCreate cancels the opening transition.
     */
    boolean dontAnimate;
    /**
     * Slider position from 0 to 100, shared by the seek bar listener, which updates it, and the
     * dialog's OK callback, which saves it divided by 100.
     */
    int swipeToCloseProgress;
    MaterialSwitch bottomNavSwitch;
    MaterialSwitch backButtonLeftDrawerSwitch;
    MaterialSwitch backButtonShareSwitch;
    MaterialSwitch subredditHeaderSwitch;
    MaterialSwitch confirmExitSwitch;
    MaterialSwitch showTabLayoutSwitch;
    MaterialSwitch clearSubFinderSwitch;
    MaterialSwitch immersiveSwitch;
    View confirmExitContainer;
    TextView swipeToCloseSubtext;
    View swipeToCloseClickable;

    private void bindSwitchListeners() {
        subredditHeaderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // applyChanges reloads the app and then re-reads all views, so the screen shows
                // the stored state after the reload.
                SettingsStore.getInstance().setShowSubredditHeader(isChecked);
                applyChanges();
            }
        });
        backButtonShareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GeneralPrefs.getInstance().setShareScreenLongBack(isChecked);
            }
        });
        backButtonLeftDrawerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GeneralPrefs.getInstance().setOpenLeftdrawerWithBackButton(isChecked);
                // Only a view refresh, no reload: the confirm-exit row's visibility depends on
                // this setting and must be recomputed.
                refreshViews();
            }
        });
        confirmExitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.prefs.edit().putBoolean("PREF_DEFAULT_EXIT_CONFIRMATION", isChecked).apply();
            }
        });
        showTabLayoutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.prefs.edit().putBoolean("PREF_SHOW_TAB_LAYOUT", isChecked).apply();
                applyChanges();
            }
        });
        clearSubFinderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.prefs.edit().putBoolean("PREF_CLEAR_SUB_FINDER", isChecked).apply();
            }
        });
        immersiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.prefs.edit().putBoolean("PREF_IMMERSIVE_MODE", isChecked).apply();
                // Immersive mode and bottom navigation take effect through a full app reload;
                // unlike applyChanges, no view refresh follows here.
                AppReloader.getInstance().reload();
            }
        });
        bottomNavSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.prefs.edit().putBoolean("PREF_BOTTOM_NAV", isChecked).apply();
                AppReloader.getInstance().reload();
            }
        });
    }

    private void bindSwipeToCloseClick() {
        swipeToCloseClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                Context context = v.getContext();

                // Inflated with no parent because the dialog's customView supplies the container.
                final View seekBarLayout = LayoutInflater.from(context).inflate(R.layout.swipe_to_close_seekbar_layout, null);
                SeekBar seekBar = (SeekBar) seekBarLayout.findViewById(R.id.seekBar);
                final TextView seekBarProgressSubtext = (TextView) seekBarLayout.findViewById(R.id.seekBarProgressTextView);
                // Max 100 turns the stored fraction into a percent; for example minDragToClose
                // 0.357 gives 35.7, which the int cast truncates to 35.
                seekBar.setMax(100);
                swipeToCloseProgress = (int) (AppSettings.minDragToClose * 100.0f);
                seekBar.setProgress(swipeToCloseProgress);
                seekBarProgressSubtext.setText(DialogUtils2.formatString(R.string.swipe_to_close_subtext, (int) (AppSettings.minDragToClose * 100.0f)));
                ViewStyler.styleSeekBar(seekBar);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        seekBarProgressSubtext.setText(DialogUtils2.formatString(R.string.swipe_to_close_subtext, progress));
                        // Only saved if the user presses OK; dismissing the dialog leaves the
                        // stored value as it was.
                        swipeToCloseProgress = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                MaterialDialog dialog = DialogUtils2.builder(context)
                        .title(R.string.settings_swipe_to_close)
                        .customView(seekBarLayout, false)
                        .positiveText(R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Converts back to a fraction, so progress 35 is stored as 0.35f.
                                Float value = swipeToCloseProgress / 100.0f;
                                AppSettings.prefs.edit().putFloat("PREF_MIN_DRAG_TO_CLOSE", value).apply();
                                AppReloader.getInstance().reload();
                            }
                        })
                        .build();

                DialogUtils.showDialog(dialog);
            }
        });
    }

    /**
     * The confirm-exit row is hidden whenever the back button is set to open the left drawer, and
     * shown otherwise.
     */
    private void updateConfirmContainerVisibility() {
        if(GeneralPrefs.getInstance().isOpenLeftdrawerWithBackButton()) {
            confirmExitContainer.setVisibility(View.GONE);
        }
        else {
            confirmExitContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Styling comes first, then stored values, the swipe subtext and row visibility. Applying all
     * of them again after every change keeps the whole screen in step with storage.
     */
    private void refreshViews() {
        styleSwitches();
        loadSwitchStates();
        updateSwipeToCloseSubtext();
        updateConfirmContainerVisibility();
    }

    private void styleSwitches() {
        ViewStyler.styleSwitch(subredditHeaderSwitch, null);
        ViewStyler.styleSwitch(backButtonShareSwitch, null);
        ViewStyler.styleSwitch(backButtonLeftDrawerSwitch, null);
        ViewStyler.styleSwitch(confirmExitSwitch, null);
        ViewStyler.styleSwitch(showTabLayoutSwitch, null);
        ViewStyler.styleSwitch(clearSubFinderSwitch, null);
        ViewStyler.styleSwitch(immersiveSwitch, null);
        ViewStyler.styleSwitch(bottomNavSwitch, null);
    }

    /**
     * Must run after setContentLayout, since each id is looked up in the inflated general settings
     * layout.
     */
    private void findViews() {
        subredditHeaderSwitch = findViewById(R.id.setting_subreddit_header_switch);
        backButtonShareSwitch = findViewById(R.id.setting_back_button_share_switch);
        confirmExitContainer = findViewById(R.id.confirm_exit_container);
        backButtonLeftDrawerSwitch = findViewById(R.id.setting_back_button_left_drawer_switch);
        bottomNavSwitch = findViewById(R.id.setting_bottom_navigation_switch);
        showTabLayoutSwitch = findViewById(R.id.setting_show_tabbed_layout_switch);
        confirmExitSwitch = findViewById(R.id.setting_confirm_exit_switch);
        swipeToCloseClickable = findViewById(R.id.swipe_to_close_clickable);
        swipeToCloseSubtext = findViewById(R.id.settings_swipe_to_close_subtext);
        clearSubFinderSwitch = findViewById(R.id.setting_clear_sub_finder_switch);
        immersiveSwitch = findViewById(R.id.setting_immersive_switch);
    }

    private void updateSwipeToCloseSubtext() {
        // Uses the same percent conversion and truncation as the slider dialog, so both show the
        // same number.
        swipeToCloseSubtext.setText(DialogUtils2.formatString(R.string.swipe_to_close_subtext, (int) (AppSettings.minDragToClose * 100.0f)));
    }

    private void loadSwitchStates() {
        subredditHeaderSwitch.setChecked(SettingsStore.getInstance().isShowSubredditHeader());
        backButtonShareSwitch.setChecked(GeneralPrefs.getInstance().isShareScreenLongBack());
        backButtonLeftDrawerSwitch.setChecked(GeneralPrefs.getInstance().isOpenLeftdrawerWithBackButton());
        confirmExitSwitch.setChecked(AppSettings.defaultExitConfirmation);
        showTabLayoutSwitch.setChecked(AppSettings.showTabLayout);
        clearSubFinderSwitch.setChecked(AppSettings.clearSubFinder);
        immersiveSwitch.setChecked(AppSettings.immersiveMode);
        bottomNavSwitch.setChecked(AppSettings.bottomNav);
    }

    /**
     * Ad refresh is suppressed only while the reload runs and is cleared before the views are
     * refreshed.
     */
    private void applyChanges() {
        suppressAdRefresh();
        AppReloader.getInstance().reload();
        clearAdSuppressed();
        refreshViews();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras are read first so that dontAnimate is already set when the transition check below
        // runs.
        readIntentExtras();
        super.onCreate(savedInstanceState);
        if (dontAnimate) {
            // Passing 0, 0 removes the enter animation, which matters when this instance was
            // started by recreate.
            overridePendingTransition(0, 0);
        }
        setContentLayout(R.layout.general_settings_activity);
        setupToolbar(R.string.settings_general_title, R.id.toolbar, true, true);
        findViews();
        refreshViews();
        bindSwitchListeners();
        bindSwipeToCloseClick();
    }

    @Override
    protected void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // With no extras, dontAnimate keeps its default of false and the normal transition plays.
        if (extras == null) return;
        dontAnimate = extras.getBoolean("DONT_ANIMATE", false);
    }

    @Override
    public void recreate() {
        // On API 26+ restart the activity without transition animations
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Finishes, then starts the same intent with DONT_ANIMATE set.
            // overridePendingTransition(0, 0) is called after both finish and startActivity so
            // that neither step animates, and any exception is swallowed.
            try {
                finish();
                overridePendingTransition(0, 0);
                Intent intent = getIntent();
                intent.putExtra("DONT_ANIMATE", true);
                startActivity(intent);
                overridePendingTransition(0, 0);
            } catch (Exception ignored) {
            }
        } else {
            // Below API 26 the platform's own recreate is used unchanged.
            super.recreate();
        }
    }
}
