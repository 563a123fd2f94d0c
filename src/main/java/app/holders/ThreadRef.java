package app.holders;

import comment.ui.CommentItem;

/**
 * Holds a single CommentItem, returned by getThread.
 */
public class ThreadRef {

    CommentItem thread;

    public ThreadRef(CommentItem thread) {
        this.thread = thread;
    }

    public CommentItem getThread() {
        return thread;
    }
}
