/*
 * Pager adapter that creates one gallery page for each URL in the list it was given.
 */
package app.gallery;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import app.util5.FragmentPagerAdapterBase;

public class GalleryPagerAdapter extends FragmentPagerAdapterBase {

    List<String> urls;

    public GalleryPagerAdapter(FragmentManager fragmentManager, List<String> urls) {
        super(fragmentManager);
        this.urls = urls;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than failing.
        if (urls == null) {
            return 0;
        }
        return urls.size();

    }

    @Override
    public Fragment getItem(int position) {
        // The indicator is one-based, so position 0 of 5 URLs shows 1/5.
        return GalleryPageFragment.newInstance(urls.get(position),
                Integer.toString(position + 1) + "/" + Integer.toString(getCount()));
    }

}
