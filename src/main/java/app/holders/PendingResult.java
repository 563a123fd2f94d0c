/*
 * The constructor stores the listener and the flag unchecked; the task field stays visible to the
 * package, while success is private and reachable only through isSuccess.
 */
package app.holders;

import app.sidebar.SubredditSuggestAdapter;

/**
 * Pairs a SubredditSuggestAdapter.SuggestionListener with a success flag.
 */
public class PendingResult {

    SubredditSuggestAdapter.SuggestionListener task;
    private boolean success;

    public PendingResult(SubredditSuggestAdapter.SuggestionListener task, boolean success) {
        this.success = success;
        this.task = task;
    }

    public SubredditSuggestAdapter.SuggestionListener getTask() {
        return task;
    }

    public boolean isSuccess() {
        return success;
    }
}
