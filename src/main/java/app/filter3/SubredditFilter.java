package app.filter3;

import net.dean.jraw.models.Submission;

import app.prefs.FilterPrefs;

import app.util5.StringMatchUtils;

public class SubredditFilter extends SubmissionFilter {

    private static SubredditFilter instance = new SubredditFilter();

    private SubredditFilter() {
    }

    public static SubredditFilter getInstance() {
        synchronized (SubredditFilter.class) {
            return instance;
        }
    }

    /**
     * Hides a post when item.getSubredditName() starts with any saved subreddit prefix. A null
     * item is always hidden, with no preference check.
     */
    @Override
    public boolean accepts(Submission item) {
        if (item == null) {
            return false;
        }
        return !StringMatchUtils.startsWithAny(
                item.getSubredditName(), FilterPrefs.getInstance().getSubredditPrefixFilters());
    }
}
