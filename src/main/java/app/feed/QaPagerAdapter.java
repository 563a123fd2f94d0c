/*
 * Supplies pager pages from a QaItemSource, creating each fragment through QaPageFactory. Pages
 * are identified by key, not position: getItemPosition looks up a PagerFragment's key and returns
 * POSITION_NONE when the key is gone, and getItemId uses the key's hash code.
 */
package app.feed;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.util5.FragmentPagerAdapterBase;
import app.fragments.PagerFragment;
import app.fragments.QaPageFactory;

public class QaPagerAdapter extends FragmentPagerAdapterBase {
    FragmentManager fragmentManager2;
    QaItemSource pageSource;

    public QaPagerAdapter(FragmentManager fm, QaItemSource source) {
        super(fm);
        this.pageSource = source;
        this.fragmentManager2 = fm;
    }

    /**
     * After this call the source is null, so getCount and the other lookups must not run again.
     */
    public void releaseReferences() {
        pageSource = null;
        fragmentManager2 = null;
    }

    @Override
    public int getCount() {
        return pageSource.getPageCount();
    }


    @Override
    public int getItemPosition(Object object) {
        if(object instanceof PagerFragment) {
            String id = ((PagerFragment) object).getPageKey();
            int index = pageSource.indexOfPage(id);
            // A key missing from the source makes the pager drop that fragment; a key that moved
            // gets its new index.
            return index == -1 ? POSITION_NONE : index;
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        return QaPageFactory.create(pageSource, position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the page key, so a page keeps its id when its position changes.
        String id = pageSource.getPageKey(position);
        return id.hashCode();
    }
}
