/*
 * Subreddit listing fixed to "DIY" that does not load on its own and refreshes the action bar
 * title only while its page is shown.
 */
package app.diy;

import app.browser.SubredditFragment;

public class DiyListingFragment extends SubredditFragment {


    @Override
    protected void initState() {
        // super.initState runs first, so the fixed name and load flag overwrite whatever it sets.
        super.initState();
        this.subredditName = "DIY";
        this.shouldLoad = false;
    }


    @Override
    public void onLoadFinished() {

        // Posted through the view so the spinner is stopped on the UI thread.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });


        if (shownPage) {
            updateActionBarTitle();
        }

    }

    @Override
    protected void updateToolbar() {
        if (this.shownPage) {
            updateActionBarTitle();
        }
    }


}
