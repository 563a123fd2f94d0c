/*
 * Wraps one CommentThreadPresenter, named session here, in a private field that only the
 * constructor assigns.
 */
package app.holder;

import app.comments.CommentThreadPresenter;

public class SessionHolder {
    private CommentThreadPresenter session;

    public CommentThreadPresenter getSession() {
        return session;
    }

    public SessionHolder(CommentThreadPresenter session) {
        this.session = session;
    }
}
