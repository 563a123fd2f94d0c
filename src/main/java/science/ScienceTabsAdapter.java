/*
 * Supplies the pages of the science tabs and builds a new fragment each time the pager asks for
 * one.
 */
package science;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class ScienceTabsAdapter extends FragmentStatePagerAdapter
{
    public ScienceTabsAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public int getCount() {
        // The pager shows two pages: index 0 is the feed and index 1 is the category list.
        return 2;
    }

    @Override
    public Fragment getItem(int i) {
        if (i == 0) {
            return new ScienceFeedFragment();
        } else if (i == 1) {
            return new ScienceListFragment();
        } else {
            return new ScienceScheduleFragment();
        }
    }
}
