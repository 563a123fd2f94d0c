/*
 * A SubredditFragment fixed to the "science" subreddit. It sets shouldLoad to false after the base
 * state is set up, stops the refresh spinner when loading finishes, and updates the action bar
 * title only while shownPage is true.
 */
package science;

import app.browser.SubredditFragment;

public class ScienceTopicFragment extends SubredditFragment {

    @Override
    protected void initState() {
        // The base initState runs first so that the fields set below overwrite its values instead
        // of being overwritten by them.
        super.initState();
        subredditName = "science";
        shouldLoad = false;
    }

    @Override
    public void onLoadFinished() {
        // Posting to the view queues the change on its UI thread, so onLoadFinished can be called
        // from another thread.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });

        if (shownPage)
            updateActionBarTitle();
    }

    @Override
    protected void updateToolbar() {
        if (shownPage) {
            updateActionBarTitle();
        }
    }
}
