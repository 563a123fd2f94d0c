/*
 * Hides submissions whose link domain is in the filtered domains from FilterPrefs. There is no
 * enabled preference, so the check applies whenever passes is called; getDomain supplies the
 * domain.
 */
package postfilter;

import net.dean.jraw.models.Submission;

import app.core.CollectionUtils;
import app.core.MediaUtils;

import app.prefs.FilterPrefs;

import org.apache.commons.lang3.StringUtils;

public class DomainFilter extends BasePostFilter {
    private static DomainFilter instance = new DomainFilter();

    private DomainFilter() {
    }

    //utility function
    public static String getDomain(Submission submission) {
        if (submission == null || submission.getUrl() == null) {
            return null;
        }
        String rawdomain = MediaUtils.extractDomain(submission.getUrl());
        if (StringUtils.isBlank(rawdomain)) {
            rawdomain = submission.getUrl().b();
        }
        return rawdomain;
    }

    public static synchronized DomainFilter getInstance() {
        return instance;
    }

    @Override
    public boolean passes(Submission submission) {
        if (submission == null) {
            return false;
        }
        String domain = getDomain(submission);
        // Posts with no usable domain pass, whereas a null submission fails above.
        if (StringUtils.isBlank(domain)) {
            return true;
        }
        return !CollectionUtils.contains(FilterPrefs.getInstance().getFilteredDomains(), domain);
    }
}
