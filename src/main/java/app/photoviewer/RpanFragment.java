/*
 * Reuses SubredditFragment2 for a livestream feed. readArguments replaces the name with a fixed
 * label, createPostProvider supplies RpanLivestreamFeed, and the action bar override only clears
 * the subtitle.
 */
package app.photoviewer;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.feed.RpanLivestreamFeed;

public class RpanFragment extends SubredditFragment2 {
    
    @Override
    protected void readArguments() {
        super.readArguments();
        // Set after super.readArguments, so it overrides any name read from the arguments.
        subredditName = "RPAN Livestream";
    }

    @Override
    protected void createPostProvider() {
        postProvider = new RpanLivestreamFeed();
    }
    
    @Override
    protected void updateActionBarTitle() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof AppCompatActivity)) {
            return;
        }
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        if (appCompatActivity.getSupportActionBar() == null) {
            return;
        }
        appCompatActivity.getSupportActionBar().setSubtitle(null);
    }
    
}
