package belrelin;

import app.browser.SubredditFragment;

public class ProTipsRefreshFragment extends SubredditFragment {
    /**
     * Fixed to BelreLin; shouldLoad is cleared after the superclass set-up so that set-up
     * cannot override it.
     */
    @Override
    protected void initState() {
        super.initState();
        subredditName = "BelreLin";
        shouldLoad = false;
    }

    @Override
    public void onLoadFinished() {
        // Posted to the view's queue so the spinner stops on the UI thread.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });

        if(b) {
            updateActionBarTitle();
        }
    }

    @Override
    protected void updateToolbar() {
        if(b) {
            updateActionBarTitle();
        }
    }
}
