/*
 * Singleton filter that, when its FilterPrefs album flag is on, hides submissions that
 * LinkClassifier classes as IMGUR_ALBUM, VGY_ALBUM or REDDIT_GALLERY. With the flag off, every
 * submission passes. The flag is read on every accepts call, so setEnabled takes effect
 * immediately.
 */
package app.filter3;

import net.dean.jraw.models.Submission;

import app.filter4.LinkClassifier;
import app.filter4.LinkClassifier.LinkType;

import app.prefs.FilterPrefs;

import app.util5.AppUtils;

import o.o.joey.R;

public class AlbumFilter extends TypeFilter {

    private static AlbumFilter instance = new AlbumFilter();

    private AlbumFilter() {

    }

    public static AlbumFilter getInstance() {
        synchronized (AlbumFilter.class) {
            return instance;
        }
    }

    @Override
    public boolean accepts(Submission item) {
        if (isEnabled()) {
            return checkAlbum(item);
        }
        return true;
    }

    @Override
    public String getDisplayName() {
        return AppUtils.getString2(R.string.post_filter_album_display_name);
    }

    @Override
    public void setEnabled(boolean enabled) {
        FilterPrefs.getInstance().setFilterAlbumPost(enabled);
    }

    @Override
    public boolean isEnabled() {
        return FilterPrefs.getInstance().isFilterAlbumPost();
    }

    /**
     * Returns false to hide a submission. A null submission or an unclassifiable link is hidden
     * too, so when the filter is on it hides more than albums.
     */
    public boolean checkAlbum(Submission item) {
        if (item == null) {
            return false;
        }
        LinkType linkType = LinkClassifier.classifySubmission(item);
        if (linkType == null) {
            return false;
        }
        switch (linkType) {
            case IMGUR_ALBUM:
            case VGY_ALBUM:
            case REDDIT_GALLERY:
                return false;
            default:
                return true;
        }
    }
}
