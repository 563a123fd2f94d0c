/*
 * Settings screen for the ElmeVelManager track interval and its notification sound and vibrate
 * flags. refresh tints and syncs the two switches from ElmeVelManager and writes the interval
 * summary. It also rebinds the interval row's click handler and hides both switch rows on Android
 * O and later. Tapping the row opens a single-choice dialog preselected by getIntervalIndex. A
 * pick stores the matching interval, reschedules workers through
 * BootBroadCastReceiver.scheduleWorkers and refreshes. Switch toggles write straight to
 * ElmeVelManager and do not refresh.
 */
package o.o.joey.SettingActivities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.MyApplication;
import o.o.joey.NotificationStuff.BootBroadCastReceiver;
import o.o.joey.R;

import app.elmevel.ElmeVelManager;

import com.afollestad.materialdialogs.MaterialDialog;

import app.ui3.ClickListener;

import app.theme.ThemeTinter;

import app.util5.AppUtils;
import app.util5.TimeUtils;
import app.util5.UiHelper;

public class TrackSettings extends SlidingBaseActivity {
    View intervalClickable;
    TextView intervalText;
    MaterialSwitch soundSwitch;
    MaterialSwitch vibrateSwitch;
    View vibrateContainer;
    View soundContainer;

    private void clearListeners() {
        ThemeTinter.tintSwitchWithColor(soundSwitch, null);
        ThemeTinter.tintSwitchWithColor(vibrateSwitch, null);
    }

    private void bindListeners() {
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ElmeVelManager.getInstance().setNotifySound(isChecked);
            }
        });

        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ElmeVelManager.getInstance().setNotifyVibrate(isChecked);
            }
        });
    }

    private void refresh() {
        clearListeners();
        syncSwitches();

        // Any interval above zero shows "Every " followed by TimeUtils.formatMinutes of that
        // value, so 60 is shown through formatMinutes(60). The -1 stored for the first dialog
        // choice, and zero, show the off string instead.
        if (ElmeVelManager.getInstance().getTrackInterval() > 0) {
            intervalText.setText("Every " + TimeUtils.formatMinutes(MyApplication.getInstance(),
                    ElmeVelManager.getInstance().getTrackInterval()));
        } else {
            intervalText.setText(R.string.off);
        }

        // The click handler is replaced on every refresh, so the row never holds more than one
        // dialog-opening listener.
        intervalClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showIntervalDialog();
            }
        });

        // On API level 26 (O) and above both notification switch rows are hidden; below that level
        // they keep their layout visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            soundContainer.setVisibility(View.GONE);
            vibrateContainer.setVisibility(View.GONE);
        }
    }


    private void findViews() {
        intervalClickable = findViewById(R.id.interval_clickable);
        intervalText = findViewById(R.id.interval_textview);
        soundSwitch = findViewById(R.id.notif_sound_switch);
        vibrateSwitch = findViewById(R.id.notif_vibrate_switch);
        vibrateContainer = findViewById(R.id.notif_vibrate_container);
        soundContainer = findViewById(R.id.notif_sound_container);

    }

    /**
     * Inverse of the mapping in showIntervalDialog: 10 selects index 1, 30 selects index 2, and so
     * on up to 1440 at index 7. Any other stored value, including -1, falls through to index 0, so
     * an unlisted interval preselects the first item.
     */
    private int getIntervalIndex() {
        int indexToSelect = 0;
        int interval = ElmeVelManager.getInstance().getTrackInterval();
        switch (interval) {

            case 10:
                indexToSelect = 1;
                break;

            case 30:
                indexToSelect = 2;
                break;

            case 60:
                indexToSelect = 3;
                break;

            case 180:
                indexToSelect = 4;
                break;

            case 360:
                indexToSelect = 5;
                break;

            case 720:
                indexToSelect = 6;
                break;

            case 1440:
                indexToSelect = 7;
                break;

        }
        return indexToSelect;
    }

    private void syncSwitches() {
        soundSwitch.setChecked(ElmeVelManager.getInstance().isNotifySound());
        vibrateSwitch.setChecked(ElmeVelManager.getInstance().isNotifyVibrate());
    }

    private void showIntervalDialog() {
        MaterialDialog.ListCallbackSingleChoice listCallback = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View v, int which, CharSequence text) {
                // Dialog positions map to stored intervals: position 0 stores -1, and positions 1
                // to 7 store 10, 30, 60, 180, 360, 720 and 1440. The entries in
                // R.array.mailCheckInterval must stay in this order. A position past 7 stores
                // nothing but still reschedules and refreshes.
                switch (which) {
                    case 0:
                        ElmeVelManager.getInstance().setTrackInterval(-1);
                        break;

                    case 1:
                        ElmeVelManager.getInstance().setTrackInterval(10);
                        break;

                    case 2:
                        ElmeVelManager.getInstance().setTrackInterval(30);
                        break;

                    case 3:
                        ElmeVelManager.getInstance().setTrackInterval(60);
                        break;

                    case 4:
                        ElmeVelManager.getInstance().setTrackInterval(180);
                        break;

                    case 5:
                        ElmeVelManager.getInstance().setTrackInterval(360);
                        break;

                    case 6:
                        ElmeVelManager.getInstance().setTrackInterval(720);
                        break;

                    case 7:
                        ElmeVelManager.getInstance().setTrackInterval(1440);
                        break;

                }
                // Rescheduling happens only after the interval is stored, and refresh then redraws
                // the summary. Returning true lets the dialog accept the selection.
                BootBroadCastReceiver.scheduleWorkers();
                refresh();
                return true;
            }
        };

        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(this);
        builder.title(R.string.track_check_interval);
        String[] arr = getResources().getStringArray(R.array.mailCheckInterval);
        builder.items(arr);
        builder.itemsCallbackSingleChoice(getIntervalIndex(), listCallback);
        UiHelper.showFullscreenDialog(builder.build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.track_settings_activity);
        setupToolbar(R.string.settings_track_title, R.id.toolbar, true, true);

        findViews();

        // refresh syncs the switches before bindListeners attaches the write-through listeners, so
        // setting their initial state does not write back to ElmeVelManager.
        refresh();
        bindListeners();
    }
}
