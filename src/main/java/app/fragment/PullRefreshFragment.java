package app.fragment;

import app.browser.SubredditFragment;

public class PullRefreshFragment extends SubredditFragment {

    @Override
    protected void initState() {
        super.initState();
        subredditName = "iama";
        shouldLoad = false;
    }

    @Override
    public void onLoadFinished() {
        // Posted so the spinner stops on the UI thread; the title changes only while this page is
        // shown.
        swipeRefresh.post(() -> {
            swipeRefresh.setRefreshing(false);
        });
        if (b == true)
            updateActionBarTitle();
    }

    @Override
    protected void updateToolbar() {
        if (b == true)
            updateActionBarTitle();
    }
}
