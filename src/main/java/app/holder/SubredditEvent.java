/*
 * Carries a multireddit name, a subreddit name and whether the subreddit was added or removed, all
 * fixed at construction and read through getters; nothing is checked, so either name may be null.
 */
package app.holder;

/**
 * A subreddit added to or removed from a multireddit.
 */
public class SubredditEvent {
    private final String multiName;
    private final String subredditName;
    private final boolean added;

    public SubredditEvent(String multiName, String subredditName, boolean added) {
        this.multiName = multiName;
        this.subredditName = subredditName;
        this.added = added;
    }

    public String getMultiName() {
        return multiName;
    }

    public String getSubredditName() {
        return subredditName;
    }

    public boolean isAdded() {
        return added;
    }
}
