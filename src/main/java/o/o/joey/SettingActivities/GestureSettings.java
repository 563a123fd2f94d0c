/*
 * Activity screen for gesture settings: a switch that turns voting by double tap on or off, a
 * double-tap timeout row shown only while voting is on, and a swipe margin row for each of the
 * left and right drawers. Values live in GesturePrefs. Numeric edits go through SeekBarDialog,
 * driven by two inner callback classes whose save and reset handlers write GesturePrefs and call
 * applyAndRefresh. applyAndRefresh reloads the app with ad refresh suppressed and then rebuilds
 * every row from stored values. onCreate finds the views and refreshes them before binding the
 * vote switch, so the initial setChecked calls fire no listener.
 */
package o.o.joey.SettingActivities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.materialswitch.MaterialSwitch;

import app.prefs.GesturePrefs;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

import app.actions.SeekBarDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.ui3.ClickListener;

import reload.AppReloader;

import styling.ViewStyler;

import app.util5.CheckedChangeListener;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.DisplayUtils;

public class GestureSettings extends SlidingBaseActivity {

    TextView leftDrawerSubtext;
    View leftDrawerClickable;
    View rightDrawerClickable;
    TextView rightDrawerSubtext;
    MaterialSwitch voteSwitch;
    View doubleTapTimeoutClickable;
    TextView doubleTapTimeoutSubtext;

    private void styleVoteSwitch() {
        ViewStyler.styleSwitch(voteSwitch, null);
    }

    /**
     * The warning text is formatted once, when onCreate binds the switch, with the timeout in
     * seconds; for example 300 ms appears as 0.3.
     */
    private void bindVoteSwitch() {
        final MaterialDialog.Builder confirmationDialog = DialogUtils2.builder(this)
                .content(DialogUtils2.formatString(R.string.double_tap_warning, GesturePrefs.getInstance().getDoubleTapTimeout() / 1000.0f))
                .positiveText(R.string.continue_button)
                .cancelable(false)
                .neutralText(R.string.no_thank_you_button);
        // The first runnable stores voting as on and the second stores it as off; both then reload
        // and refresh the screen.
        voteSwitch.setOnCheckedChangeListener(new CheckedChangeListener(confirmationDialog, new Runnable() {
            @Override
            public void run() {
                GesturePrefs.getInstance().setGestureVote(true);
                applyAndRefresh();
            }
        }, new Runnable() {
            @Override
            public void run() {
                GesturePrefs.getInstance().setGestureVote(false);
                applyAndRefresh();
            }
        }, null, null));
    }

    private void setupExtras() {
    }

    /**
     * Runs on every refresh and replaces the click listener each time. While the timeout is unset,
     * a click first shows a warning whose Continue button opens the slider; once it is set, a
     * click opens the slider directly.
     */
    private void updateDoubleTapTimeoutRow() {
        if (GesturePrefs.getInstance().isGestureVote()) {
            doubleTapTimeoutClickable.setVisibility(View.VISIBLE);
            doubleTapTimeoutSubtext.setText(doubleTapTimeoutText(GesturePrefs.getInstance().getDoubleTapTimeout()));
            if (GesturePrefs.getInstance().isDoubleTapTimeoutUnset()) {
                // Kept as a builder so that each click builds a fresh dialog with build().
                final MaterialDialog.Builder builder = DialogUtils2.builder(this)
                        .content(DialogUtils2.getString(R.string.double_tap_timeout_warning))
                        .positiveText(R.string.continue_button)
                        .cancelable(false)
                        .neutralText(R.string.go_back_button)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Continue goes on to the same slider dialog that the other branch
                                // opens directly.
                                new SeekBarDialog().show(new DoubleTapTimeoutSetting());
                            }
                        });
                doubleTapTimeoutClickable.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        DialogUtils.showDialog(builder.build());
                    }
                });
            } else {
                doubleTapTimeoutClickable.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        new SeekBarDialog().show(new DoubleTapTimeoutSetting());
                    }
                });
            }
        } else {
            doubleTapTimeoutClickable.setVisibility(View.GONE);
        }
    }

    /**
     * The subtexts are re-read from GesturePrefs on every refresh, so they show the stored margins
     * after a save or reset.
     */
    private void bindSwipeMarginRows() {
        leftDrawerSubtext.setText(DialogUtils2.formatString(R.string.swipe_margin_for_drawer_subtext, GesturePrefs.getInstance().getLeftDrawerSwipeMargin()));
        leftDrawerClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                new SeekBarDialog().show(new SwipeMarginSetting(true));
            }
        });
        rightDrawerSubtext.setText(DialogUtils2.formatString(R.string.swipe_margin_for_drawer_subtext, GesturePrefs.getInstance().getRightDrawerSwipeMargin()));
        rightDrawerClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                new SeekBarDialog().show(new SwipeMarginSetting(false));
            }
        });
    }

    /**
     * Order matters: the vote switch state is set before the timeout row, whose visibility depends
     * on the stored vote flag.
     */
    private void refreshGestureSettings() {
        styleVoteSwitch();
        refreshVoteSwitch();
        updateDoubleTapTimeoutRow();
        bindSwipeMarginRows();
    }

    private void findViews() {
        leftDrawerSubtext = findViewById(R.id.swipe_margin_for_left_drawer_subtext);
        leftDrawerClickable = findViewById(R.id.swipe_margin_for_left_drawer_clickable);
        rightDrawerClickable = findViewById(R.id.swipe_margin_for_right_drawer_clickable);
        rightDrawerSubtext = findViewById(R.id.swipe_margin_for_right_drawer_subtext);
        voteSwitch = findViewById(R.id.setting_gesture_vote_switch);
        doubleTapTimeoutClickable = findViewById(R.id.double_tap_timeout_clickable);
        doubleTapTimeoutSubtext = findViewById(R.id.double_tap_timeout_subtext);
    }

    /**
     * Shows the timeout in milliseconds and in seconds; for example 250 gives 250 and 0.25.
     */
    private String doubleTapTimeoutText(int doubleTapTimeout) {
        return DialogUtils2.formatString(R.string.double_tap_timeout_string, doubleTapTimeout, (doubleTapTimeout / 1000.0f));
    }

    private void refreshVoteSwitch() {
        voteSwitch.setChecked(GesturePrefs.getInstance().isGestureVote());
    }

    /**
     * The shared post-save step for every setting on this screen: reload with ad refresh
     * suppressed, then rebuild all rows.
     */
    private void applyAndRefresh() {
        suppressAdRefresh();
        AppReloader.getInstance().reload();
        clearAdSuppressed();
        refreshGestureSettings();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.gesture_settings_activity);
        setupToolbar(R.string.settings_gesture_title, R.id.toolbar, true, true);
        findViews();
        refreshGestureSettings();
        bindVoteSwitch();
        setupExtras();
    }

    /**
     * One callback class serves both drawers; leftSide picks which GesturePrefs margin is read,
     * saved or reset.
     */
    private class SwipeMarginSetting implements SeekBarDialog.SeekBarDialogCallbacks {

        boolean leftSide;

        public SwipeMarginSetting(boolean leftSide) {
            this.leftSide = leftSide;
        }

        @Override
        public Context getContext() {
            return GestureSettings.this;
        }

        @Override
        public String getNegativeText() {
            return DialogUtils2.getString(R.string.reset);
        }

        @Override
        public String getInfoText() {
            return null;
        }

        @Override
        public boolean hasNegative() {
            return true;
        }

        @Override
        public void onNegative() {
            // Reset stores the shared default margin for the chosen side only.
            if (leftSide) {
                GesturePrefs.getInstance().setLeftDrawerSwipeMargin(GesturePrefs.getInstance().getDefaultSwipeMargin());
            } else {
                GesturePrefs.getInstance().setRightDrawerSwipeMargin(GesturePrefs.getInstance().getDefaultSwipeMargin());
            }
            applyAndRefresh();
        }

        @Override
        public boolean handleShow(PopupWindow popup) {
            return false;
        }

        @Override
        public int getSelected() {
            // The slider starts at the side's current stored margin.
            return leftSide ? GesturePrefs.getInstance().getLeftDrawerSwipeMargin() : GesturePrefs.getInstance().getRightDrawerSwipeMargin();
        }

        @Override
        public String getTitle() {
            return DialogUtils2.getString(leftSide ? R.string.setting_swipe_margin_for_left_drawer_clickable : R.string.setting_swipe_margin_for_right_drawer_clickable);
        }

        @Override
        public void onPositive(int selection) {
            if (leftSide) {
                GesturePrefs.getInstance().setLeftDrawerSwipeMargin(selection);
            } else {
                GesturePrefs.getInstance().setRightDrawerSwipeMargin(selection);
            }
            applyAndRefresh();
        }

        @Override
        public int getInfoColor() {
            return 0;
        }

        @Override
        public boolean hasSelection() {
            return true;
        }

        @Override
        public boolean hasPositive() {
            return true;
        }

        @Override
        public String formatValue(int stage) {
            return DialogUtils2.formatString(R.string.swipe_margin_for_drawer_subtext, stage);
        }

        @Override
        public String getPositiveText() {
            return null;
        }

        @Override
        public int getMin() {
            // The slider range runs from 20 up to the value getMax returns.
            return 20;
        }

        @Override
        public int getMax() {
            // The upper bound is one third of the screen width, using integer division, passed
            // through DisplayUtils.pxToDp; for example a width of 1000 gives 333 before
            // conversion.
            return DisplayUtils.pxToDp(DisplayUtils.getScreenWidth() / 3);
        }
    }

    /**
     * Callbacks that let SeekBarDialog edit the double-tap timeout in milliseconds.
     */
    private class DoubleTapTimeoutSetting implements SeekBarDialog.SeekBarDialogCallbacks {

        public DoubleTapTimeoutSetting() {
        }

        @Override
        public Context getContext() {
            return GestureSettings.this;
        }

        @Override
        public String getNegativeText() {
            return DialogUtils2.getString(R.string.reset);
        }

        @Override
        public String getInfoText() {
            return null;
        }

        @Override
        public boolean hasNegative() {
            return true;
        }

        @Override
        public void onNegative() {
            // Reset uses the platform's default double-tap timeout from ViewConfiguration.
            GesturePrefs.getInstance().setDoubleTapTimeout(ViewConfiguration.getDoubleTapTimeout());
            applyAndRefresh();
        }

        @Override
        public boolean handleShow(PopupWindow popup) {
            return false;
        }

        @Override
        public int getSelected() {
            return GesturePrefs.getInstance().getDoubleTapTimeout();
        }

        @Override
        public String getTitle() {
            return DialogUtils2.getString(R.string.double_tap_timeout);
        }

        @Override
        public void onPositive(int selection) {
            // Saving a value also makes the timeout count as set, unless GesturePrefs tracks that
            // state separately, which decides which click branch updateDoubleTapTimeoutRow binds
            // next.
            GesturePrefs.getInstance().setDoubleTapTimeout(selection);
            applyAndRefresh();
        }

        @Override
        public int getInfoColor() {
            return 0;
        }

        @Override
        public boolean hasSelection() {
            return true;
        }

        @Override
        public boolean hasPositive() {
            return true;
        }

        @Override
        public String formatValue(int stage) {
            // The slider label uses the same formatter as the row subtext, so both show
            // milliseconds and seconds.
            return doubleTapTimeoutText(stage);
        }

        @Override
        public String getPositiveText() {
            return null;
        }

        @Override
        public int getMin() {
            // The timeout can be chosen between 50 and 700 milliseconds.
            return 50;
        }

        @Override
        public int getMax() {
            return 700;
        }
    }
}
