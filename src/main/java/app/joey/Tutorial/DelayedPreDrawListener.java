/*
 * One-shot pre-draw listener. On the view's next pre-draw it schedules a DelayedPostRunnable after
 * delayMillis, which then posts the action to the same view. It also unregisters itself, so later
 * frames do not schedule it again.
 */
package app.joey.Tutorial;

import android.view.View;
import android.view.ViewTreeObserver;

class DelayedPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final View view;
    final Runnable action;
    final long delayMillis;

    DelayedPreDrawListener(View view, Runnable action, long delayMillis) {
        this.view = view;
        this.action = action;
        this.delayMillis = delayMillis;
    }

    @Override
    public boolean onPreDraw() {
        try {
            view.postDelayed(new DelayedPostRunnable(DelayedPreDrawListener.this), delayMillis);
            ViewTreeObserver obs = view.getViewTreeObserver();
            if (obs != null && obs.isAlive()) {
                obs.removeOnPreDrawListener(this);
            }
        } catch (Throwable e) {}
        // Returning true lets the current frame draw; any failure above is ignored.
        return true;
    }
}
