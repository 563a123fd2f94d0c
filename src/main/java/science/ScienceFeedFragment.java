/*
 * Feed page for the "science" subreddit, built on the shared subreddit fragment.
 */
package science;

import app.photoviewer.SubredditFragment2;

public class ScienceFeedFragment extends SubredditFragment2 {

    @Override
    protected void readArguments() {
        // Set after super, so these fixed values override whatever the arguments supplied and
        // automatic loading stays off.
        super.readArguments();
        subredditName = "science";
        autoLoad = false;
    }

    @Override
    public void onLoadFinished() {
        // The spinner is stopped through a post to the layout's queue, and the title changes only
        // while this page is shown.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        if (shownPage) {
            updateActionBarTitle();
        }
    }

    @Override
    protected void refreshActionBar() {
        if (shownPage) {
            updateActionBarTitle();
        }
    }
}
