/*
 * Hides posts that PostFlags marks as user profile posts, but only while the matching FilterPrefs
 * preference is on; with it off, passes accepts every submission.
 */
package postfilter;

import net.dean.jraw.models.Submission;

import app.core.DialogUtils2;

import app.prefs.FilterPrefs;

import o.o.joey.R;

import app.display.PostFlags;

public class UserProfilePostsFilter extends PostFilter {
    private static UserProfilePostsFilter instance = new UserProfilePostsFilter();

    private UserProfilePostsFilter() {
    }

    public static synchronized UserProfilePostsFilter getInstance() {
        return instance;
    }

    @Override
    public String getDisplayName() {
        return DialogUtils2.getString(R.string.post_filter_user_profile_posts_display_name);
    }

    @Override
    public boolean passes(Submission submission) {
        if (isEnabled()) return isAllowedProfile(submission);
        else return true;
    }

    @Override
    public boolean isEnabled() {
        return FilterPrefs.getInstance().isFilterUserProfilePost();
    }

    @Override
    public void setEnabled(boolean value) {
        FilterPrefs.getInstance().setFilterUserProfilePost(value);
    }

    /**
     * Passes when PostFlags.isUserProfilePost is false; a null submission fails, so with the
     * filter on it is hidden.
     */
    public boolean isAllowedProfile(Submission submission) {
        if (submission == null) {
            return false;
        }

        return !PostFlags.isUserProfilePost(submission);
    }
}
