// Stand-in for JRAW's LiveThreadManager: reads live threads.
package net.dean.jraw.managers;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.LiveThread;

public class LiveThreadManager extends AbstractManager {
    public LiveThreadManager(RedditClient client) {
        super(client);
    }

    public LiveThread get(String id) {
        return new LiveThread(client.getJson("/live/" + id + "/about", null).get("data"));
    }
}
