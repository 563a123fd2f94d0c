/*
 * Pager with one tab per title in the current user's subreddit tab list. Titles load at
 * construction and again in refresh, which then notifies the pager. getItemPosition maps each
 * existing fragment to its title's new index, or reports POSITION_NONE so the pager rebuilds it.
 * getItemId derives ids from titles, so an id follows its title rather than its position.
 */
package app.comments2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;
import java.util.Random;

import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;
import app.photoviewer.AbstractDrawerContentFragment;
import app.browser.SubredditFragment;
import app.util5.FragmentPagerAdapterBase;
import app.util5.StringListUtils;
import navigation.FragmentFactory;

public class SubredditPagerAdapter extends FragmentPagerAdapterBase {

    List<String> titles;

    public SubredditPagerAdapter(FragmentManager fm) {
        super(fm);
        loadTitles();
    }

    private void loadTitles() {
        // Reads the tabs for the username logged in at call time, so a refresh after an account
        // switch picks up that user's tabs.
        titles = FeatureFlags.getInstance().getSubredditTabs(AccountManager2.getInstance().getUsername());
    }

    public String getTitle(int position) {
       // An out-of-range position or a missing list gives an empty string instead of throwing.
       if (titles != null && position < titles.size() && position >= 0) {
          return titles.get(position);
       } else {
           return "";
       }
    }

    public int indexOfTitle(String name) {
        if (titles != null) {
            return StringListUtils.indexOfMatch(titles, name);
        } else {
            return -1;
        }
    }

    public void refresh() {
        loadTitles();
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {

        if (titles == null) {
            return 0;
        }

        return titles.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment keeps a place only if it has a view and its name is still in the list;
        // otherwise POSITION_NONE lets the pager drop and recreate it.
        if (object instanceof  SubredditFragment) {
            SubredditFragment frag = (SubredditFragment) object;
            if (frag.getView() != null) {
                int index = StringListUtils.indexOfMatch(titles, frag.getBaseSubredditName());

                if (index >= 0) {
                    return index;
                }
            }
        }

        if (object instanceof AbstractDrawerContentFragment) {
            AbstractDrawerContentFragment frag = (AbstractDrawerContentFragment) object;
            if (frag.getView() != null) {
                int index = StringListUtils.indexOfMatch(titles, frag.getContentTitle());
                if (index >= 0) {
                    return index;
                }
            }
        }

        return FragmentPagerAdapterBase.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Unlike getTitle, there is no bounds check here: position must be below getCount.
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int pos) {
        return FragmentFactory.createForSubreddit(titles.get(pos));
    }

    @Override
    public long getItemId(int position) {
        try {
            // The title's hash is the id, so two tabs with the same title get the same id.
            return titles.get(position).hashCode();
        } catch (Exception e) {
            return (new Random(System.currentTimeMillis())).nextLong();
        }
    }
}
