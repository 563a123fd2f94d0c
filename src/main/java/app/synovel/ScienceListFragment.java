package app.synovel;

import app.browser.SubredditFragment;

public class ScienceListFragment extends SubredditFragment {


    @Override
    protected void initState() {
        // super runs first, so the name and shouldLoad set here are the ones that stay.
        super.initState();
        this.subredditName = "askscience";
        this.shouldLoad = false;
    }


    @Override
    public void onLoadFinished() {
        // Posted, so setRefreshing runs on the view's message queue.
        this.swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                ScienceListFragment.this.swipeRefresh.setRefreshing(false);
            }
        });

        if (b) {
            updateActionBarTitle();
        }
    }

    @Override
    protected void updateToolbar() {
        if (b) {
            updateActionBarTitle();
        }
    }

}
