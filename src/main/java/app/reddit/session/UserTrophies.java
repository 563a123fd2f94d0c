package app.reddit.session;

import java.util.List;

import net.dean.jraw.models.Trophy;

/**
 * Enables actions related to the specified user's account
 */
public class UserTrophies extends ManagerHolder {
    protected final String userName;

    /**
     * Package-private, so instances come from SessionFactory.forUser, whose client has already
     * passed the isAuthenticated() check.
     */
    UserTrophies(ManagerBundle managers, String userName) {
        super(managers);
        this.userName = userName;
    }

    public List<Trophy> getTrophies() {
        return managers.getClient().getTrophies(userName);
    }
}
