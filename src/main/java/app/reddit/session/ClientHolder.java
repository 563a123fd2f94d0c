package app.reddit.session;

/**
 * Base class for objects that contain RedditClients
 */
public abstract class ClientHolder {
    /**
     * Set once in the constructor; subclasses reach the client only through this field.
     */
    protected final net.dean.jraw.RedditClient client;

    protected ClientHolder(net.dean.jraw.RedditClient client) {
        this.client = client;
    }
}
