/*
 * Supplies the two pages of the askscience tab pager, building a new fragment each time the pager
 * asks for one.
 */
package app.synovel;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class ScienceTabsAdapter extends FragmentStatePagerAdapter {

    public ScienceTabsAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public int getCount() {
        return 2;
    }


    @Override
    public Fragment getItem(int position) {
        // Position 0 is the post list. Any other position, which with a count of 2 means only 1,
        // is the category list.
        if (position == 0) {
            return new ScienceListFragment();
        }
        return new ScienceCategoryList();
    }

}
