/*
 * Supplies a category pager adapter whose categories come from the shared DiyCategories singleton
 * and whose subreddit is fixed to "DIY".
 */
package app.diy;

import androidx.fragment.app.FragmentManager;

import app.search.CategoryPagerAdapter;

public class DiyCategoryFragmentAdapter extends CategoryPagerAdapter {

    public DiyCategoryFragmentAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    protected void initCategories() {
        this.categories = DiyCategories.getInstance().getCategories();
        this.subreddit = "DIY";
    }
}
