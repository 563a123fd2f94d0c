/*
 * Keeps one lazily created, process-wide set of activities, with access synchronized on that
 * instance.
 */
package registry;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The activities that are alive, held weakly. A destroyed activity is removed.
 */
public class ActivityRegistry {
    private static ActivityRegistry instance;

    /**
     * Backed by a WeakHashMap, so an activity that nothing else references drops out even without
     * a call to remove.
     */
    private final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public static synchronized ActivityRegistry getInstance() {
        if (instance == null) {
            instance = new ActivityRegistry();
        }
        return instance;
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }
}
