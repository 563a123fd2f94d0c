package app.holder;

/**
 * A user added to or removed from the friends of the account named with it.
 */
public class ProfileChangedEvent {
    private final String username;
    private final boolean added;
    private final String accountName;

    public ProfileChangedEvent(String username, boolean added, String accountName) {
        this.username = username;
        this.added = added;
        this.accountName = accountName;
    }

    public String getUsername() {
        return username;
    }

    public boolean isAdded() {
        return added;
    }
}
