package app.reddit.session;

import net.dean.jraw.managers.AccountManager;
import net.dean.jraw.managers.f_2;
import net.dean.jraw.managers.g_2;

/**
 * Just groups the various relevant managers that can have an effect on a particular account
 */
public final class ManagerBundle {
    private final q7.e_2 client;
    private final AccountManager accountManager;
    private final net.dean.jraw.managers.c_2 contributionManager;
    private final net.dean.jraw.managers.d_2 relationshipManager;
    private final net.dean.jraw.managers.e_2 subredditManager;
    private final f_2 flairManager;
    private final g_2 userManager;

    public ManagerBundle(
            q7.e_2 client,
            AccountManager accountManager,
            net.dean.jraw.managers.c_2 contributionManager,
            net.dean.jraw.managers.d_2 relationshipManager,
            net.dean.jraw.managers.e_2 subredditManager,
            f_2 flairManager,
            g_2 userManager) {
        // Every argument is required: one null fails the whole construction, so no field of a
        // finished bundle is ever null.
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
     * All six managers are built on the given client, so the bundle's client and every manager
     * always act through the same client.
     */
    public static ManagerBundle create(q7.e_2 client) {
        return new ManagerBundle(
                client,
                new AccountManager(client),
                new net.dean.jraw.managers.c_2(client),
                new net.dean.jraw.managers.d_2(client),
                new net.dean.jraw.managers.e_2(client),
                new f_2(client),
                new g_2(client)
        );
    }

    public q7.e_2 getClient() {
        return client;
    }
}
