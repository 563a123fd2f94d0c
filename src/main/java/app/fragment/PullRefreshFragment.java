package app.fragment;

import app.photoviewer.SubredditFragment2;

public class PullRefreshFragment extends SubredditFragment2 {

    @Override
    protected void initHelpers() {
        super.initHelpers();
        subredditName = "iama";
        autoLoad = false;
    }

    @Override
    public void onLoadFinished() {
        // Posted so the spinner stops on the UI thread; the title changes only while this page is
        // shown.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(false);
        });
        if (shownPage == true)
            updateActionBarTitle();
    }

    @Override
    protected void refreshActionBar() {
        if (shownPage == true)
            updateActionBarTitle();
    }
}
