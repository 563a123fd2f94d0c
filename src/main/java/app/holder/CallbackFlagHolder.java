/*
 * Pairs a SubredditSuggestAdapter.SuggestionListener with a boolean flag; both are set by the
 * constructor and read back through getCallback and getFlag.
 */
package app.holder;

import app.sidebar.SubredditSuggestAdapter;

public class CallbackFlagHolder {
    private boolean flag;

    public SubredditSuggestAdapter.SuggestionListener getCallback() {
        return callback;
    }

    SubredditSuggestAdapter.SuggestionListener callback;

    public boolean getFlag() {
        return flag;
    }

    public CallbackFlagHolder(SubredditSuggestAdapter.SuggestionListener callback, boolean flag) {
        this.flag = flag;
        this.callback = callback;
    }

}
