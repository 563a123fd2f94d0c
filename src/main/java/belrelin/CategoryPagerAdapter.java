package belrelin;

import androidx.fragment.app.FragmentManager;

public class CategoryPagerAdapter extends app.search.CategoryPagerAdapter {
    public CategoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Shares the BelreLin category singleton and fixes the subreddit name.
     */
    @Override
    protected void initCategories() {
        categories = BrowseCategories.getInstance().getCategories();
        subreddit = "BelreLin";
    }
}
