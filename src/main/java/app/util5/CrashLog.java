/*
 * Sends key/value pairs to Firebase Crashlytics on a background executor, both as a log line and
 * as a custom key, and skips keys listed in a remote config array. logUser and logAppInfo build
 * particular pairs and pass them to logKeyValue. A static flag makes logAppInfo do nothing after
 * its first call.
 */
package app.util5;

import android.content.pm.PackageInfo;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.system.PackageUtils;
import app.prefs.DataUsagePrefs;
import org.apache.commons.lang3.StringUtils;

public class CrashLog {
    private static boolean sentDeviceInfo = false;

    public static void logUser() {
        try {
            // Any failure reading the preference is swallowed, so this call does not throw.
            logKeyValue("LKIPIEFW", DataUsagePrefs.getInstance().isWebArticleAutofetchAllowed() );
        } catch (Throwable e){}
    }

    public static void logKeyValue(final String key,
                                    final Object value) {
        // Null keys or values are dropped before any task is queued.
        if (key == null) {
            return;
        }
        if (value == null) {
            return;
        }
        ThreadHelper.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The remote config exclusion list is read when the task runs on the
                    // background thread, not when it is queued.
                    if(!isLoggable(key)) {
                        return;
                    }
                    // the sentinel value is only stored as a custom key, never logged
                    if(value != "KUCH BHI") {
                        FirebaseCrashlytics.getInstance().log(key + " " + value);
                    }
                    FirebaseCrashlytics.getInstance().setCustomKey(key, UiHelper.objectToString(value));
                } catch (Throwable ignore) {}
            }
        });
    }

    public static void logAppInfo() {
        if(sentDeviceInfo) {
            return;
        }
        try {
            PackageInfo packageInfo = PackageUtils.getPackageInfo();
            if (packageInfo != null) {
                logKeyValue("LKW ", packageInfo.packageName + ", " + packageInfo.versionName + ", " + packageInfo.versionCode);
            }
        } catch (Throwable ignore2){}
        // Set even when the lookup throws or returns null, so a failed lookup is not retried.
        sentDeviceInfo = true;
    }

    private static boolean isLoggable(String key) {
        return !StringUtils.equalsAny(key, RemoteConfig.getInstance().getNlvcdlArray());
    }
}
