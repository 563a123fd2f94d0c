/*
 * Feeds a fixed two-page pager in which both pages are InboxFragment instances. Position 0 gets
 * the new-alerts title and newInstance(true). Every other position gets the monitor title and
 * newInstance(false).
 */
package app.elmevel;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.browser.InboxFragment;

import o.o.joey.R;

import app.util5.AppUtils;

public class ElmeVelPagerAdapter extends FragmentStatePagerAdapter {


    public ElmeVelPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0 ) {
            return AppUtils.getString2(R.string.comment_alert_new_tab);
        } else {
            return AppUtils.getString2(R.string.comment_alert_monitor_tab);
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return InboxFragment.newInstance(true);
        } else {
            return InboxFragment.newInstance(false);
        }
    }
}
