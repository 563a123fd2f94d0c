/*
 * Holds a suggestion row's name view and tag view, cached on the row's tag by
 * SubredditSuggestAdapter.
 */
package app.sidebar;

import android.widget.TextView;

public class SubredditItemViewHolder {
    public TextView subNameView;

    public TextView specialTextView;
}
