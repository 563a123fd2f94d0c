/*
 * Pager with exactly two pages: index 0 is a DiySubredditFragment, and every other index gives a
 * DiyCategoryPage.
 */
package app.diy;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class DiyPagerAdapter extends FragmentStatePagerAdapter {

    public DiyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int i) {
        if (i == 0) {
            // A new fragment instance is made on each call; the state pager decides when to call
            // getItem again.
            return new DiySubredditFragment();
        } else {
            return new DiyCategoryPage();
        }
    }
}
