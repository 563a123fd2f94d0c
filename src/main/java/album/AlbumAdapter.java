package album;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import app.util5.FragmentPagerAdapterBase;
import app.gallery.GalleryPageFragment;

/**
 * One page for each image of an album, with a 1-based "i/n" indicator.
 */
public class AlbumAdapter extends FragmentPagerAdapterBase {

    private final List<String> urls;

    public AlbumAdapter(FragmentManager fragmentManager, List<String> urls) {
        super(fragmentManager);
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Fragment getItem(int position) {
        return GalleryPageFragment.newInstance(urls.get(position), (position + 1) + "/" + getCount());
    }
}
