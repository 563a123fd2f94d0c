/*
 * Supplies one page per profile tab title. The first page always shows user info, and every other
 * page lists the user's contributions filtered by its tab title. The title list is held by
 * reference, so getCount and the fragments follow the caller's list.
 */
package app.profile;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.util5.FragmentPagerAdapterBase;

import java.util.ArrayList;

/**
 * Provides the {@link Fragment} for each tab of a user profile.
 */
public class UserProfilePagerAdapter extends FragmentPagerAdapterBase {
    private String username;
    private ArrayList<String> tabTitles = new ArrayList<>();

    public UserProfilePagerAdapter(ArrayList<String> tabList, String username, FragmentManager fragmentManager) {
        super(fragmentManager);
        // Replaces the empty default list with the caller's own list, without copying it.
        tabTitles = tabList;
        this.username = username;
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        String title = tabTitles.get(position);

        // Only the label changes. getItem still passes the raw "liked" or "disliked" to the
        // fragment.
        if (title.equalsIgnoreCase("liked")) {
            return "upvoted";
        }

        if (title.equalsIgnoreCase("disliked")) {
            return "downvoted";
        }

        return title;
    }

    @Override
    public Fragment getItem(int position) {
        // The title at position 0 is shown as a label but never passed on; that page is always the
        // user-info fragment.
        if (position == 0) {
            Fragment fragment = new UserInfoFragment();
            Bundle b = new Bundle();
            b.putString("username", username);
            fragment.setArguments(b);
            return fragment;

        } else {
            Fragment fragment = new UserContributionFragment();
            Bundle b = new Bundle();
            // This key becomes whereFilter in UserContributionFragment, which drives its saved,
            // hidden and sort behaviour.
            b.putString("extra_where", tabTitles.get(position));
            b.putString("username", username);
            fragment.setArguments(b);
            return fragment;
        }

    }

}
