package app.reddit.model;

/**
 * Pairs each vote state with its numeric score: 1 for up, -1 for down and 0 for none.
 */
public enum Vote {
    UPVOTE(1),
    DOWNVOTE(-1),
    NO_VOTE(0);

    private int value;

    Vote(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
