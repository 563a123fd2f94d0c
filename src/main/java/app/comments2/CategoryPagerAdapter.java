/*
 * Category pager that takes its category list and subreddit from the caller instead of building
 * them: it assigns the inherited fields and makes initCategories do nothing.
 */
package app.comments2;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import o.o.joey.Data.BrowseByCategoryData;

public class CategoryPagerAdapter extends app.search.CategoryPagerAdapter {

    public CategoryPagerAdapter(FragmentManager fm, List<BrowseByCategoryData> categories, String subreddit) {
        super(fm);
        this.categories = categories;
        this.subreddit = subreddit;
    }

    // categories are supplied through the constructor
    @Override
    protected void initCategories() {}

}
