/*
 * Forwards one flag to NotificationChannel.enableLights, turning a channel's notification light on
 * or off.
 */
package app.notify;

import android.app.NotificationChannel;

public final class LightsChannel {

    public static void setLightsEnabled(NotificationChannel notificationChannel, boolean lightsEnabled) {
        notificationChannel.enableLights(lightsEnabled);
    }
}
