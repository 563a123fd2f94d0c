/*
 * Checks and requests the Android 13 notification permission and routes a runtime permission's
 * state to one of four PermissionCallback methods. Below Android 13 notifications need no runtime
 * grant, so the check reports granted and the request does nothing.
 */
package app.util5;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import app.prefs.EphemeralPrefs;

public class NotificationPermissions {

    public static void requestNotificationPermission(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (activity == null) {
                return;
            }
            try {
                // Request code 100 is what the activity's onRequestPermissionsResult receives; any
                // error from the request is swallowed.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
            } catch (Throwable cache) {
                //ignore
            }
        }
    }

    public static void checkNotificationPermission(final Activity activity, final PermissionCallback uiListenerAdapter) {
        if (hasNotificationPermission(activity)) {
            uiListenerAdapter.onGranted();
        } else {
            checkPermission(activity, Manifest.permission.POST_NOTIFICATIONS, uiListenerAdapter);
        }
    }


    public static void checkPermission(final Activity activity, final String permission, final PermissionCallback uiListenerAdapter) {
        if (activity == null || permission == null || uiListenerAdapter == null) {
            return;
        }
        // Denied with a rationale due gives onShowRationale. Denied without a rationale and with
        // the EphemeralPrefs flag stored under the permission name gives onPreviouslyDenied;
        // otherwise onDenied. Null arguments skip every callback.
        if (isPermissionDenied(activity, permission)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                uiListenerAdapter.onShowRationale();
            } else {
                if (EphemeralPrefs.getInstance().getFlag(permission)) {
                    uiListenerAdapter.onPreviouslyDenied();
                } else {
                    uiListenerAdapter.onDenied();
                }
            }
        } else {
            //permissions granted
            uiListenerAdapter.onGranted();
        }
    }

    public static boolean hasNotificationPermission(final Context activity) {
        // True below Android 13 whatever the context is; on newer versions a null context gives
        // false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || (activity != null && androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
    }


    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isPermissionDenied(final Context activity, final String permission) {
        // A null context, or a device below Android 6, reports not denied, so checkPermission then
        // calls onGranted.
        if (activity == null) {
            return false;
        }
        return isRuntimePermissionSupported()
                && androidx.core.content.ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED;
    }

    public interface PermissionCallback {

        void onGranted();

        void onDenied();

        void onPreviouslyDenied();

        void onShowRationale();
    }
}
