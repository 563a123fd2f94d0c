package belrelin;

import app.photoviewer.SubredditFragment2;

public class ProTipsRefreshFragment extends SubredditFragment2 {
    /**
     * Fixed to BelreLin; autoLoad is cleared after the superclass set-up so that set-up
     * cannot override it.
     */
    @Override
    protected void initHelpers() {
        super.initHelpers();
        subredditName = "BelreLin";
        autoLoad = false;
    }

    @Override
    public void onLoadFinished() {
        // Posted to the view's queue so the spinner stops on the UI thread.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        if(shownPage) {
            updateActionBarTitle();
        }
    }

    @Override
    protected void refreshActionBar() {
        if(shownPage) {
            updateActionBarTitle();
        }
    }
}
