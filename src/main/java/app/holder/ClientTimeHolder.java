/*
 * Pairs a CommentThreadPresenter with a long time value; both private fields are assigned only by
 * the constructor and read through getters.
 */
package app.holder;

import app.comments.CommentThreadPresenter;

public class ClientTimeHolder {
    private CommentThreadPresenter client;

    public CommentThreadPresenter getClient() {
        return client;
    }

    private long time;

    public long getTime() {
        return time;
    }

    public ClientTimeHolder(CommentThreadPresenter client, long time) {
        this.client = client;
        this.time = time;
    }
}
