/*
 * Shows the "RPAN Livestream" listing through the subreddit fragment flow. initState sets the
 * name, createPostSource puts in an RpanListing, and the action-bar update only clears the
 * subtitle. That update is skipped when the host is not an AppCompatActivity or has no action bar.
 */
package app.browser;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.comments2.RpanListing;

public class LivestreamFragment extends SubredditFragment {

    @Override
    protected void initState() {
        super.initState();
        subredditName = "RPAN Livestream";
    }

    @Override
    protected void createPostSource(){
        postSource = new RpanListing();
    }

    @Override
    protected void updateActionBarTitle() {
        FragmentActivity activity = this.getActivity();
        if (activity == null || !(activity instanceof AppCompatActivity)) {
            return;
        }

        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        if (appCompatActivity.getSupportActionBar() == null) {
            return;
        }
        appCompatActivity.getSupportActionBar().setSubtitle(null);
    }

}
