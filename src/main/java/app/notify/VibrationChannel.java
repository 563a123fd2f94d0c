package app.notify;

import android.app.NotificationChannel;

/**
 * Toggles vibration on a notification channel
 */
public final class VibrationChannel {

    /**
     * Android ignores this once the channel has been created with the NotificationManager.
     */
    public static void setVibrationEnabled(NotificationChannel notificationChannel, boolean vibrate) {
        notificationChannel.enableVibration(vibrate);
    }
}
