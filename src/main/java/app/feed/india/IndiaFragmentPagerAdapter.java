package app.feed.india;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.p_2;

/**
 * Index 0 gives the subreddit feed and every other index gives the category list.
 */
class IndiaFragmentPagerAdapter extends p_2 {

    public IndiaFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Kept at 2, the same as the number of entries in IndiaFragment's tab icon array.
     */
    @Override
    public int e() {
        return 2;
    }

    @Override
    public Fragment v(final int i) {
        if (i == 0) {
            return new IndiaSubredditFragment();
        }
        return new IndiaRecyclerFragment();
    }

}
