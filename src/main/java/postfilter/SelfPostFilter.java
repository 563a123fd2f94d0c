/*
 * Hides self posts when the self-post preference in FilterPrefs is on. passes accepts every
 * submission while the preference is off and otherwise defers to isAllowedType, which rejects only
 * the SELF_POST link type.
 */
package postfilter;

import net.dean.jraw.models.Submission;

import app.core.DialogUtils2;

import app.prefs.FilterPrefs;

import o.o.joey.R;

import app.filter4.LinkClassifier;

public class SelfPostFilter extends PostFilter {
    private static SelfPostFilter instance = new SelfPostFilter();

    private SelfPostFilter() {
    }

    public static synchronized SelfPostFilter getInstance() {
        return instance;
    }

    @Override
    public String getDisplayName() {
        return DialogUtils2.getString(R.string.post_filter_selfpost_display_name);
    }
    @Override
    public boolean passes(Submission submission) {
        if (isEnabled()) return isAllowedType(submission);
        else return true;
    }

    @Override
    public boolean isEnabled() {
        return FilterPrefs.getInstance().isFilterSelfPost();
    }

    @Override
    public void setEnabled(boolean value) {
        FilterPrefs.getInstance().setFilterSelfPost(value);
    }

    /**
     * Null submissions and links LinkClassifier cannot classify return false too, so with the
     * filter on they are hidden along with self posts; all other types pass.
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
            case SELF_POST: {
                return false;
            }
            default: {
                return true;
            }
        }
    }
}
