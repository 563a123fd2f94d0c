/*
 * Category pager for the IAmA subreddit, taking its pages from the shared BrowseCategories list.
 */
package app.search;

public class AmaCategoryPagerAdapter extends CategoryPagerAdapter {


    public AmaCategoryPagerAdapter(androidx.fragment.app.FragmentManager fm) {
        super(fm);
    }

    @Override
    protected void initCategories() {
        categories = BrowseCategories.getInstance().getCategories();
        subreddit = "IAmA";
    }
}
