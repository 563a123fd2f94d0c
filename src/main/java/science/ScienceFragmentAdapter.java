package science;

import androidx.fragment.app.FragmentManager;

import app.pager.BaseFragmentPagerAdapter;

public class ScienceFragmentAdapter extends BaseFragmentPagerAdapter
{
    public ScienceFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Categories come from the shared repository. The subreddit is fixed to "science".
     */
    @Override
    protected void loadCategories() {
        categories = ScienceCategoryRepository.getInstance().getCategories();
        subreddit = "science";
    }
}
