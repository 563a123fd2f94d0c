// Stand-in for JRAW's AbstractManager: a group of API actions done through one client.
package net.dean.jraw.managers;

import java.util.LinkedHashMap;
import java.util.Map;

import net.dean.jraw.RedditClient;

public abstract class AbstractManager {
    protected final RedditClient client;

    protected AbstractManager(RedditClient client) {
        this.client = client;
    }

    /**
     * A form from key, value pairs; null values are left out.
     */
    protected static Map<String, String> args(String... keyValues) {
        Map<String, String> args = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                args.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return args;
    }
}
