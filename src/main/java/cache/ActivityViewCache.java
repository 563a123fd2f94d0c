/*
 * Keeps one visual layer per activity, holding both sides weakly: the WeakHashMap key does not
 * keep the activity alive, and the WeakReference value does not keep the layer alive. setView also
 * gives the layer's root frame a runnable that re-shows the peek view last recorded by
 * PeekActionHandler, if that view still exists.
 */
package cache;

import android.app.Activity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import app.peek.PeekActionHandler;
import app.visual.VisualLayer;
import o.o.joey.CustomViews.TouchyFrameLayout;

public class ActivityViewCache {
    private static WeakHashMap<Activity, WeakReference<VisualLayer>> activityViews = new WeakHashMap<>();

    public static VisualLayer getView(Activity activity) {
        // All three checks must pass: there is an entry, its reference is not null, and the layer
        // has not been collected; otherwise the result is null.
        if (activityViews.containsKey(activity) &&
                activityViews.get(activity) != null && activityViews.get(activity).get() != null) {
            return activityViews.get(activity).get();
        }

        return null;
    }

    public static void setView(final Activity activity, final VisualLayer view) {

        if (activity == null || view == null) {
            return;
        }

        activityViews.put(activity, new WeakReference<VisualLayer>(view));

        // The cast assumes the layer's root view is a TouchyFrameLayout, and throws
        // ClassCastException if it is not.
        TouchyFrameLayout tfl = (TouchyFrameLayout) view.getRootView();
        tfl.setRunnable(new Runnable() {

            @Override
            public void run() {
                // Any exception from showing the peek view is swallowed, so the runnable never
                // throws back to the frame that runs it.
                try {
                    Reference peekRef = PeekActionHandler.lastPeekView;
                    if (peekRef != null && peekRef.get() != null) {
                        view.showPeekView(PeekActionHandler.lastPeekView.get(), 0);
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

}
