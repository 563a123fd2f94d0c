/*
 * Sets a PIN through the screen-lock settings by tapping keypad buttons. The app is then put in
 * the background, and a feed is opened to check for the lock dialog, the secure window flag and
 * the wrong-PIN toast. type presses one keypad button per digit, and key searches the keypad's
 * view tree for the button with a given label.
 */
package o.o.joey.SettingActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.lock.ScreenLockDialog;
import o.o.joey.Activities.SubredditActivity;
import o.o.joey.AppTestSupport;
import o.o.joey.R;

/**
 * A PIN set and confirmed in the settings locks the app once it has been in the background: the
 * next screen is secure and shows the PIN dialog, which a wrong PIN does not open. (The right PIN
 * is kept through the Android key store, which this host lacks.)
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockSettingsTest {

    /**
     * Presses the digits in order: "2580" clicks 2, 5, 8 and then 0. A digit with no matching
     * button makes key return null, so the click fails.
     */
    static void type(Dialog dialog, String pin) {
        ViewGroup keypad = dialog.findViewById(R.id.pin_lock_view);
        for (char digit : pin.toCharArray()) {
            key(keypad, String.valueOf(digit)).performClick();
        }
    }

    /**
     * Searches depth first in child order and returns the first Button whose text equals the
     * label. It returns null when no button in this subtree matches.
     */
    static View key(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // contentEquals compares the label with the button's CharSequence text without turning
            // that text into a String.
            if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
                return v;
            }
            if (v instanceof ViewGroup && key((ViewGroup) v, label) != null) {
                return key((ViewGroup) v, label);
            }
        }
        return null;
    }

    @Test
    public void aConfirmedPinLocksTheAppAfterBackground() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        ActivityController<ScreenLockSettings> settings = Robolectric.buildActivity(ScreenLockSettings.class,
                new Intent(RuntimeEnvironment.getApplication(), ScreenLockSettings.class)).setup();
        settings.get().findViewById(R.id.setting_screen_lock_switch).performClick();
        Dialog newPin = ShadowDialog.getLatestDialog();
        type(newPin, "2580");
        newPin.findViewById(R.id.positive_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog gets the same digits as the first one, so the two entries agree.
        type(confirm, "2580");
        confirm.findViewById(R.id.positive_button).performClick();
        ShadowLooper.idleMainLooper();
        // The switch is expected to be on only after both dialogs have been accepted.
        assertTrue(((android.widget.CompoundButton) settings.get().findViewById(R.id.setting_screen_lock_switch)).isChecked());

        // Pausing and then stopping the only activity puts the app in the background.
        settings.pause().stop();
        // Advances the main looper by six seconds of fake time, so work delayed after
        // backgrounding has run before the next screen opens.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

        SubredditActivity next = Robolectric.buildActivity(SubredditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class)).setup().get();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock instanceof ScreenLockDialog);
        assertTrue(lock.isShowing());
        // The window must carry FLAG_SECURE while locked, checked here as a bit in the layout
        // flags.
        assertTrue((next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // A wrong PIN must leave the lock dialog showing and bring up the wrong-PIN toast.
        type(lock, "1111");
        assertTrue(lock.isShowing());
        assertEquals(next.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
    }
}
