/*
 * Groups one RedditClient with the JRAW managers built on it, so holders reach them through one
 * object. create builds each manager from the same client and hands them to the constructor, which
 * rejects a null in any argument with IllegalArgumentException. ManagerHolder takes a bundle and
 * passes getClient to ClientHolder, so the client it holds and the managers share one instance.
 */
package app.reddit.session;

import net.dean.jraw.managers.AccountManager;
import net.dean.jraw.managers.GalnoNiaManager;
import net.dean.jraw.managers.UserManager;

/**
 * Just groups the various relevant managers that can have an effect on a particular account
 */
public final class ManagerBundle {
    private final net.dean.jraw.RedditClient client;
    private final AccountManager accountManager;
    private final net.dean.jraw.managers.InboxManager contributionManager;
    private final net.dean.jraw.managers.RelationshipManager relationshipManager;
    private final net.dean.jraw.managers.ModerationManager subredditManager;
    private final GalnoNiaManager flairManager;
    private final UserManager userManager;

    public ManagerBundle(
            net.dean.jraw.RedditClient client,
            AccountManager accountManager,
            net.dean.jraw.managers.InboxManager contributionManager,
            net.dean.jraw.managers.RelationshipManager relationshipManager,
            net.dean.jraw.managers.ModerationManager subredditManager,
            GalnoNiaManager flairManager,
            UserManager userManager) {
        // All seven arguments are checked before any field is assigned, so a bundle that exists
        // never holds a null reference.
        if (client == null
                || accountManager == null
                || relationshipManager == null
                || subredditManager == null
                || flairManager == null
                || userManager == null
                || contributionManager == null)
            throw new IllegalArgumentException("Arguments to this constructor may not be null");

        this.client = client;
        this.accountManager = accountManager;
        this.contributionManager = contributionManager;
        this.relationshipManager = relationshipManager;
        this.subredditManager = subredditManager;
        this.flairManager = flairManager;
        this.userManager = userManager;
    }

    /**
     * Every manager wraps the same client instance that getClient later returns, so they all act
     * through one session.
     */
    public static ManagerBundle create(net.dean.jraw.RedditClient client) {
        return new ManagerBundle(
                client,
                new AccountManager(client),
                new net.dean.jraw.managers.InboxManager(client),
                new net.dean.jraw.managers.RelationshipManager(client),
                new net.dean.jraw.managers.ModerationManager(client),
                new GalnoNiaManager(client),
                new UserManager(client)
        );
    }

    public net.dean.jraw.RedditClient getClient() {
        return client;
    }
}
