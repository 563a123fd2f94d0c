/*
 * Hides a submission when its flair key from getDomain matches an entry in
 * FilterPrefs.getFlairFilters(), ignoring case. A null submission is hidden. A submission with no
 * flair key passes. Unlike the toggle filters, this one has no on/off flag.
 */
package app.filter3;

import net.dean.jraw.models.Submission;

import org.apache.commons.lang3.StringUtils;

import app.prefs.FilterPrefs;

import app.util5.PostUtils;

import app.util5.StringListUtils;

public class DomainFilter extends SubmissionFilter {

    private static DomainFilter instance = new DomainFilter();

    private DomainFilter() {
    }

    public static DomainFilter getInstance() {
        synchronized (DomainFilter.class) {
            return instance;
        }
    }

    @Override
    public boolean accepts(Submission item) {
        if (item == null) {
            return false;
        }
        String domain = getDomain(item);
        // A null or empty key, for example a submission without flair, always passes.
        if (StringUtils.isEmpty(domain)) {
            return true;
        }
        // With filters ["News"] and key "news", containsIgnoreCase matches, so the submission is
        // hidden.
        return !StringListUtils.containsIgnoreCase(FilterPrefs.getInstance().getFlairFilters(), domain);
    }

    /**
     * Falls back to item.getSubmissionFlair().getCssClass() when getIdOf yields an empty result.
     * A null item or a null getSubmissionFlair() gives null.
     */
    public static String getDomain(Submission item) {
        if (item == null || item.getSubmissionFlair() == null) {
            return null;
        }
        String domain = PostUtils.getIdOf(item.getSubmissionFlair());
        if (StringUtils.isEmpty(domain)) {
            domain = item.getSubmissionFlair().getCssClass();
        }
        return domain;
    }
}
