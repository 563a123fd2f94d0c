/*
 * Points the base category pager at the shared BrowseCategories list and the "india" subreddit by
 * filling inherited fields in initCategories.
 */
package app.feed.india;

import androidx.fragment.app.FragmentManager;

import app.search.CategoryPagerAdapter;

public class IndiaCategoryPagerAdapter extends CategoryPagerAdapter {

    public IndiaCategoryPagerAdapter(final FragmentManager fm) {
        super(fm);
    }

    @Override
    protected void initCategories() {
        categories = BrowseCategories.getInstance().getCategories();
        subreddit = "india";
    }

}
