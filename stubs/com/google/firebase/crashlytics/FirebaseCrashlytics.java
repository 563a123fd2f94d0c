// Stand-in for Firebase Crashlytics.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Reports go to the device log only, and only while collection is enabled; nothing is sent
 * anywhere.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private volatile boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * Always false: the stand-in records no crash that a later run could find.
     */
    public boolean didCrashOnPreviousExecution() {
        return false;
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled) {
            Log.w(TAG, "non-fatal", throwable);
        }
    }

    public void log(String message) {
        if (collectionEnabled) {
            Log.i(TAG, message);
        }
    }

    public void setCustomKey(String key, String value) {
        if (collectionEnabled) {
            Log.i(TAG, key + " = " + value);
        }
    }
}
