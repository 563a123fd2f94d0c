/*
 * Holds runnables back while paused and hands them to execute otherwise; execute posts each one
 * through DialogUtils.postDelayed with a 1 ms delay. resume flushes the backlog in posting order
 * while holding the lock, so a concurrent post cannot jump ahead.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PendingTaskQueue {
    private final List<Runnable> pending = Collections.synchronizedList(
            new ArrayList<Runnable>());
    boolean isPaused;

    public final void pause() {
        synchronized (this) {
            isPaused = true;
        }
    }

    public final void post(final Runnable runnable) {
        synchronized (this) {
            if (isPaused) {
                pending.add(runnable);
            } else {
                execute(runnable);
            }
        }
    }

    /**
     * Subclasses can override this to change how each runnable is dispatched.
     */
    protected void execute(final Runnable runnable) {
        DialogUtils.postDelayed(runnable, 1L);
    }

    public final void resume() {
        synchronized (this) {
            isPaused = false;
            while (pending.size() > 0) {
                final Runnable r = pending.get(0);
                pending.remove(0);
                execute(r);
            }
        }
    }
}
