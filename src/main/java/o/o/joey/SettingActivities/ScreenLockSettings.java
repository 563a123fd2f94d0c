/*
 * Settings screen that turns a PIN screen lock on or off and toggles a shuffled keypad, storing
 * both through ScreenLockManager. Turning the lock on runs two steps: a new-PIN dialog records
 * firstPin, then a confirm dialog compares a second entry with it and saves the PIN. Turning it
 * off opens a verify dialog that checks the entry against the stored PIN. The switch listener
 * never applies a user toggle directly. Only a toggle made in code after pinVerified is set to
 * true changes the stored setting.
 */
package o.o.joey.SettingActivities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockView;
import com.google.android.material.materialswitch.MaterialSwitch;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

import app.ui3.ClickListener;

import app.lock.ScreenLockManager;

import org.apache.commons.lang3.StringUtils;

import app.theme.ThemeTinter;

import app.util5.UiHelper;

import com.andrognito.pinlockview.PinLockListener;

public class ScreenLockSettings extends SlidingBaseActivity {

    MaterialSwitch screenLockSwitch;

    MaterialSwitch randomPinSwitch;

    /**
     * Row holding the random-PIN switch; refreshSwitches shows it only while the lock is enabled.
     */
    View randomPinContainer;

    /**
     * One-shot flag set to true just before a dialog flips screenLockSwitch in code, so the
     * checked-change listener applies that change instead of opening another dialog; the listener
     * resets it to false.
     */
    private boolean pinVerified = false;

    /**
     * PIN completed in the new-PIN dialog, or null while that entry is incomplete; the confirm
     * dialog compares against it.
     */
    String firstPin = null;

    /**
     * PIN completed in the confirm dialog, or null while incomplete; saved only when it equals
     * firstPin.
     */
    String confirmedPin = null;

    /**
     * Dialog to verify pin
     */
    Dialog verifyPinDialog;

    /**
     * Dialog to create a new pin
     */
    Dialog newPinDialog;

    /**
     * Dialog to confirm pin
     */
    Dialog confirmPinDialog;

    /**
     * Asks for the current PIN before the lock can be turned off. A match sets pinVerified and
     * unchecks the switch, so the listener disables the lock and clears the PIN. A mismatch only
     * shows a toast and keeps the dialog open.
     */
    private void showVerifyPinDialog() {
        // Closes any pin dialog still showing, so only one is on screen at a time.
        dismissPinDialogs();
        verifyPinDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Any exception while setting the window animation is swallowed, so the dialog still opens
        // without it.
        try {
            verifyPinDialog.getWindow().getAttributes().windowAnimations = R.style.LockDialogFadeAnimation;
        } catch (final Exception e) {

        }
        verifyPinDialog.setContentView(R.layout.first_time_pin);
        final TextView label = (TextView) verifyPinDialog.findViewById(R.id.first_time_pin_label);
        label.setText(R.string.enter_pin_to_confirm);
        final PinLockView pinLockView = (PinLockView) verifyPinDialog.findViewById(R.id.pin_lock_view);
        pinLockView.setTextColor(getToolbarTheme().getMainTextColor());
        final IndicatorDots indicatorDots = (IndicatorDots) verifyPinDialog.findViewById(R.id.indicator_dots);
        verifyPinDialog.findViewById(R.id.pin_action_container).setVisibility(View.GONE);
        final PinLockListener listener = new PinLockListener() {
            @Override
            public void onPinChanged(final int pinCount, final String pin) {

            }

            @Override
            public void onComplete(final String pin) {
                if (ScreenLockManager.getInstance().matchesPin(pin)) {
                    pinVerified = true;
                    screenLockSwitch.setChecked(false);
                    UiHelper.dismissDialog(verifyPinDialog);
                } else {
                    UiHelper.showShortToastRes(R.string.wrong_pin, 6);
                }
            }

            @Override
            public void onEmpty() {

            }
        };

        // Shuffles the keypad only when the random-PIN option is stored as enabled.
        if (ScreenLockManager.getInstance().isRandomEnabled()) {
            pinLockView.enableLayoutShuffling();
        }
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLockListener(listener);

        UiHelper.showFullscreenDialog(verifyPinDialog);
    }

    /**
     * Passes a null color to ThemeTinter for both switches; onCreate runs this once, before the
     * listeners are attached.
     */
    private void clearSwitchListeners() {
        ThemeTinter.tintSwitchWithColor(screenLockSwitch, null);
        ThemeTinter.tintSwitchWithColor(randomPinSwitch, null);
    }

    private void setupListeners() {
        // A user toggle lands here with pinVerified false, so it opens the matching dialog, and
        // refreshSwitches then resets the switch to the stored state; CompoundButton does not
        // re-notify a setChecked made from inside its own listener. A dialog's setChecked comes
        // with pinVerified true and writes the new state instead.
        screenLockSwitch.setOnCheckedChangeListener(new MaterialSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (pinVerified) {
                    pinVerified = false;
                    ScreenLockManager.getInstance().setScreenLockEnabled(isChecked);
                    // Turning the lock off also drops the stored PIN, so turning it on again goes
                    // through a new PIN.
                    if (!isChecked) {
                        ScreenLockManager.getInstance().clearPin();
                    }
                } else {
                    if (isChecked) {
                        showNewPinDialog();
                    } else {
                        showVerifyPinDialog();
                    }
                }
                // Runs on both branches, so the switches and the random row match
                // ScreenLockManager after every event.
                refreshSwitches();
            }
        });

        randomPinSwitch.setOnCheckedChangeListener(new MaterialSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                ScreenLockManager.getInstance().setRandomEnabled(isChecked);
            }
        });
    }

    private void initListeners() {
        // The switches get their stored state before any listener exists, so this first setChecked
        // opens no dialog.
        refreshSwitches();
        setupListeners();
    }

    private void dismissPinDialogs() {
        UiHelper.dismissDialog(verifyPinDialog);
        UiHelper.dismissDialog(confirmPinDialog);
        UiHelper.dismissDialog(newPinDialog);
    }

    private void findViews() {
        screenLockSwitch = (MaterialSwitch) findViewById(R.id.setting_screen_lock_switch);
        randomPinSwitch = (MaterialSwitch) findViewById(R.id.setting_screen_lock_random_switch);
        randomPinContainer = findViewById(R.id.screen_lock_random_container);
    }

    private void refreshSwitches() {
        screenLockSwitch.setChecked(ScreenLockManager.getInstance().isScreenLockEnabled());
        randomPinSwitch.setChecked(ScreenLockManager.getInstance().isRandomEnabled());
        randomPinContainer.setVisibility(ScreenLockManager.getInstance().isScreenLockEnabled() ? View.VISIBLE : View.GONE);
    }

    private void showConfirmPinDialog() {
        dismissPinDialogs();
        confirmPinDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        try {
            confirmPinDialog.getWindow().getAttributes().windowAnimations = R.style.LockDialogHorizAnimation;
        } catch (final Exception e) {

        }
        confirmPinDialog.setContentView(R.layout.first_time_pin);
        final TextView label = (TextView) confirmPinDialog.findViewById(R.id.first_time_pin_label);
        label.setText(R.string.enter_pin_again);
        final PinLockView pinLockView = (PinLockView) confirmPinDialog.findViewById(R.id.pin_lock_view);
        pinLockView.setTextColor(getToolbarTheme().getMainTextColor());
        final IndicatorDots indicatorDots = (IndicatorDots) confirmPinDialog.findViewById(R.id.indicator_dots);

        final View negativeButton = (Button) confirmPinDialog.findViewById(R.id.negative_button);
        final Button positiveButton = (Button) confirmPinDialog.findViewById(R.id.positive_button);
        positiveButton.setText(R.string.ok);
        // OK stays disabled and dimmed to 0.4 alpha until a full PIN is entered.
        positiveButton.setEnabled(false);
        positiveButton.setAlpha(0.4f);

        confirmedPin = null;
        final PinLockListener listener = new PinLockListener() {
            @Override
            public void onPinChanged(final int pinCount, final String pin) {
                // Any edit after completion makes the entry partial again, so it is discarded and
                // OK is disabled.
                confirmedPin = null;
                positiveButton.setEnabled(false);
                positiveButton.setAlpha(0.4f);
            }

            @Override
            public void onComplete(final String pin) {
                confirmedPin = pin;
                positiveButton.setEnabled(true);
                positiveButton.setAlpha(1.0f);
            }

            @Override
            public void onEmpty() {
                confirmedPin = null;
                positiveButton.setEnabled(false);
                positiveButton.setAlpha(0.4f);
            }
        };

        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLockListener(listener);


        negativeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(final View v) {
                // Cancelling leaves the lock off, because the listener already reverted the switch
                // when this flow began.
                UiHelper.dismissDialog(confirmPinDialog);
            }
        });


        positiveButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(final View v) {
                // StringUtils.equals is null-safe and treats two nulls as equal, hence the null
                // check below. For example, firstPin 1234 with confirmedPin 1234 saves the PIN,
                // while 1234 with 1243 shows pin_dont_match and keeps the dialog open.
                if (StringUtils.equals(firstPin, confirmedPin)) {
                    if (confirmedPin == null) {
                        return;
                    }
                    UiHelper.dismissDialog(confirmPinDialog);
                    // pinVerified must be set before setChecked so the listener enables the lock
                    // instead of reopening the new-PIN dialog; the PIN itself is saved just after.
                    pinVerified = true;
                    screenLockSwitch.setChecked(true);
                    ScreenLockManager.getInstance().savePin(confirmedPin);
                } else {
                    UiHelper.showShortToastRes(R.string.pin_dont_match, 2);
                }
            }
        });

        UiHelper.showFullscreenDialog(confirmPinDialog);
    }

    /**
     * First step of enabling the lock: collects a PIN into firstPin and hands over to the confirm
     * dialog; the label keeps the layout's default text.
     */
    private void showNewPinDialog() {
        dismissPinDialogs();
        newPinDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        try {
            newPinDialog.getWindow().getAttributes().windowAnimations = R.style.LockDialogHorizAnimation;
        } catch (final Exception e) {

        }
        newPinDialog.setContentView(R.layout.first_time_pin);
        final PinLockView pinLockView = (PinLockView) newPinDialog.findViewById(R.id.pin_lock_view);
        pinLockView.setTextColor(getToolbarTheme().getMainTextColor());
        final IndicatorDots indicatorDots = (IndicatorDots) newPinDialog.findViewById(R.id.indicator_dots);
        final View negativeButton = (Button) newPinDialog.findViewById(R.id.negative_button);
        final Button positiveButton = (Button) newPinDialog.findViewById(R.id.positive_button);
        positiveButton.setEnabled(false);
        positiveButton.setAlpha(0.4f);

        // Drops any PIN from a previous attempt, so OK starts disabled.
        firstPin = null;
        final PinLockListener listener = new PinLockListener() {
            @Override
            public void onPinChanged(final int pinCount, final String pin) {
                firstPin = null;
                positiveButton.setEnabled(false);
                positiveButton.setAlpha(0.4f);
            }

            @Override
            public void onComplete(final String pin) {
                firstPin = pin;
                positiveButton.setEnabled(true);
                positiveButton.setAlpha(1.0f);
            }

            @Override
            public void onEmpty() {
                firstPin = null;
                positiveButton.setEnabled(false);
                positiveButton.setAlpha(0.4f);
            }
        };

        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLockListener(listener);


        negativeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(final View v) {
                UiHelper.dismissDialog(newPinDialog);
            }
        });


        positiveButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(final View v) {
                // firstPin stays in its field after this dialog closes; showConfirmPinDialog reads
                // it when OK is pressed there.
                UiHelper.dismissDialog(newPinDialog);
                showConfirmPinDialog();
            }
        });

        UiHelper.showFullscreenDialog(newPinDialog);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.screen_lock_activity);
        setupToolbar(R.string.screen_lock_settings_title, R.id.toolbar, true, true);

        // Views are looked up first because every later step reads the switch fields.
        findViews();
        clearSwitchListeners();
        initListeners();
    }
}
