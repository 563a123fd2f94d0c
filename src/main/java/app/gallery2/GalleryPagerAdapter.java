/*
 * Feeds a pager one GalleryItemFragment per gallery item, creating each fragment on request with a
 * counter label.
 */
package app.gallery2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import app.util5.FragmentPagerAdapterBase;

public class GalleryPagerAdapter extends FragmentPagerAdapterBase
{
    List<GalleryItem> items;

    public GalleryPagerAdapter(FragmentManager fm, List<GalleryItem> items)
    {
        super(fm);
        this.items = items;
    }
    
    @Override
    public int getCount()
    {
        if (items == null)
        {
            return 0;
        }
        else
        {
            return items.size();
        }
    }

    @Override
    public Fragment getItem(int position)
    {   
        // Positions count from zero but the label counts from one: position 2 of 10 items is
        // labelled "3 / 10".
        return GalleryItemFragment.newInstance(items.get(position), Integer.toString(position + 1) + " / " + Integer.toString(getCount()));
    }
    
}
