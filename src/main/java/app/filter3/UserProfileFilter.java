/*
 * Singleton filter that, when its FilterPrefs profile flag is on, hides submissions that
 * ThumbnailLayout.isProfilePost reports as profile posts. Null submissions are also hidden. With
 * the flag off, all submissions pass. It extends ToggleFilter directly and uses ThumbnailLayout
 * instead of LinkClassifier.
 */
package app.filter3;

import net.dean.jraw.models.Submission;

import app.prefs.FilterPrefs;

import app.util5.AppUtils;

import submissions.ThumbnailLayout;

import o.o.joey.R;

public class UserProfileFilter extends ToggleFilter {

    private static UserProfileFilter instance = new UserProfileFilter();

    private UserProfileFilter() {
    }

    public static UserProfileFilter getInstance() {
        synchronized (UserProfileFilter.class) {
            return instance;
        }
    }

    @Override
    public boolean accepts(Submission item) {
        if (isEnabled()) {
            return checkUserProfile(item);
        }
        return true;
    }

    @Override
    public String getDisplayName() {
        return AppUtils.getString2(R.string.post_filter_user_profile_posts_display_name);
    }

    @Override
    public void setEnabled(boolean enabled) {
        FilterPrefs.getInstance().setFilterUserProfilePost(enabled);
    }

    @Override
    public boolean isEnabled() {
        return FilterPrefs.getInstance().isFilterUserProfilePost();
    }

    /**
     * Returns false to hide a submission. Null submissions are hidden before isProfilePost is
     * called.
     */
    public boolean checkUserProfile(Submission item) {
        if (item == null) {
            return false;
        }
        return !ThumbnailLayout.isProfilePost(item);
    }
}
