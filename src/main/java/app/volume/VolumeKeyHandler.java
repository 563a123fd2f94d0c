/*
 * Turns volume key presses into navigation events on EventBus's default bus when the volume-key
 * setting is on. Volume up posts an ActivityToggleHolder with true and volume down posts one with
 * false.
 */
package app.volume;

import android.app.Activity;
import android.view.KeyEvent;

import app.holder.ActivityToggleHolder;

import app.prefs.ViewPrefs;

import org.greenrobot.eventbus.EventBus;

public class VolumeKeyHandler {
    private static VolumeKeyHandler instance;


    private VolumeKeyHandler() {
    }

    public static VolumeKeyHandler getInstance() {
        if (instance == null) {
            instance = new VolumeKeyHandler();
        }
        return instance;
    }

    /**
     * Returns true when the event is consumed. Both the press and the release of either volume key
     * are consumed, but only ACTION_DOWN posts, so one press posts once and the caller can swallow
     * the release too. Holding a key repeats ACTION_DOWN, so each repeat posts again. Other keys,
     * null arguments and the setting being off return false.
     */
    public boolean handleKeyEvent(Activity activity, KeyEvent event) {
        if (ViewPrefs.getInstance().isVolKeyNav() == false) {
            return false;
        }

        if (event == null || activity == null) {
            return false;
        }

        final int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }

            ActivityToggleHolder stateEvent = new ActivityToggleHolder(activity, true);
            EventBus.getDefault().post(stateEvent);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }

            ActivityToggleHolder stateEvent = new ActivityToggleHolder(activity, false);
            EventBus.getDefault().post(stateEvent);
            return true;
        }

        return false;
    }
}
