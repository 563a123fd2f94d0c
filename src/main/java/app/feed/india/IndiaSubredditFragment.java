package app.feed.india;

import app.browser.SubredditFragment;

public class IndiaSubredditFragment extends SubredditFragment {
    /**
     * Set after super.initState so these values are the ones left in place.
     */
    @Override
    protected void initState() {
        super.initState();
        this.subredditName = "india";
        this.shouldLoad = false;
    }

    @Override
    public void onLoadFinished() {
        // Posted so the refresh indicator is cleared through the view's message queue.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });

        if (b) {
            updateActionBarTitle();
        }
    }

    /**
     * The title is only touched while the fragment is visible.
     */
    @Override
    protected void updateToolbar() {
        if (b) {
            updateActionBarTitle();
        }
    }
}
