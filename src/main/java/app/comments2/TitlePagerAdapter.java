/*
 * Shows one profile page per title from FeatureFlags for the given subreddit; refresh() reloads
 * the titles and rebuilds every page, because getItemPosition reports POSITION_NONE.
 */
package app.comments2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import app.accounts.FeatureFlags;
import app.util5.FragmentPagerAdapterBase;
import navigation.FragmentFactory;

public class TitlePagerAdapter extends FragmentPagerAdapterBase {
    List<String> titles;
    String subreddit;

    public TitlePagerAdapter(FragmentManager fm, String subreddit) {
        super(fm);
        this.subreddit = subreddit;
        loadTitles();
    }

    private void loadTitles() {
        titles = FeatureFlags.getInstance().getTitles();
    }

    public String getTitle(int pos) {
        // Out-of-range positions, or a missing list, give an empty string instead of an exception.
        if (titles == null || pos < 0 || pos >= titles.size()) return "";
        return titles.get(pos);
    }

    public int indexOfTitle(String title) {
        // Returns -1 both when the titles are missing and when the title is absent.
        if (titles != null) return titles.indexOf(title);
        return -1;
    }

    public void refresh() {
        loadTitles();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // Unlike getTitle, this indexes the list directly and assumes a valid position on a loaded
        // list.
        return titles.get(i);
    }

    @Override
    public Fragment getItem(int i) {
        String title = titles.get(i);
        return FragmentFactory.newProfileFragment(subreddit, title);
    }
}
