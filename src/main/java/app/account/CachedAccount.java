package app.account;

/**
 * The public figures of an account kept by AccountCache: when it was created, in milliseconds,
 * and its link and comment karma.
 */
public class CachedAccount {
    public final long created;
    public final int linkKarma;
    public final int commentKarma;

    public CachedAccount(long created, Integer linkKarma, Integer commentKarma) {
        this.created = created;
        this.linkKarma = linkKarma == null ? 0 : linkKarma;
        this.commentKarma = commentKarma == null ? 0 : commentKarma;
    }
}
