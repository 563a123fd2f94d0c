package qb;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for the current run of the app, keyed by name. reset drops them all.
 */
public class SessionCache {
    private static SessionCache instance;

    private final Map<String, Object> values = new HashMap<>();

    public static synchronized SessionCache getInstance() {
        if (instance == null) {
            instance = new SessionCache();
        }
        return instance;
    }

    public synchronized void reset() {
        values.clear();
    }
}
