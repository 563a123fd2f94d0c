package app.reddit.session;

/**
 * Base class for objects that depend on a manager bundle. This is a subclass of {@link ClientHolder} and is used when
 * an object depends on more than just a RedditClient.
 */
public class ManagerHolder extends ClientHolder {
    protected final ManagerBundle managers;

    protected ManagerHolder(ManagerBundle managers) {
        // The client comes from the bundle, so the holder and its managers always share one
        // client.
        super(managers.getClient());
        this.managers = managers;
    }
}
