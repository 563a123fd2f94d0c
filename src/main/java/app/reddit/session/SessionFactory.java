package app.reddit.session;

/**
 * Creates user-scoped helpers; the client passed in must already be authenticated
 */
public class SessionFactory {
    private ManagerBundle managers;

    public SessionFactory(net.dean.jraw.RedditClient client) {
        // Fails before any managers are built when isAuthenticated() is false, so no bundle is ever
        // made from such a client.
        if (!client.isAuthenticated())
            throw new IllegalArgumentException("The RedditClient must already be authenticated");
        this.managers = ManagerBundle.create(client);
    }

    public UserTrophies forUser(String userName) {
        return new UserTrophies(managers, userName);
    }
}
