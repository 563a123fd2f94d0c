/*
 * Hides album and gallery posts when the album preference in FilterPrefs is on. While it is off,
 * passes lets every submission through. When it is on, passes defers to isAllowedType, which
 * classifies the link with LinkClassifier and rejects the three album link types.
 */
package postfilter;

import net.dean.jraw.models.Submission;

import app.core.DialogUtils2;

import app.prefs.FilterPrefs;

import o.o.joey.R;

import app.filter4.LinkClassifier;

public class AlbumFilter extends PostFilter {
    private static AlbumFilter instance = new AlbumFilter();

    private AlbumFilter() {
    }

    public static synchronized AlbumFilter getInstance() {
        return instance;
    }

    @Override
    public String getDisplayName() {
        return DialogUtils2.getString(R.string.post_filter_album_display_name);
    }

    @Override
    public boolean passes(Submission submission) {
        if (isEnabled()) return isAllowedType(submission);
        else return true;
    }

    @Override
    public boolean isEnabled() {
        return FilterPrefs.getInstance().isFilterAlbumPost();
    }

    @Override
    public void setEnabled(boolean value) {
        FilterPrefs.getInstance().setFilterAlbumPost(value);
    }

    /**
     * Also returns false for a null submission or a link LinkClassifier cannot classify, so with
     * the filter on, posts of unknown type are hidden as well.
     */
    public boolean isAllowedType(Submission submission) {
        if (submission == null) {
            return false;
        }
        LinkClassifier.LinkType mediaFormat = LinkClassifier.classifySubmission(submission);
        if (mediaFormat == null) {
            return false;
        }

        switch (mediaFormat) {
            case IMGUR_ALBUM:
            case VGY_ALBUM:
            case REDDIT_GALLERY: {
                return false;
            }
            default: {
                return true;
            }
        }
    }
}
