/*
 * Holds submitted runnables after hold is called and dispatches them in submission order on
 * release. Otherwise each runnable is dispatched at once, by default posted through UiHelper with
 * a 1 ms delay.
 */
package app.util5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PendingTaskQueue {
    boolean holding;
    private final List<Runnable> pending = Collections.synchronizedList(new ArrayList<>());

    public final synchronized void hold() {
        holding = true;
    }

    public final synchronized void submit(Runnable runnable) {
        if (holding) {
            pending.add(runnable);
        } else {
            dispatch(runnable);
        }
    }

    protected void dispatch(Runnable runnable) {
        UiHelper.postDelayed(runnable, 1L);
    }

    public final synchronized void release() {
        holding = false;
        // Draining from the front keeps the queued runnables in the order they were submitted.
        while ( pending.size() > 0 ) {
            Runnable runnable = pending.get(0);
            pending.remove(0);
            dispatch(runnable);
        }
    }
}
