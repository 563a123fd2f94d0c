/*
 * Category pager whose every page is a TrendReportFragment that searches the given subreddit for
 * one category's flair.
 */
package app.comments2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import o.o.joey.Data.BrowseByCategoryData;

import app.search.TrendReportFragment;

public class SearchCategoryPagerAdapter extends CategoryPagerAdapter {


    public SearchCategoryPagerAdapter(FragmentManager fm, List<BrowseByCategoryData> categories, String subreddit) {
        super(fm, categories, subreddit);
    }

    @Override
    public Fragment getItem(int position) {
        TrendReportFragment fragment = new TrendReportFragment();
        Bundle args = new Bundle();
        args.putBoolean("limit_to_sub", true);
        args.putString("search_in_subreddit", subreddit);
        // position indexes the categories list, so it must be below the list's size. The category
        // name labels the page, and its flair becomes the search query.
        args.putString("EXTRA_LABEL", categories.get(position).name);
        args.putString("search_query", categories.get(position).flair);

        fragment.setArguments(args);
        return fragment;
    }
}
