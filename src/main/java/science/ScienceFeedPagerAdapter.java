/*
 * A CategoryPagerAdapter whose categories come from the shared ScienceCategories list, with the
 * inherited subreddit field fixed to "science".
 */
package science;

import androidx.fragment.app.FragmentManager;

import app.search.CategoryPagerAdapter;

public class ScienceFeedPagerAdapter extends CategoryPagerAdapter {

    public ScienceFeedPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected void initCategories() {
        this.categories = ScienceCategories.getInstance().getCategories();
        this.subreddit = "science";
    }
}
