/*
 * Keeps one process-wide map from each activity to its last saved state bundle, with weak keys so
 * an entry can drop out once its activity is garbage-collected.
 */
package app.core;

import android.app.Activity;
import android.os.Bundle;

import java.util.WeakHashMap;

public class ActivityBundleCache {
    private static final ActivityBundleCache INSTANCE = new ActivityBundleCache();
    WeakHashMap<Activity, Bundle> bundles = new WeakHashMap();

    public static ActivityBundleCache getInstance() {
        return INSTANCE;
    }

    public void saveBundle(final Activity activity, final Bundle outState) {
        // A later call for the same activity replaces the bundle stored before.
        bundles.put(activity, outState);
    }
}
