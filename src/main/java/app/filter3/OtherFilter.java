/*
 * Singleton filter that, when its FilterPrefs "other" flag is on, hides submissions whose link
 * type is REDDIT_CONTENT, SPOILER, EXTERNAL, WEB_LINK, TEL, MAIL_TO or NONE. With the flag off,
 * all submissions pass.
 */
package app.filter3;

import net.dean.jraw.models.Submission;

import app.filter4.LinkClassifier;
import app.filter4.LinkClassifier.LinkType;

import app.prefs.FilterPrefs;

import app.util5.AppUtils;

import o.o.joey.R;

public class OtherFilter extends TypeFilter {

    private static OtherFilter instance = new OtherFilter();

    private OtherFilter() {
    }

    public static OtherFilter getInstance() {
        synchronized (OtherFilter.class) {
            return instance;
        }
    }

    @Override
    public boolean accepts(Submission item) {
        if (isEnabled()) {
            return checkOther(item);
        }
        return true;
    }

    @Override
    public String getDisplayName() {
        return AppUtils.getString2(R.string.post_filter_other_display_name);
    }

    @Override
    public void setEnabled(boolean enabled) {
        FilterPrefs.getInstance().setFilterOtherPost(enabled);
    }

    @Override
    public boolean isEnabled() {
        return FilterPrefs.getInstance().isFilterOtherPost();
    }

    /**
     * Returns false to hide a submission. Both a NONE classification and a null one (no
     * classification at all) are hidden, as is a null submission. Media types fall through to
     * true.
     */
    public boolean checkOther(Submission item) {
        if (item == null) {
            return false;
        }
        LinkType linkType = LinkClassifier.classifySubmission(item);
        if (linkType == null) {
            return false;
        }
        switch (linkType) {
            case REDDIT_CONTENT:
            case SPOILER:
            case EXTERNAL:
            case WEB_LINK:
            case TEL:
            case MAIL_TO:
            case NONE:
                return false;
            default:
                return true;
        }
    }
}
