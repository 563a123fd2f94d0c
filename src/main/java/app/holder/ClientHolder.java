/*
 * Wraps one CommentThreadPresenter in a private field that only the constructor assigns.
 */
package app.holder;

import app.comments.CommentThreadPresenter;

public class ClientHolder {
    private CommentThreadPresenter client;

    public CommentThreadPresenter getClient() {
        return client;
    }

    public ClientHolder(CommentThreadPresenter client) {
        this.client = client;
    }
}
