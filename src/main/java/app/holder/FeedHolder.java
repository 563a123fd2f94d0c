/*
 * Wraps a CommentViewModel, kept in a field named feed and returned by getFeed.
 */
package app.holder;

import app.comments.CommentViewModel;

public class FeedHolder {
    CommentViewModel feed;

    public CommentViewModel getFeed() {
        return feed;
    }

    public FeedHolder(CommentViewModel feed) {
        this.feed = feed;
    }
}
