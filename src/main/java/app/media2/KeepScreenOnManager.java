/*
 * Switches a view's keep-screen-on flag on, or switches it off after a delay. All work is posted
 * to the view's message queue. A pending switch-off runnable is stored in the view's tag under
 * R.id.keepScreenOn. keepScreenOn cancels that runnable, and keepScreenOnFor checks it so it does
 * not schedule a second one. A detach listener drops the pending switch-off when the view leaves
 * its window.
 */
package app.media2;

import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import o.o.joey.R;

public class KeepScreenOnManager {

    private static KeepScreenOnManager instance = null;

    /**
     * Backed by a WeakHashMap, so being in this set does not keep a view alive.
     */
    Set<View> views = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private KeepScreenOnManager() {

    }

    public static KeepScreenOnManager getInstance() {
        if (instance == null) {
            instance = new KeepScreenOnManager();
        }
        return instance;
    }

    /**
     * Cancels the runnable stored in the view's tag, if there is one, and then empties the tag.
     * Errors are swallowed.
     */
    public static void clearPendingRunnable(View view, int callbackTagId) {
        if (view == null) {
            return;
        }
        try {
            Object existingTag = view.getTag(callbackTagId);
            if (existingTag instanceof Runnable) {
                view.removeCallbacks((Runnable) existingTag);
            }
            // The tag is cleared even when it holds no runnable, so a later keepScreenOnFor sees
            // nothing pending and can schedule.
            view.setTag(callbackTagId, null);
        } catch (Throwable error) {
        }
    }

    public void keepScreenOn(View view) {
        if (view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The timer is cancelled first so that an earlier keepScreenOnFor cannot
                    // switch the flag off after this call has turned it on.
                    clearPendingRunnable(view, R.id.keepScreenOn);
                    view.setKeepScreenOn(true);

                } catch (Throwable error) {
                    //ignored
                }
            }
        });

    }

    public void keepScreenOnFor(View view, Float minutes, boolean clearPendingCallbacks) {
        if (view == null) {
            return;
        }
        // A null duration counts as zero, which switches the flag off as soon as the posted task
        // runs.
        if (minutes == null) {
            minutes = 0f;
        }
        final Float duration = minutes;
        view.post(new Runnable() {
            @Override
            public void run() {
                // This method only schedules switching off. If the flag is already off, there is
                // nothing to do.
                if (!view.getKeepScreenOn()) { //viewer has already turned off keep screen on
                    return;
                }
                if (clearPendingCallbacks) {
                    clearPendingRunnable(view, R.id.keepScreenOn);
                }
                // A runnable that is still pending wins. The new duration is ignored and the
                // earlier deadline stands.
                if (view.getTag(R.id.keepScreenOn) != null) { //pending, doesnt matter duration
                    return;
                }
                // A one-element array lets the runnable, which is created first, reach the
                // listener that is assigned to it later.
                final View.OnAttachStateChangeListener[] detachListener =
                        new View.OnAttachStateChangeListener[1];
                final Runnable turnOffRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (detachListener[0] != null) {
                                view.removeOnAttachStateChangeListener(detachListener[0]);
                            }
                            // The tag is cleared only if it still holds this runnable, so a newer
                            // pending runnable is not forgotten.
                            if (view.getTag(R.id.keepScreenOn) == this) {
                                view.setTag(R.id.keepScreenOn, null);
                            }
                            view.setKeepScreenOn(false);
                        } catch (Throwable error) {
                            //ignored
                        }
                    }
                };
                view.setTag(R.id.keepScreenOn, turnOffRunnable);

                // A zero duration runs the switch-off inline, and that run also clears the tag set
                // just above.
                if (duration == 0f) {
                    turnOffRunnable.run();
                } else {
                    // Minutes are converted to milliseconds. For example, 1.5 gives 90,000 ms.
                    view.postDelayed(turnOffRunnable, (long) (duration * 60000f));
                    detachListener[0] = new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            // On detach the timer is cancelled and the tag emptied, so the flag
                            // keeps the value it had when the view detached.
                            view.removeOnAttachStateChangeListener(this);
                            view.removeCallbacks(turnOffRunnable);
                            if (view.getTag(R.id.keepScreenOn) == turnOffRunnable) {
                                view.setTag(R.id.keepScreenOn, null);
                            }
                        }
                    };
                    view.addOnAttachStateChangeListener(detachListener[0]);
                }

            }
        });

    }


}
