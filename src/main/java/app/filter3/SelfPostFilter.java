/*
 * Singleton filter that, when its FilterPrefs self-post flag is on, hides submissions
 * LinkClassifier classes as SELF_POST. With the flag off, every submission passes. The preference
 * is read on every accepts call rather than cached.
 */
package app.filter3;

import net.dean.jraw.models.Submission;

import app.filter4.LinkClassifier;
import app.filter4.LinkClassifier.LinkType;

import app.prefs.FilterPrefs;

import app.util5.AppUtils;

import o.o.joey.R;

public class SelfPostFilter extends TypeFilter {

    private static SelfPostFilter instance = new SelfPostFilter();

    private SelfPostFilter() {
    }

    public static SelfPostFilter getInstance() {
        synchronized (SelfPostFilter.class) {
            return instance;
        }
    }

    @Override
    public boolean accepts(Submission item) {
        if (isEnabled()) {
            return checkSelfPost(item);
        }
        return true;
    }

    @Override
    public String getDisplayName() {
        return AppUtils.getString2(R.string.post_filter_selfpost_display_name);
    }

    @Override
    public void setEnabled(boolean enabled) {
        FilterPrefs.getInstance().setFilterSelfPost(enabled);
    }

    @Override
    public boolean isEnabled() {
        return FilterPrefs.getInstance().isFilterSelfPost();
    }

    /**
     * Returns false to hide a submission. A null submission or a null link type is also hidden, so
     * unclassifiable link posts disappear along with self posts.
     */
    public boolean checkSelfPost(Submission item) {
        if (item == null) {
            return false;
        }
        LinkType linkType = LinkClassifier.classifySubmission(item);
        if (linkType == null) {
            return false;
        }
        switch (linkType) {
            case SELF_POST:
                return false;
            default:
                return true;
        }
    }

}
