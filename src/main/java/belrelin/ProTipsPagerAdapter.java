package belrelin;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.p_2;

/**
 * Two pages: position 0 is the post feed, any other position the category list.
 */
public class ProTipsPagerAdapter extends p_2 {

    public ProTipsPagerAdapter(final FragmentManager fm) {
        super(fm);
    }

    // page count
    @Override
    public int e() {
        // Must match the icon array length in ProTipsFragment.setupTabLayout.
        return 2;
    }

    // page fragment for the given position
    @Override
    public Fragment v(final int i) {
        if (i == 0) {
            return new ProTipsRefreshFragment();
        } else {
           return new CategoryListFragment();
        }
    }
}
