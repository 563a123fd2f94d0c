/*
 * Backs the india pager with exactly two pages: position 0 is a new IndiaSubredditFragment, and
 * any other position is an IndiaRecyclerFragment.
 */
package app.feed.india;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

class IndiaFragmentPagerAdapter extends FragmentStatePagerAdapter {

    public IndiaFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(final int i) {
        // FragmentStatePagerAdapter can ask for a page again after dropping it, so each call
        // builds a new fragment.
        if (i == 0) {
            return new IndiaSubredditFragment();
        }
        return new IndiaRecyclerFragment();
    }

}
