package tracking;

/**
 * Counts the screens that report themselves resumed and not yet paused.
 */
public class ForegroundTracker {
    private static ForegroundTracker instance;

    private int resumedCount;
    private long lastUserRefresh;

    public static synchronized ForegroundTracker getInstance() {
        if (instance == null) {
            instance = new ForegroundTracker();
        }
        return instance;
    }

    public synchronized void onResumed() {
        resumedCount++;
    }

    public synchronized void onPaused() {
        resumedCount = Math.max(0, resumedCount - 1);
    }

    /**
     * Records the time of the last refresh the user asked for.
     */
    public synchronized void onUserRefresh() {
        lastUserRefresh = System.currentTimeMillis();
    }
}
