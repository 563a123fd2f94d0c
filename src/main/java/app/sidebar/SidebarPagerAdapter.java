/*
 * Provides two fixed pages to a pager: the subreddit drawer fragment, built from the name given at
 * construction, and a recents list.
 */
package app.sidebar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.photoviewer.SubredditDrawerFragment;
import app.browser.RecentsFragment;

import app.util5.FragmentPagerAdapterBase;

public class SidebarPagerAdapter extends FragmentPagerAdapterBase {
    String subredditName;

    public SidebarPagerAdapter(FragmentManager fm, String subredditName) {
        super(fm);
        this.subredditName = subredditName;
    }


    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(position == 0) {
            return "Sidebar";
        }
        else if(position == 1) {
            return "Recents";
        }
        // Positions outside 0..1 get the "Sidebar" title, while getItem returns null for them;
        // neither happens while the pager keeps within getCount.
        return "Sidebar";
    }

    @Override
    public Fragment getItem(final int position) {
        if(position == 0){
            return SubredditDrawerFragment.newInstance(subredditName);
        }
        else if(position == 1){
            return new RecentsFragment();
        }
        return null;
    }
}
