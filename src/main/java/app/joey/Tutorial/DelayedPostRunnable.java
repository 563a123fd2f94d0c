/*
 * Re-posts the listener's action onto its view's message queue once the listener's delay has run.
 */
package app.joey.Tutorial;

class DelayedPostRunnable implements Runnable {
    final DelayedPreDrawListener listener;

    DelayedPostRunnable(DelayedPreDrawListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.view.post(listener.action);
    }
}
