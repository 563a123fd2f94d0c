/*
 * Hides image posts when the image preference in FilterPrefs is on, and while it is off passes
 * accepts everything. When it is on, isAllowedType asks LinkClassifier for the link type and
 * rejects the five image-like types.
 */
package postfilter;

import net.dean.jraw.models.Submission;

import app.core.DialogUtils2;

import app.prefs.FilterPrefs;

import o.o.joey.R;

import app.filter4.LinkClassifier;

public class ImageFilter extends PostFilter {
    private static ImageFilter instance = new ImageFilter();

    private ImageFilter() {
    }

    public static synchronized ImageFilter getInstance() {
        return instance;
    }

    @Override
    public String getDisplayName() {
        return DialogUtils2.getString(R.string.post_filter_image_display_name);
    }

    @Override
    public boolean passes(Submission submission) {
        if (isEnabled()) return isAllowedType(submission);
        else return true;
    }

    @Override
    public boolean isEnabled() {
        return FilterPrefs.getInstance().isFilterImagePost();
    }

    @Override
    public void setEnabled(boolean value) {
        FilterPrefs.getInstance().setFilterImagePost(value);
    }

    /**
     * Null submissions and unclassified links also fail. Album types such as IMGUR_ALBUM are not
     * listed here, so they pass this filter; AlbumFilter is the one that rejects them.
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
            case IMAGE:
            case DEVIANTART:
            case OEMBED_IMAGE:
            case XKCD:
            case IMGUR_LINK: {
                return false;
            }
            default: {
                return true;
            }
        }
    }
}
