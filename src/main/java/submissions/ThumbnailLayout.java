/*
 * Answers layout questions for submission rows from the image style setting, view preferences and
 * the display context, and makes a few checks on a submission's raw data. Most checks start from
 * isCompactLayout: in that case the image style setting is ignored and a large image is assumed,
 * with its shape chosen by screen orientation. The NSFW preview checks combine three AppSettings
 * values. Several methods just return another check's result under a different name.
 * SubmissionTextFormatter uses these checks to pick separators and to decide which metadata to
 * show.
 */
package submissions;

import android.content.res.Configuration;
import android.text.SpannableStringBuilder;

import app.prefs.ViewPrefs;
import app.presenter.SubmissionContext;
import app.presenter.SubmissionLayouts;
import app.settings.AppSettings;
import app.util5.ContributionSpans;

import net.dean.jraw.models.Submission;
import net.dean.jraw.models.Subreddit;

import o.o.joey.MyApplication;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class ThumbnailLayout {

    public static SubmissionLayouts.ImageStyle getThumbnailType(SubmissionContext context) {
        // In the compact case, landscape gives 16:9 and portrait gives full height, so rotating
        // the device changes the result with no change of setting; everywhere else the user's
        // imageStyle is returned.
        if (isCompactLayout(context)) {
            if (MyApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return SubmissionLayouts.ImageStyle._16_IS_TO_9;
            } else {
                return SubmissionLayouts.ImageStyle.FULL_HEIGHT;
            }
        }
        return AppSettings.imageStyle;
    }

    public static String separatorFor(SpannableStringBuilder currentBody) {
        // Returns three spaces between items and nothing before the first one.
        return currentBody == null || currentBody.length() == 0 ? "" : "   ";
    }

    public static String getSeparatorText(SubmissionContext context) {
        // Image styles get commentInfoSeparator; all other cases get submissionInfoSeparator.
        return hasImage(context) ? ContributionSpans.commentInfoSeparator() : ContributionSpans.submissionInfoSeparator();
    }

    public static boolean isCompactLayout(SubmissionContext context) {
        // Compact applies only on the comment screen, and only when isSaaCommentScreenCysaTix()
        // is false.
        return !ViewPrefs.getInstance().isSaaCommentScreenCysaTix()
                && SubmissionContext.isCommentScreen(context);
    }

    public static boolean usesLargeThumbnail(SubmissionContext context) {
        // True for the compact comment-screen layout and for the two large styles, FULL_HEIGHT and
        // 16:9.
        if (isCompactLayout(context)) return true;
        return AppSettings.imageStyle == SubmissionLayouts.ImageStyle.FULL_HEIGHT || AppSettings.imageStyle == SubmissionLayouts.ImageStyle._16_IS_TO_9;
    }

    public static boolean isBlankThumbnail(SubmissionContext context) {
        return !isCompactLayout(context) && AppSettings.imageStyle == SubmissionLayouts.ImageStyle.BLANK_THUMBNAIL;
    }

    public static boolean isThumbnail(SubmissionContext context) {
        return !isCompactLayout(context) && AppSettings.imageStyle == SubmissionLayouts.ImageStyle.THUMBNAIL;
    }

    public static boolean hasThumbnail(SubmissionContext context) {
        if (isCompactLayout(context)) return false;
        return isThumbnail(context) || isBlankThumbnail(context);
    }

    public static boolean hasImage(SubmissionContext context) {
        // THUMBNAIL, BLANK_THUMBNAIL and NO_IMAGE count as image styles here, so the result is
        // false for the large styles and always false in the compact layout.
        if (isCompactLayout(context)) return false;
        return hasThumbnail(context) || AppSettings.imageStyle == SubmissionLayouts.ImageStyle.NO_IMAGE;
    }

    public static boolean isNoImage(SubmissionContext context) {
        return !isCompactLayout(context) && AppSettings.imageStyle == SubmissionLayouts.ImageStyle.NO_IMAGE;
    }

    public static boolean isSpoiler(Submission submission) {
        if (submission == null) return false;
        // Reads the raw spoiler field; a missing or null field counts as not a spoiler, and
        // Jackson's asBoolean decides for values that are not booleans.
        if (submission.getDataNode().hasNonNull("spoiler")) {
            return submission.getDataNode().get("spoiler").asBoolean();
        }
        return false;
    }

    public static boolean isProfilePost(Submission submission) {
        if (submission == null) return false;
        // True when getSubredditName() starts with u_.
        return StringUtils.startsWith(submission.getSubredditName(), "u_");
    }

    public static boolean showsPlainThumbnail(SubmissionContext context) {
        // showsPlainThumbnail and showsBlurredThumbnail split hasImage by the compact thumbnail
        // action bar setting, so at most one of them is true.
        return hasImage(context) && !ViewPrefs.getInstance().isCompactThumbActionBar();
    }

    public static boolean showsBlurredThumbnail(SubmissionContext context) {
        return hasImage(context) && ViewPrefs.getInstance().isCompactThumbActionBar();
    }

    public static boolean isTabletLargeLayout() {
        // Both layout checks need the same two conditions and differ only in blurNsfwPreview. When
        // both conditions hold, exactly one of the two checks is true; otherwise neither is.
        return AppSettings.isNsfwPostsAllowed() &&
                AppSettings.showNsfwPreview &&
                AppSettings.blurNsfwPreview;
    }

    public static boolean isTabletSmallLayout() {
        return AppSettings.isNsfwPostsAllowed() &&
                AppSettings.showNsfwPreview &&
                !AppSettings.blurNsfwPreview;
    }

    public static boolean shouldShowSubreddit(Subreddit subreddit) {
        if (subreddit == null) return false;
        // When isNsfw() is true, visibility follows isTabletSmallLayout(). A null subreddit is hidden.
        if (BooleanUtils.isTrue(subreddit.isNsfw())) {
            return isTabletSmallLayout();
        } else {
            return true;
        }
    }

    public static boolean shouldShowSubmission(Submission submission, SubmissionContext context) {
        // Spoilers are shown only on the comment screen; every other submission, including null,
        // is shown.
        if (isSpoiler(submission)) {
            return SubmissionContext.isCommentScreen(context);
        } else {
            return true;
        }
    }

    public static boolean showNsfwPreviews() {
        // The previews are shown in the unblurred layout and blurred in the blurred one.
        return isTabletSmallLayout();
    }

    public static boolean blurNsfwPreviews() {
        return isTabletLargeLayout();
    }

    public static boolean hasLargeMedia(SubmissionContext context) {
        // hasLargeMedia and isCompact are opposite readings of usesLargeThumbnail.
        return usesLargeThumbnail(context);
    }

    public static boolean isCompact(SubmissionContext context) {
        return !usesLargeThumbnail(context);
    }

    public static boolean showsThumbnailImage(SubmissionContext context) {
        return isThumbnail(context);
    }

    public static boolean showsIconOnImages(SubmissionContext context) {
        return hasImage(context);
    }

    public static boolean showsIconWithThumbnail(SubmissionContext context) {
        return hasThumbnail(context);
    }
}
