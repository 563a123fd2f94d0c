/*
 * Builds one page per MessageFilter constant in declaration order. A page's title comes from the
 * constant name, and its fragment gets the constant's label under "where", which MessagesFragment
 * reads in onCreate.
 */
package app.message;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.util5.FragmentPagerAdapterBase;

public class MessagesPagerAdapter extends FragmentPagerAdapterBase {

    public MessagesPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return MessageFilter.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return MessageFilter.values()[position].getTitle();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new MessagesFragment();
        Bundle args = new Bundle();
        args.putString("where", MessageFilter.values()[position].getLabel());
        fragment.setArguments(args);
        return fragment;
    }
}
