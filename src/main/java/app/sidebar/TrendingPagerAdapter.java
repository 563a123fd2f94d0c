/*
 * Supplies three fixed pages: a trending list, a TrendingFragment told to show the popular
 * listing, and recents.
 */
package app.sidebar;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.browser.TrendingFragment;
import app.browser.TrendingListFragment;
import app.browser.RecentsFragment;

import app.util5.FragmentPagerAdapterBase;

public class TrendingPagerAdapter extends FragmentPagerAdapterBase{

    public TrendingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(position == 0) {
            return "Trending";
        }
        else if(position == 1) {
            return "Popular";
        }
        else if(position == 2) {
            return "Recents";
        }
        // Out-of-range positions get an empty title here and a null fragment from getItem; the
        // pager never asks for them while getCount is 3.
        return "";
    }

    @Override
    public Fragment getItem(final int position) {

        if(position == 0){
            return new TrendingListFragment();
        }
        else if(position == 1) {
            TrendingFragment trendingFragment = new TrendingFragment();
            Bundle b = new Bundle();
            // The Popular page reuses TrendingFragment, with "popular" passed in the EXTRA_WHERE
            // argument.
            b.putString("EXTRA_WHERE", "popular");
            trendingFragment.setArguments(b);
            return trendingFragment;
        }
        else if(position == 2){
            return new RecentsFragment();
        }
        return null;
    }
}
