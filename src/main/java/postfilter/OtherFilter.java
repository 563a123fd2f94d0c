/*
 * Hides posts classified as Reddit content, spoiler, external, web link, phone, mail-to or NONE
 * when the other-post preference in FilterPrefs is on. While the preference is off, passes accepts
 * every submission; when it is on, it defers to isAllowedType.
 */
package postfilter;

import net.dean.jraw.models.Submission;

import app.core.DialogUtils2;

import app.prefs.FilterPrefs;

import o.o.joey.R;

import app.filter4.LinkClassifier;

public class OtherFilter extends PostFilter {
    private static OtherFilter instance = new OtherFilter();

    private OtherFilter() {
    }

    public static synchronized OtherFilter getInstance() {
        return instance;
    }

    @Override
    public String getDisplayName() {
        return DialogUtils2.getString(R.string.post_filter_other_display_name);
    }

    @Override
    public boolean passes(Submission submission) {
        if (isEnabled()) return isAllowedType(submission);
        else return true;
    }

    @Override
    public boolean isEnabled() {
        return FilterPrefs.getInstance().isFilterOtherPost();
    }

    @Override
    public void setEnabled(boolean value) {
        FilterPrefs.getInstance().setFilterOtherPost(value);
    }

    /**
     * NONE is a real link type and is rejected by the switch, which is a separate case from
     * classifySubmission returning null; both fail here, as does a null submission.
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
            case REDDIT_CONTENT:
            case SPOILER:
            case EXTERNAL:
            case WEB_LINK:
            case TEL:
            case MAIL_TO:
            case NONE: {
                return false;
            }
            default: {
                return true;
            }
        }
    }
}
