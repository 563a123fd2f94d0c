/*
 * Category pager adapter that takes its categories from the shared repository list and fixes the
 * subreddit to "science".
 */
package science;

import androidx.fragment.app.FragmentManager;

import app.search.CategoryPagerAdapter;

public class ScienceFragmentAdapter extends CategoryPagerAdapter
{
    public ScienceFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected void initCategories() {
        categories = ScienceCategoryRepository.getInstance().getCategories();
        subreddit = "science";
    }
}
