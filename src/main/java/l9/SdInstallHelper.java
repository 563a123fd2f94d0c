package l9;

import android.app.Activity;

import app.util5.UiHelper;
import o.o.joey.NotificationStuff.BootBroadCastReceiver;

/**
 * An app installed on the SD card can miss the boot broadcast, which comes before the card is
 * mounted, so its background workers are scheduled again once an activity runs.
 */
public class SdInstallHelper {
    private static boolean scheduled;

    /**
     * True when the app is on internal storage, or its workers were already scheduled in this
     * process.
     */
    public static boolean isInstalled(Activity activity) {
        return scheduled || !UiHelper.isInstalledOnExternalStorage();
    }

    public static void install(Activity activity) {
        BootBroadCastReceiver.scheduleWorkers();
        scheduled = true;
    }

    /**
     * Nothing is left to do once the workers are in place.
     */
    public static void onInstalled() {
    }
}
