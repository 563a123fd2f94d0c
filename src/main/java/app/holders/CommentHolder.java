package app.holders;

import app.media.InlinePlayer;

/**
 * Holds one InlinePlayer, kept in a field named comments.
 */
public class CommentHolder {

    InlinePlayer comments;

    public CommentHolder(InlinePlayer comments) {
        this.comments = comments;
    }

    public InlinePlayer getComments() {
        return comments;
    }
}
