/*
 * Shows a subreddit listing fixed to askscience that does not load on its own and updates the
 * action bar title only while it is the page shown.
 */
package app.synovel;

import app.photoviewer.SubredditFragment2;

public class ScienceListFragment extends SubredditFragment2 {


    @Override
    protected void readArguments() {
        // super runs first, so the name and autoLoad set here are the ones that stay.
        super.readArguments();
        this.subredditName = "askscience";
        this.autoLoad = false;
    }


    @Override
    public void onLoadFinished() {
        // Posting to the swipe layout runs the stop-refresh on the view's message queue, after the
        // current view work.
        this.swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                ScienceListFragment.this.swipeRefreshLayout.setRefreshing(false);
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
