/*
 * Subreddit page fixed to "india" with autoLoad turned off. It stops the refresh spinner after
 * each load and refreshes the action bar title only while the page is shown.
 */
package app.feed.india;

import app.photoviewer.SubredditFragment2;

public class IndiaSubredditFragment extends SubredditFragment2 {
    /**
     * Set after super.initHelpers so these values are the ones left in place.
     */
    @Override
    protected void initHelpers() {
        // The super call comes first so that the two assignments below are not overwritten.
        super.initHelpers();
        this.subredditName = "india";
        this.autoLoad = false;
    }

    @Override
    public void onLoadFinished() {
        // Posting puts setRefreshing on the UI thread's message queue, whatever thread
        // onLoadFinished is called on.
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
