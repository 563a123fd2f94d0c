package media;

/**
 * Counts the resumed preview screens that take the activity's touch events, so the activity
 * forwards touches only while at least one is showing.
 */
public class MediaSession {
    private static int activeCount;

    public static synchronized void resume() {
        activeCount++;
    }

    public static synchronized void pause() {
        if (activeCount > 0) {
            activeCount--;
        }
    }

    public static synchronized boolean isActive() {
        return activeCount > 0;
    }
}
