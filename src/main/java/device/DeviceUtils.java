package device;

import android.os.Build;

/**
 * What the device's Android version allows.
 */
public class DeviceUtils {

    /**
     * The rich text editor needs Lollipop or later.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
