/*
 * Sends key-value pairs to Firebase Crashlytics, both as a log line and as a custom key, on a
 * serial background executor. Keys that remote configuration lists as excluded are dropped, and
 * any failure while logging is swallowed, so crash reporting itself never throws to the caller.
 */
package app.core;

import android.content.pm.PackageInfo;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.accounts.AccountManager2;
import app.system.PackageUtils;
import org.apache.commons.lang3.StringUtils;

public class CrashLogger {
    /**
     * Set after the first logAppInfo call whether or not sending succeeded, so app info is
     * attempted at most once per process.
     */
    private static boolean sentDeviceInfo;

    static boolean isAllowed(String dataKey) {
        return isNotExcluded(dataKey);
    }

    public static void logUserId() {
        try {
            logKeyValue("LKIPIEFW", AccountManager2.getInstance().getUsername());
        } catch (Throwable x) {
        }
    }

    public static void logKeyValue(final String key, final Object value) {
        // Null keys or values are dropped before anything is queued.
        if (key == null || value == null) {
            return;
        }

        ThreadUtil.serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The exclusion check runs on the executor at send time, so it uses whatever
                    // remote config holds then.
                    if (!CrashLogger.isAllowed(key)) {
                        return;
                    }
                    if (value != "KUCH BHI") {
                        FirebaseCrashlytics.getInstance().log(key + " " + String.valueOf(value));
                    }
                    FirebaseCrashlytics.getInstance().setCustomKey(key, String.valueOf(value));
                } catch (Throwable x) {
                }
            }
        });
    }

    public static void logAppInfo() {
        if (sentDeviceInfo) {
            return;
        }

        try {
            PackageInfo packageInfo = PackageUtils.getPackageInfo();
            if (packageInfo != null) {
                // Package name, version name and version code are sent as one comma-separated
                // value.
                CrashLogger.logKeyValue("LKW ", packageInfo.packageName + ", " + packageInfo.versionName + ", " + packageInfo.versionCode);
            }
        } catch (Throwable x) {
        }
        sentDeviceInfo = true;
    }

    private static boolean isNotExcluded(String key) {
        // A key equal to any entry of the excluded-keys array is rejected; all other keys pass.
        return !StringUtils.equalsAny(key, RemoteConfigManager.getInstance().getExcludedLogKeys());
    }
}
