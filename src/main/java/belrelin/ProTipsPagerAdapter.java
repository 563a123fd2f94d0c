/*
 * Supplies the two BelreLin pages: position 0 is the subreddit feed and any other position is the
 * category list. Each getItem call creates a fresh fragment.
 */
package belrelin;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class ProTipsPagerAdapter extends FragmentStatePagerAdapter {

    public ProTipsPagerAdapter(final FragmentManager fm) {
        super(fm);
    }

    // page count
    @Override
    public int getCount() {
        return 2;
    }

    // page fragment for the given position
    @Override
    public Fragment getItem(final int i) {
        if (i == 0) {
            return new ProTipsRefreshFragment();
        } else {
           return new CategoryListFragment();
        }
    }
}
