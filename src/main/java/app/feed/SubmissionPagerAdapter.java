/*
 * Supplies one subreddit page per tab title, and the titles come from FeatureFlags for the
 * signed-in username. refresh() reloads the titles and calls notifyDataSetChanged. After that,
 * getItemPosition moves each live fragment to the index of its name or title, or returns -2
 * (PagerAdapter.POSITION_NONE) so the fragment is dropped. Item ids come from the title's hash, so
 * a title keeps its id when its position changes.
 */
package app.feed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;
import java.util.Random;

import app.core.CollectionUtils;
import app.util5.FragmentPagerAdapterBase;
import app.photoviewer.AbstractDrawerContentFragment;
import app.photoviewer.SubredditFragment2;
import app.accounts.FeatureFlags;
import app.accounts.AccountManager2;
import fragments.FragmentFactory;

public class SubmissionPagerAdapter extends FragmentPagerAdapterBase
{
    List<String> titles;

    public SubmissionPagerAdapter(FragmentManager fm)
    {
        super(fm);
        loadTitles();
    }

    private void loadTitles()
    {
        titles = FeatureFlags.getInstance().getSubredditTabs(AccountManager2.getInstance().getUsername());
    }

    public String getTitle(int position)
    {
        // Missing titles or an out-of-range position yield an empty string rather than an
        // exception.
        if (titles == null
                || position < 0
                || position >= titles.size())
        {
            return "";
        }

        return titles.get(position);
    }

    public int indexOfTitle(String title)
    {
        // Returns -1 when no titles are loaded.
        if (titles == null)
            return -1;

        return CollectionUtils.indexOf(titles, title);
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

    @Override
    public int getItemPosition(Object object)
    {
        // Example: titles ["a", "b"] reloaded as ["b"] map the "b" fragment to 0 and the "a"
        // fragment to -2. A fragment whose view is null also gets -2.
        if (object instanceof SubredditFragment2)
        {
            SubredditFragment2 fragment = (SubredditFragment2) object;
            if (fragment.getView() != null)
            {
                final int i = CollectionUtils.indexOf(titles, fragment.getSubredditName());
                if (i >= 0)
                    return i;
            }
        }

        if (object instanceof AbstractDrawerContentFragment)
        {
            AbstractDrawerContentFragment fragment = (AbstractDrawerContentFragment) object;
            if (fragment.getView() != null)
            {
                final int i = CollectionUtils.indexOf(titles, fragment.getContentTitle());
                if (i >= 0)
                    return i;
            }
        }

        // no longer present
        return -2;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Unlike getTitle, this method expects position to be within the titles list.
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position)
    {
        return FragmentFactory.createSubredditFragment(titles.get(position));
    }

    @Override
    public long getItemId(int position)
    {
        try
        {
            return (long) titles.get(position).hashCode();
        }
        catch (Exception e)
        {
            // Reached when the lookup throws, for instance with null titles or an out-of-range
            // position. The id is then a random value that is not tied to any title.
            return new Random(System.currentTimeMillis()).nextLong();
        }
    }
}
