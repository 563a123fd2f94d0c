/*
 * Singleton filter that, when its FilterPrefs image flag is on, hides submissions classed as
 * IMAGE, DEVIANTART, OEMBED_IMAGE, XKCD or IMGUR_LINK. With the flag off, all submissions pass.
 * The flag is re-read on each accepts call.
 */
package app.filter3;

import net.dean.jraw.models.Submission;

import app.filter4.LinkClassifier;
import app.filter4.LinkClassifier.LinkType;

import app.prefs.FilterPrefs;

import app.util5.AppUtils;

import o.o.joey.R;

public class ImageFilter extends TypeFilter {

    private static ImageFilter instance = new ImageFilter();

    private ImageFilter() {
    }

    public static ImageFilter getInstance() {
        synchronized (ImageFilter.class) {
            return instance;
        }
    }

    @Override
    public boolean accepts(Submission item) {
        if (isEnabled()) {
            return checkImage(item);
        }
        return true;
    }

    @Override
    public String getDisplayName() {
        return AppUtils.getString2(R.string.post_filter_image_display_name);
    }

    @Override
    public void setEnabled(boolean enabled) {
        FilterPrefs.getInstance().setFilterImagePost(enabled);
    }

    @Override
    public boolean isEnabled() {
        return FilterPrefs.getInstance().isFilterImagePost();
    }

    /**
     * Returns false to hide a submission. A null submission and a null link type are hidden as
     * well. Any link type not listed here passes.
     */
    public boolean checkImage(Submission item) {
        if (item == null) {
            return false;
        }
        LinkType linkType = LinkClassifier.classifySubmission(item);
        if (linkType == null) {
            return false;
        }
        switch (linkType) {
            case IMAGE:
            case DEVIANTART:
            case OEMBED_IMAGE:
            case XKCD:
            case IMGUR_LINK:
                return false;
            default:
                return true;
        }
    }


}
