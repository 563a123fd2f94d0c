/*
 * Keeps one shared map from each activity to a saved Bundle; the weak keys let an entry go once
 * its activity is garbage-collected.
 */
package app.util5;

import android.app.Activity;
import android.os.Bundle;

import java.util.WeakHashMap;

public class ActivityStateStore {
    private static final ActivityStateStore instance = new ActivityStateStore();
    WeakHashMap<Activity, Bundle> states = new WeakHashMap<Activity, Bundle>();

    public static ActivityStateStore getInstance() {
        return instance;
    }

    public void saveState(Activity act, Bundle state) {
        // Saving again for the same activity replaces its earlier bundle.
        states.put(act, state);
    }
}
