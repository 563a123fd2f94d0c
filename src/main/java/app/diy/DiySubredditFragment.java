package app.diy;

import app.photoviewer.SubredditFragment2;

/**
 * Subreddit feed fixed to "DIY" that does not load by itself when created, and whose
 * pull-to-refresh only stops the spinner.
 */
public class DiySubredditFragment extends SubredditFragment2 {

    @Override
    protected void readArguments(){
        super.readArguments();
        // Set after super.readArguments, so these values win over whatever the arguments supplied.
        this.subredditName = "DIY";
        this.autoLoad = false;
    }

    @Override
    public void onRefresh() {
        // Posted to the layout's queue, so the spinner is cleared after the current frame's work.
        // Nothing is reloaded here.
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
    protected void refreshActionBar(){
        if (shownPage) updateActionBarTitle();
    }
}
