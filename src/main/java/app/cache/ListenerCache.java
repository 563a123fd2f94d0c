package app.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import o.o.joey.Activities.ReplyActivity;

/**
 * Hands reply listeners to ReplyActivity: the caller stores the listener under a random token
 * and passes only the token in the Intent.
 */
public class ListenerCache {
    private static final ListenerCache instance = new ListenerCache();

    private final Map<String, ReplyActivity.ReplyListener> listeners = new ConcurrentHashMap<>();

    private ListenerCache() {
    }

    public static ListenerCache getInstance() {
        return instance;
    }

    public void put(String token, ReplyActivity.ReplyListener listener) {
        if (token != null && listener != null) {
            listeners.put(token, listener);
        }
    }

    public ReplyActivity.ReplyListener get(String token) {
        return token == null ? null : listeners.get(token);
    }
}
