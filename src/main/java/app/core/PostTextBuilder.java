/*
 * Builds the plain strings and styled SpannableStringBuilder pieces of post and comment headers by
 * forwarding each call to ContributionSpans, which does all the formatting. Several methods come
 * in pairs that reach the same ContributionSpans method with the same arguments, so either name
 * gives the same result. No state is held here; the only work of its own is taking a Context from
 * a View or resolving a theme from an Activity before the call.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;

import java.util.List;

import app.comments.CommentViewModel;
import app.presenter.SubmissionContext;
import app.util5.ContributionSpans;

import net.dean.jraw.models.Awards.Award;
import net.dean.jraw.models.Comment;
import net.dean.jraw.models.Contribution;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Submission;

import theme.ResolvedTheme;
import theme.ThemeCache;

public class PostTextBuilder {

    /**
     * Accepts any PublicContribution, while buildTitle below accepts only a Submission; both call
     * plainBody, so for a Submission they return the same string.
     */
    public static String getTitle(PublicContribution contribution) {
        return ContributionSpans.plainBody(contribution);
    }

    public static String buildTitle(Submission submission) {
        return ContributionSpans.plainBody(submission);
    }

    /**
     * Takes the wider Contribution type, so posts and comments can both be passed.
     */
    public static String getAuthorName(Contribution contribution) {
        return ContributionSpans.authorName(contribution);
    }

    public static boolean isAuthorHidden(Submission submission) {
        return ContributionSpans.isDeletedAuthor(submission);
    }

    public static String getSubredditName(Submission submission) {
        return ContributionSpans.displayName(submission);
    }

    public static String buildSubredditText(Submission submission) {
        return ContributionSpans.subredditLabel(submission);
    }

    public static List<Award> getAwards(PublicContribution contribution) {
        return ContributionSpans.filterAwards(contribution);
    }

    public static SpannableStringBuilder buildTimestamp(Submission submission, View view) {
        return ContributionSpans.distinguishedSpan(submission, view);
    }

    public static SpannableStringBuilder buildSuffix(Submission submission) {
        return ContributionSpans.submissionBadge(submission);
    }

    /**
     * decorateInfo and build make the same call; the builder is handed on together with the
     * submission, context, view and submission context.
     */
    public static SpannableStringBuilder decorateInfo(SpannableStringBuilder s, Submission submission, Context context,
                                                      View view, SubmissionContext submissionContext) {
        return ContributionSpans.finishSpans(s, submission, context, view, submissionContext);
    }

    public static SpannableStringBuilder build(SpannableStringBuilder s, Submission submission, Context context,
                                               View view, SubmissionContext submissionContext) {
        return ContributionSpans.finishSpans(s, submission, context, view, submissionContext);
    }

    public static void prepare() {
        ContributionSpans.prepare();
    }

    public static CharSequence getSeparator() {
        return ContributionSpans.commentInfoSeparator();
    }

    public static CharSequence getTimeText(Comment comment) {
        return ContributionSpans.timestampLabel(comment);
    }

    public static String getScoreText(Comment comment) {
        return ContributionSpans.editedText(comment);
    }

    public static SpannableStringBuilder buildFlairLine(Comment comment, View view) {
        // The Context comes from the view, so a null view throws here; buildCommentInfo gives the
        // same result when passed that view's own context.
        return ContributionSpans.buildCommentFlair(comment, view.getContext(), view);
    }

    public static SpannableStringBuilder buildCommentInfo(Comment comment, Context context, View view) {
        return ContributionSpans.buildCommentFlair(comment, context, view);
    }

    /**
     * Resolves the theme from the activity through ThemeCache before building, whereas the
     * overload below takes an already resolved theme, also needs the submission and goes to
     * buildCommentAuthorLine.
     */
    public static SpannableStringBuilder buildAuthorLine(Comment comment, Activity activity) {
        return ContributionSpans.buildAuthorLine(ThemeCache.getThemeForContext(activity), comment);
    }

    public static SpannableStringBuilder buildAuthorLine(Submission submission, Comment comment, ResolvedTheme theme) {
        return ContributionSpans.buildCommentAuthorLine(submission, comment, theme);
    }

    /**
     * Same call as buildAuthorLine(Submission, Comment, ResolvedTheme), so both return the same
     * result for the same arguments.
     */
    public static SpannableStringBuilder buildAuthorName(Submission submission, Comment comment, ResolvedTheme theme) {
        return ContributionSpans.buildCommentAuthorLine(submission, comment, theme);
    }

    public static SpannableStringBuilder buildBadgeLine(Comment comment, View view) {
        return ContributionSpans.buildAwardsLine(comment, view);
    }

    /**
     * Gives the same result as buildBadgeLine for the same comment and view.
     */
    public static SpannableStringBuilder buildAwards(Comment comment, Context context, View view) {
        return ContributionSpans.buildAwardsLine(comment, view);
    }

    public static SpannableStringBuilder buildStatusPrefix(Comment comment) {
        return ContributionSpans.stickiedSpan(comment);
    }

    public static SpannableStringBuilder buildLockedMark(Comment comment, View view) {
        return ContributionSpans.distinguishedSpan(comment, view);
    }

    public static SpannableStringBuilder buildProfilePic(Comment comment, View view) {
        return ContributionSpans.buildUserFlair(comment, view);
    }

    public static SpannableStringBuilder buildFlair(Comment comment, Context context) {
        return ContributionSpans.cakeIconFor(comment, context);
    }

    /**
     * The two ints are passed on unchanged to buildKarmaLabel.
     */
    public static SpannableStringBuilder buildUserInfo(Comment comment, int foreground, int background) {
        return ContributionSpans.buildKarmaLabel(comment, foreground, background);
    }

    public static SpannableStringBuilder buildStickyMark(Comment comment, ResolvedTheme theme) {
        return ContributionSpans.authorUnderlined(comment, theme);
    }

    public static SpannableStringBuilder buildScoreAndTime(Comment comment, Context context) {
        return ContributionSpans.commentScore(comment, context);
    }

    public static SpannableStringBuilder buildLabel(Comment comment, View view) {
        return ContributionSpans.buildBodyText(comment, view);
    }

    public static boolean isReadOnly(CommentViewModel commentViewModel) {
        // Takes the whole CommentViewModel rather than a Comment; the answer comes from
        // ContributionSpans.isHiddenItem.
        return ContributionSpans.isHiddenItem(commentViewModel);
    }
}
