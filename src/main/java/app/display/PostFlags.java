/*
 * Answers display questions about posts and layouts by reading one setting from AppSettings or one
 * check from ThumbnailLayout. Many methods share a source and return exactly the same value, so
 * they answer together. Changing the source of one method changes only that method. No value is
 * held here.
 */
package app.display;

import app.presenter.SubmissionContext;
import app.presenter.SubmissionLayouts;
import app.settings.AppSettings;

import net.dean.jraw.models.Submission;

import submissions.ThumbnailLayout;

public class PostFlags {

    public static boolean isNsfwAllowed() {
        return AppSettings.isNsfwPostsAllowed();
    }

    public static boolean isSafeFilter() {
        // Returns the same value as isNsfwAllowed, read from AppSettings.isNsfwPostsAllowed.
        return AppSettings.isNsfwPostsAllowed();
    }

    public static boolean showNsfw() {
        // showNsfw, isNsfwPreviewShown, isOverrideEnabled and isIconAlwaysShown all return
        // isTabletSmallLayout, so they are true or false together.
        return ThumbnailLayout.isTabletSmallLayout();
    }

    public static boolean isNsfwPreviewShown() {
        return ThumbnailLayout.isTabletSmallLayout();
    }

    public static boolean isOverrideEnabled() {
        return ThumbnailLayout.isTabletSmallLayout();
    }

    public static boolean isIconAlwaysShown() {
        return ThumbnailLayout.isTabletSmallLayout();
    }

    public static boolean blurNsfw() {
        // blurNsfw and isNsfwThumbnailShown both return isTabletLargeLayout.
        return ThumbnailLayout.isTabletLargeLayout();
    }

    public static boolean isNsfwThumbnailShown() {
        return ThumbnailLayout.isTabletLargeLayout();
    }

    public static boolean shouldObscure(Submission submission) {
        // shouldObscure, prefersThumbnail and isHidden all return the spoiler check for the same
        // submission, so a spoiler post answers true to all three.
        return ThumbnailLayout.isSpoiler(submission);
    }

    public static boolean prefersThumbnail(Submission submission) {
        return ThumbnailLayout.isSpoiler(submission);
    }

    public static boolean isHidden(Submission submission) {
        return ThumbnailLayout.isSpoiler(submission);
    }

    public static boolean isUserProfilePost(Submission submission) {
        return ThumbnailLayout.isProfilePost(submission);
    }

    public static boolean showSelfTextPreview(Submission submission, SubmissionContext context) {
        return ThumbnailLayout.shouldShowSubmission(submission, context);
    }

    public static boolean isPreviewMode(SubmissionContext context) {
        // The four methods from here through isEnabled all return usesLargeThumbnail and so agree
        // for any given context.
        return ThumbnailLayout.usesLargeThumbnail(context);
    }

    public static boolean useLargeImage(SubmissionContext context) {
        return ThumbnailLayout.usesLargeThumbnail(context);
    }

    public static boolean usesNonThumbnails(SubmissionContext context) {
        return ThumbnailLayout.usesLargeThumbnail(context);
    }

    public static boolean isEnabled(SubmissionContext context) {
        return ThumbnailLayout.usesLargeThumbnail(context);
    }

    public static boolean showsMedia(SubmissionContext context) {
        // Reads hasLargeMedia rather than usesLargeThumbnail, unlike the four methods above.
        return ThumbnailLayout.hasLargeMedia(context);
    }

    public static boolean isCompact(SubmissionContext context) {
        return ThumbnailLayout.isCompact(context);
    }

    public static boolean isThumbnailMode(SubmissionContext context) {
        // isThumbnailMode and useSmallImage both return isThumbnail; usesThumbnails reads
        // hasThumbnail instead.
        return ThumbnailLayout.isThumbnail(context);
    }

    public static boolean useSmallImage(SubmissionContext context) {
        return ThumbnailLayout.isThumbnail(context);
    }

    public static boolean usesThumbnails(SubmissionContext context) {
        return ThumbnailLayout.hasThumbnail(context);
    }

    public static boolean isCompactLayout(SubmissionContext context) {
        return ThumbnailLayout.isNoImage(context);
    }

    public static boolean isCommentLineHidden(SubmissionContext context) {
        // isCommentLineHidden and isSet both return showsBlurredThumbnail for the context.
        return ThumbnailLayout.showsBlurredThumbnail(context);
    }

    public static boolean isSet(SubmissionContext context) {
        return ThumbnailLayout.showsBlurredThumbnail(context);
    }

    public static boolean loadThumbnailImages(SubmissionContext context) {
        return ThumbnailLayout.showsThumbnailImage(context);
    }

    public static SubmissionLayouts.ImageStyle getPreviewAspect(SubmissionContext context) {
        // The only method here that returns an ImageStyle value instead of a boolean.
        return ThumbnailLayout.getThumbnailType(context);
    }

    public static boolean showTypeIconForImages(SubmissionContext context) {
        return ThumbnailLayout.showsIconOnImages(context);
    }

    public static boolean showTypeIconOnThumbnail(SubmissionContext context) {
        return ThumbnailLayout.showsIconWithThumbnail(context);
    }
}
