package app.notify;

import android.app.NotificationChannel;

/**
 * Class that controls light color for notifications
 */
public final class LightColorChannel {

    /**
     * The color is an ARGB int and shows only when lights are enabled on the channel.
     */
    public static void setLightColor(NotificationChannel notificationChannel, int color) {
        notificationChannel.setLightColor(color);
    }

}
