/*
 * Provides a category pager adapter for the askscience subreddit whose categories are the list
 * object held by ScienceCategories.
 */
package app.synovel;

import androidx.fragment.app.FragmentManager;

import app.search.CategoryPagerAdapter;

public class AskScienceFeed extends CategoryPagerAdapter {

    public AskScienceFeed(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected void initCategories() {
        this.categories = ScienceCategories.getInstance().getCategories();
        subreddit = "askscience";
    }


}
