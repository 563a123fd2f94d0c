/*
 * Pager with a fixed four pages; it builds a new fragment for a page whenever the state pager asks
 * for one.
 */
package app.comments2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.photoviewer.SubredditFragment;
import app.browser.ScheduleFragment;
import app.fragment.PullRefreshFragment;
import search.SearchFabFragment;

public class MainPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Fragment getItem(int pos) {
        // Page 0 is a subreddit fragment, 1 is a search limited to the iama subreddit with a flair
        // query, and 2 is a schedule. Page 3, and any other position, falls through to a
        // pull-to-refresh fragment.
        if (pos==0) {
            return new SubredditFragment();
        } else if (pos==1) {
            SearchFabFragment fabFragment = new SearchFabFragment();
            Bundle args = new Bundle();
            args.putBoolean("limit_to_sub", true);
            args.putString("search_in_subreddit", "iama");
            args.putString("search_query", "flair:'live'");
            fabFragment.setArguments(args);
            return fabFragment;
        } else if (pos==2) {
            return new ScheduleFragment();
        } else {
            return new PullRefreshFragment();
        }
    }

}
