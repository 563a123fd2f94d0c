package app.holders;

import app.comments.CommentViewModel;

/**
 * Holds a single CommentViewModel, returned by getThread.
 */
public class ThreadRef {

    CommentViewModel thread;

    public ThreadRef(CommentViewModel thread) {
        this.thread = thread;
    }

    public CommentViewModel getThread() {
        return thread;
    }
}
