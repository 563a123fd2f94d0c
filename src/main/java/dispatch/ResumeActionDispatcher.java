package dispatch;

import app.core.PendingTaskQueue;

/**
 * The app-wide queue of actions held while paused; a resume replays them in posting order.
 */
public class ResumeActionDispatcher extends PendingTaskQueue {
    private static ResumeActionDispatcher instance;

    public static synchronized ResumeActionDispatcher getInstance() {
        if (instance == null) {
            instance = new ResumeActionDispatcher();
        }
        return instance;
    }
}
