package postfilter;

import net.dean.jraw.models.Submission;

import app.core.ArrayUtils;

import app.prefs.FilterPrefs;

public class SubredditFilter extends BasePostFilter {
    private static SubredditFilter instance = new SubredditFilter();

    private SubredditFilter() {
    }

    public static synchronized SubredditFilter getInstance() {
        return instance;
    }

    @Override
    public boolean passes(Submission submission) {
        if (submission == null) {
            return false;
        }
        // Fails when ArrayUtils finds submission.getSubredditName() among the filtered subreddits. There is no
        // enabled check, so this always applies.
        return !ArrayUtils.contains(submission.getSubredditName(), FilterPrefs.getInstance().getFilteredSubreddits());
    }
}
