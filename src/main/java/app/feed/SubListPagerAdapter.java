/*
 * Feeds a pager with one profile page per title. The titles are read from FeatureFlags at
 * construction and again on each refresh. Each page fragment is built from the stored username and
 * its title. refresh reloads the list and notifies the pager, and because getItemPosition always
 * answers POSITION_NONE, every existing page is dropped and built again.
 */
package app.feed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;
import java.util.Random;

import app.accounts.FeatureFlags;
import app.util5.FragmentPagerAdapterBase;
import fragments.FragmentFactory;

/**
 * One page per multireddit of the given user.
 */
public class SubListPagerAdapter extends FragmentPagerAdapterBase
{
    List<String> titles;
    final String username;

    public SubListPagerAdapter(FragmentManager fm, String username)
    {
        super(fm);
        this.username = username;
        loadTitles();
    }

    private void loadTitles()
    {
        // A null result leaves the pager with no pages, makes getTitle give "" and makes indexOf
        // give -1.
        titles = FeatureFlags.getInstance().getTitles();
    }

    /**
     * Out-of-range positions give "".
     */
    public String getTitle(int position)
    {
        if (titles == null || position < 0 || position >= titles.size())
        {
            return "";
        }
        return titles.get(position);
    }

    public int indexOf(String title)
    {
        return titles == null ? -1 : titles.indexOf(title);
    }

    public void refresh()
    {
        loadTitles();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return titles == null ? 0 : titles.size();
    }

    /**
     * Pages are rebuilt from the titles whenever the data set changes.
     */
    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return getTitle(position);
    }

    @Override
    public Fragment getItem(int position)
    {
        // Unlike getTitle, this does no range check, so an out-of-range position or a null list
        // throws here.
        return FragmentFactory.createProfileFragment(username, titles.get(position));
    }

    /**
     * The same title keeps the same id across refreshes.
     */
    @Override
    public long getItemId(int position)
    {
        String title = getTitle(position);
        // An empty title, which every out-of-range position also yields, gets a fresh random id,
        // so it is not tied to any earlier page.
        return title.isEmpty() ? new Random().nextLong() : title.hashCode();
    }
}
