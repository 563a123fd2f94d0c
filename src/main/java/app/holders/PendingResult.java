package app.holders;

import app.browse.SubredditAdapter;

/**
 * Pairs a SubredditAdapter.ViewHolder with a success flag.
 */
public class PendingResult {

    SubredditAdapter.ViewHolder task;
    private boolean success;

    public PendingResult(SubredditAdapter.ViewHolder task, boolean success) {
        this.success = success;
        this.task = task;
    }

    public SubredditAdapter.ViewHolder getTask() {
        return task;
    }

    public boolean isSuccess() {
        return success;
    }
}
