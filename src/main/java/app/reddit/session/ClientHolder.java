package app.reddit.session;

/**
 * Base class for objects that contain RedditClients
 */
public abstract class ClientHolder {
    /**
     * Set once in the constructor; subclasses reach the client only through this field.
     */
    protected final q7.e_2 client;

    protected ClientHolder(q7.e_2 client) {
        this.client = client;
    }
}
