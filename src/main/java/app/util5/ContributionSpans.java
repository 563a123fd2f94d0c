/*
 * Builds the styled text pieces shown around posts, comments and messages. These include flair
 * chips, vote-colored score boxes, author lines with role labels, karma and account-age chips,
 * award rows, and lock, pin, archive and cake icons, plus plain string helpers for names, labels
 * and timestamps. Some builders leave placeholder spans on a single "." when no Context or View is
 * at hand: PendingSubredditSpan, FlairSpan and AwardTextSpan. finishSpans later swaps these, under
 * HTMLTextView.spannableLock, for FlairActionSpan and InlineFlairSpan objects bound to a Context
 * and View. Colors come from ThemeCache, display choices from ViewPrefs, CommentPrefs and
 * FontPrefs, and vote state from ContentStateCache.
 */
package app.util5;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.models.Awards.Award;
import net.dean.jraw.models.Comment;
import net.dean.jraw.models.Contribution;
import net.dean.jraw.models.Message;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Submission;

import o.o.joey.CustomViews.HTMLTextView;
import o.o.joey.MyApplication;
import o.o.joey.R;

import app.account.AccountCache;
import app.account.CachedAccount;
import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;
import app.accounts.SubredditCache;
import app.censor.BadWordFilter;
import app.censor.ThresholdGate;
import app.comments.CommentViewModel;
import app.notify.ContentStateCache;
import app.presenter.SubmissionContext;
import app.prefs.CommentPrefs;
import app.prefs.ViewPrefs;
import app.reddit.model.UserRole;
import app.reddit.model.Vote;
import app.theme.FontPrefs;
import app.ui3.ColorTextSpan;
import app.ui3.PrimarySpan;
import app.ui3.SecondarySpan;
import p9.AwardsSpan;
import p9.FlairActionSpan;
import p9.FlairSpan;
import p9.InlineFlairSpan;
import p9.PendingSubredditSpan;
import q9.AwardTextSpan;
import submissions.ThumbnailLayout;
import org.apache.commons.lang3.StringEscapeUtils;
import app.usertag.UserTags;
import app.lists.ListUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import theme.ResolvedTheme;
import theme.ThemeCache;
import net.dean.jraw.models.FlairTemplate;

public class ContributionSpans {

    /**
     * Pixel size for 14dp, computed once when the class loads. setUserFlairSpan gives it to every
     * InlineFlairSpan it creates, which is how award icons from buildAwardsLine and applyTextSpans
     * get their size.
     */
    private static final Integer textSize = DisplayUtils.dpToPx(14);

    /**
     * Called before a batch of spans is built; the shared text size above is ready once the class has loaded.
     */
    public static void prepare() {
    }

    /**
     * Unescapes the flair text from PostUtils.getIdOf and pads it with a non-breaking space on
     * each side, then covers the whole string with exactly one ColorTextSpan. A non-blank
     * background color string that ColorCache resolves wins, with black or white text. If that
     * string is blank, resolves to null or throws, the caller's BACKGROUND and FOREGROUND are used
     * instead. A null flair or empty flair text gives an empty builder.
     */
    public static SpannableStringBuilder flairSpan(FlairTemplate flair, int FOREGROUND, int BACKGROUND, Typeface typefaceToUse) {
        if (flair == null) {
            return new SpannableStringBuilder("");
        }
        String flairText = PostUtils.getIdOf(flair);
        if (StringUtils.isEmpty(flairText)) {
            return new SpannableStringBuilder("");
        }
        flairText = "\u00A0" + StringEscapeUtils.unescapeHtml4(flairText) + "\u00A0";
        SpannableStringBuilder s = new SpannableStringBuilder(flairText);
        boolean done = false;
        if (!StringUtils.isBlank(flair.getBackgroundColor())) {
            Integer colors = null;
            // Any exception from the color lookup leaves colors null, so control falls through to
            // the theme colors passed in.
            try {
                colors = ColorCache.getInstance().getColor(flair.getBackgroundColor());
            } catch (Exception e) {
                // nothing
            }
            if (colors != null) {
                done = true;
                int fg;
                // Black text only when getTextColor() is exactly "dark". Any other value, null
                // included, gives white.
                if (StringUtils.equals(flair.getTextColor(), "dark")) {
                    fg = Color.BLACK;
                } else {
                    fg = Color.WHITE;
                }
                s.setSpan(new ColorTextSpan(colors, fg, null, typefaceToUse), 0, s.length(), Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // done is set only after a resolved background color was applied, so the fallback span is
        // never stacked on top of the first one.
        if (!done) {
            s.setSpan(new ColorTextSpan(BACKGROUND,
                            FOREGROUND, null, typefaceToUse), 0,
                    s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /**
     * A null contribution gives an empty builder. colorSource only selects the theme through
     * ThemeCache.getThemeForView and is not otherwise read.
     */
    public static SpannableStringBuilder distinguishedSpan(PublicContribution contribution, View colorSource) {
        if (contribution == null) {
            return new SpannableStringBuilder("");
        }
        // When isLocked(), the result is the lock icon in the view's main text color; otherwise
        // it is empty.
        if (BooleanUtils.isTrue(contribution.isLocked())) {
            SpannableStringBuilder s = new SpannableStringBuilder(IconSpans.getInstance().getLockIcon());
            s.setSpan(new ForegroundColorSpan(ThemeCache.getThemeForView(colorSource).getMainTextColor()), 0, s.length()
                    , Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            return s;
        }
        return new SpannableStringBuilder("");
    }

    /**
     * Returns separator only when str already has content, so callers can append it before the
     * next piece without producing a leading separator. For example, "" with " · " gives "", while
     * "5y" with " · " gives " · ".
     */
    public static String separatorIfNotEmpty(CharSequence str, String separator) {
        if (str == null || str.length() == 0) {
            return "";
        }
        return separator;
    }

    /**
     * Returns a one-character "." carrying a PendingSubredditSpan, and only when two things hold:
     * the submission is in SubmissionCache2, and SubredditCache has a non-blank second value for
     * it. Otherwise the result is empty. applyFlairSpans later replaces the placeholder with an
     * InlineFlairSpan built from the same SubredditCache pair.
     */
    public static SpannableStringBuilder dotSpan(Submission contribution) {
        if (contribution == null) {
            return new SpannableStringBuilder("");
        }
        if (!SubmissionCache2.getInstance().contains(contribution)) {
            return new SpannableStringBuilder("");
        }
        Pair<String, String> subredditInfo = SubredditCache.getInstance().getSubredditInfo(contribution);
        if (subredditInfo != null && !StringUtils.isBlank(subredditInfo.second)) {
            SpannableStringBuilder s = new SpannableStringBuilder(".");
            s.setSpan(new PendingSubredditSpan(), 0,
                    s.length(), Spanned
                            .SPAN_EXCLUSIVE_EXCLUSIVE);
            return s;
        }
        return new SpannableStringBuilder("");
    }

    /**
     * Runs the three replacement passes in a fixed order while holding HTMLTextView.spannableLock:
     * FlairSpan to FlairActionSpan, then PendingSubredditSpan to InlineFlairSpan, then
     * AwardTextSpan to InlineFlairSpan. Each pass takes the same monitor again, which Java's
     * reentrant synchronized allows without blocking. When context is null, the first pass returns
     * a new empty builder, and that empty builder is what flows through the other passes and comes
     * back.
     */
    public static SpannableStringBuilder finishSpans(SpannableStringBuilder s,
                                                     Submission submission, Context context, View view,
                                                     SubmissionContext submissionPresenterContext) {
        synchronized (HTMLTextView.spannableLock) {
            s = replaceFlairSpans(s, submission, context, view);

            s = applyFlairSpans(s, submission, context, view, submissionPresenterContext);

            s = applyTextSpans(s, submission, context, view);

            return s;
        }
    }

    public static String submissionInfoSeparator() {
        return AppUtils.getString2(R.string.submission_info_seperator);
    }

    /**
     * Adds "r/" only when displayName yields a non-blank name, so an unknown subreddit gives ""
     * rather than a bare "r/".
     */
    public static String subredditLabel(Contribution contribution) {
        String s = displayName(contribution);
        if (!StringUtils.isBlank(s)) {
            s = "r/" + s;
        }
        return s;
    }

    /**
     * Reads FOREGROUND and BACKGROUND from the theme ThemeCache gives for context, then hands off
     * to buildFlairWithColors.
     */
    private static SpannableStringBuilder buildFlair(PublicContribution contribution, Context context,
                                                     View view) {
        int FOREGROUND = ThemeCache.getThemeForContext(context).getSubjectBackground();
        int BACKGROUND = ThemeCache.getThemeForContext(context).getSubjectBackground();
        return buildFlairWithColors(contribution, context, view, FOREGROUND,
                BACKGROUND);
    }

    /**
     * Author flair that PostUtils.isModerated accepts becomes a "." carrying a FlairActionSpan,
     * which is given the flair, the contribution and the view. Any other flair is rendered as text
     * by flairSpan, with the typeface chosen by flairTypeface. A null contribution, context or
     * flair gives an empty builder.
     */
    private static SpannableStringBuilder buildFlairWithColors(PublicContribution contribution,
                                                               Context context, View view, int FOREGROUND, int BACKGROUND) {
        if (contribution == null || context == null) {
            return new SpannableStringBuilder("");
        }
        FlairTemplate flair = contribution.getAuthorFlair();
        if (flair == null) {
            return new SpannableStringBuilder("");
        }
        if (PostUtils.isModerated(flair)) {
            SpannableStringBuilder s = new SpannableStringBuilder(".");
            FlairActionSpan span = new FlairActionSpan(context,
                    2);
            span.setFlair(flair);
            span.setContribution(contribution);
            span.setView(view);
            s.setSpan(span, 0,
                    s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return s;
        } else {
            Typeface typefaceToUse = flairTypeface(contribution);
            return flairSpan(flair, FOREGROUND,
                    BACKGROUND, typefaceToUse);
        }
    }

    /**
     * Author flair without a Context: the work goes through buildFlairText, so moderated flair
     * stays a FlairSpan placeholder until replaceFlairSpans binds it to a view.
     */
    private static SpannableStringBuilder buildFlairOf(PublicContribution contribution, int FOREGROUND,
                                                       int BACKGROUND) {
        if (contribution == null) {
            return new SpannableStringBuilder("");
        }
        FlairTemplate flair = contribution.getAuthorFlair();
        Typeface typefaceToUse = flairTypeface(contribution);
        return buildFlairText(typefaceToUse, flair, FOREGROUND, BACKGROUND);
    }

    /**
     * For moderated flair, this puts a FlairSpan holding the flair and both colors on a single "."
     * character. replaceFlairSpans later swaps that span for a FlairActionSpan once a Context and
     * View exist. Other flair is drawn as text by flairSpan. A null flair gives an empty builder.
     */
    public static SpannableStringBuilder buildFlairText(Typeface typefaceToUse, FlairTemplate flair, int FOREGROUND,
                                                        int BACKGROUND) {
        if (flair == null) {
            return new SpannableStringBuilder("");
        }
        if (PostUtils.isModerated(flair)) {
            SpannableStringBuilder s = new SpannableStringBuilder(".");
            s.setSpan(new FlairSpan(flair, FOREGROUND, BACKGROUND), 0,
                    s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return s;
        } else {
            return flairSpan(flair, FOREGROUND,
                    BACKGROUND, typefaceToUse);
        }
    }

    /**
     * Same path as buildFlairOf, but reads getSubmissionFlair() instead of the author flair.
     */
    private static SpannableStringBuilder buildSubmissionFlairText(Submission submission, int FOREGROUND,
                                                            int BACKGROUND) {
        if (submission == null) {
            return new SpannableStringBuilder("");
        }
        FlairTemplate flair = submission.getSubmissionFlair();
        Typeface typefaceToUse = flairTypeface(submission);
        return buildFlairText(typefaceToUse, flair, FOREGROUND, BACKGROUND);
    }


    /**
     * Collects every FlairSpan first, then processes each one in turn. A FlairActionSpan goes on
     * the same range, carrying the old span's flair together with the given view and contribution,
     * and the FlairSpan is removed. The builder is changed in place and returned. A null context
     * or s returns a new empty builder, and any spans in s are not carried over.
     */
    public static SpannableStringBuilder replaceFlairSpans(SpannableStringBuilder s, PublicContribution
            contribution, Context context, View view) {
        synchronized (HTMLTextView.spannableLock) {
            if (context == null || s == null) {
                return new SpannableStringBuilder("");
            }
            List<FlairSpan> spans = new ArrayList<>();
            for (FlairSpan span : s
                    .getSpans(0, s
                            .length(), FlairSpan.class)) {
                spans.add(span);
            }
            for (FlairSpan span : spans) {
                // Both positions must be read before removeSpan, because afterwards getSpanStart
                // and getSpanEnd return -1 for the detached span.
                int start = s.getSpanStart(span);
                int end = s.getSpanEnd(span);
                FlairActionSpan actionSpan = new FlairActionSpan(context,
                        2);
                actionSpan.setFlair(span.getFlair());
                actionSpan.setView(view);
                actionSpan.setContribution(contribution);
                s.setSpan(actionSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.removeSpan(span);
            }
            return s;
        }
    }

    public static SpannableStringBuilder commentScore(Comment comment, Context context) {

        String voteText;

        // When isScoreHidden(), the bracketed hidden_score text replaces the number and gets no
        // padding and no colored box.
        if (comment.isScoreHidden()) {
            voteText = "[" + context.getString(R.string.hidden_score) + "]";
        } else {
            if (CommentPrefs.getInstance().isShortCommentScore()) {
                voteText = CompactNumber.format(commentVoteScore(comment));

            } else {
                voteText = Integer.toString(commentVoteScore(comment));
            }

        }
        SpannableStringBuilder s = new SpannableStringBuilder();

        if (comment.isScoreHidden()) {
            s.append(voteText);
        } else {
            s.append("\u00A0\u00A0");
            s.append(voteText);
            s.append("\u00A0\u00A0");
            final int boxColor;

            // The box color follows the vote held in ContentStateCache, the same value
            // commentVoteScore adjusts the score toward. Any vote other than UPVOTE or DOWNVOTE
            // falls to the theme's subject background.
            switch (ContentStateCache.getVote(comment)) {
                case UPVOTE:
                    boxColor = context.getResources().getColor(R.color.upvote);
                    break;
                case DOWNVOTE:
                    boxColor = context.getResources().getColor(R.color.downvote);
                    break;
                case NO_VOTE:
                default:
                    boxColor = ThemeCache.getThemeForContext(context).getSubjectBackground();
            }
            int textColor = boxColor;
            s.setSpan(new ColorTextSpan(boxColor, textColor, context, null),0
                    , s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Hidden scores get no box, so for a logged-in user the vote shows by coloring the
        // bracketed text itself. With no vote, the text keeps its default color.
        if (AccountManager2.getInstance().isLoggedIn() && comment.isScoreHidden()) {

            if (ContentStateCache.getVote(comment) == Vote.UPVOTE) {
                s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.upvote)),0,
                        s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (ContentStateCache.getVote(comment) == Vote.DOWNVOTE) {
                s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.downvote)),0,
                        s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        if (comment.isControversial()) {
            s.append(" \u2020");
            int endPoint = s.length();
            int startPoint = endPoint-2;
            SuperscriptSpan superscriptSpan = new SuperscriptSpan();
            s.setSpan(superscriptSpan, startPoint, endPoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.75F);
            s.setSpan(sizeSpan, startPoint, endPoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return s;
    }

    /**
     * With the plaintext preference on, the result is only a colored text chip from
     * buildFlairWithDefaults. Otherwise buildFlair is used, which can return a FlairActionSpan
     * bound to view for moderated flair.
     */
    public static SpannableStringBuilder buildCommentFlair(Comment comment, Context context, View view) {
        if (CommentPrefs.getInstance().isPlaintextCommentAuthorFlair()) {
            return buildFlairWithDefaults(comment, context);
        } else {
            return buildFlair(comment, context, view);
        }
    }



    /**
     * Author flair on a post returns nothing at all when the show-post-author-flair preference is
     * off. With the plaintext preference on, the result comes from buildFlairPlain. Otherwise it
     * comes from buildFlairOf, which may leave a FlairSpan for replaceFlairSpans to finish.
     */
    public static SpannableStringBuilder submissionFlairSpan(Submission submission, int fG, int bG) {
        if (!ViewPrefs.getInstance().isShowPostAuthorFlair()) {
            return new SpannableStringBuilder("");
        }

        if (ViewPrefs.getInstance().isPlaintextPostAuthorFlair()) {
            return buildFlairPlain(submission, fG, bG);
        } else {
            return buildFlairOf(submission, fG, bG);
        }
    }

    public static SpannableStringBuilder submissionFlairSpanOrEmpty(Submission submission, int fG, int bG) {
        // Post flair uses getSubmissionFlair() and the same show and plaintext preferences.
        if (!ViewPrefs.getInstance().isShowPostFlair()) {
            return new SpannableStringBuilder("");
        }

        if (ViewPrefs.getInstance().isPlaintextPostFlair()) {
            return submissionFlairText(submission, fG, bG);
        } else {
            // As in submissionFlairSpan, moderated post flair may come back as a FlairSpan
            // placeholder that replaceFlairSpans binds later.
            return buildSubmissionFlairText(submission, fG, bG);
        }
    }

    public static SpannableStringBuilder stickiedSpan(PublicContribution contribution) {
        // Submissions use isStickied(); comments read the "stickied" field of getDataNode().
        boolean stickied =
                (contribution instanceof Submission && BooleanUtils.isTrue(((Submission) contribution).isStickied()))
                        || (contribution instanceof Comment && contribution.getDataNode().get("stickied").asBoolean());

        if (stickied) {
            // The pin color is the main text color of the theme ThemeCache returns for a null
            // view.
            return stickiedText(ThemeCache.getThemeForView(null).getMainTextColor());
        } else {
            return new SpannableStringBuilder("");
        }
    }

    /**
     * Appends a space after the pin icon and colors the whole string. The 1.4x size span stops at
     * length - 1, so the trailing space keeps its normal size. For a one-character icon, the
     * length is 2 and the size span covers 0 to 1.
     */
    public static SpannableStringBuilder stickiedText(int colour) {
        SpannableStringBuilder s = new SpannableStringBuilder(IconSpans.getInstance().getPinIcon());
        s.append(" ");
        s.setSpan(new ForegroundColorSpan(colour), 0, s.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new RelativeSizeSpan(1.4f), 0, s.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * Reads getSubredditName() for submissions and comments, getSubreddit() for messages.
     * Other types and blank values give "".
     */
    public static String displayName(Contribution contribution) {
        String name = "";
        if (contribution instanceof Submission) {
            name = ((Submission) contribution).getSubredditName();
        } else if (contribution instanceof Comment) {
            name = ((Comment) contribution).getSubredditName();
        } else if (contribution instanceof Message) {
            name = ((Message) contribution).getSubreddit();
        }
        if (StringUtils.isBlank(name)) {
            name = "";
        }
        return name;
    }



    /**
     * Plain-text post flair uses the same unescaping and non-breaking padding as flairSpan. The
     * difference is that it always uses the caller's colors and the ColorTextSpan constructor with
     * no typeface, whatever color the flair itself carries. A null submission or empty flair text
     * gives an empty builder.
     */
    private static SpannableStringBuilder submissionFlairText(Submission contribution, int FOREGROUND, int BACKGROUND) {
        if (contribution == null) {
            return new SpannableStringBuilder("");
        }
        String flairText = PostUtils.getIdOf(contribution.getSubmissionFlair());
        if (StringUtils.isEmpty(flairText)) {
            return new SpannableStringBuilder("");
        }
        flairText = "\u00A0" + StringEscapeUtils.unescapeHtml4(flairText) + "\u00A0";
        SpannableStringBuilder s = new SpannableStringBuilder(flairText);
        s.setSpan(new ColorTextSpan(BACKGROUND,
                        FOREGROUND, null), 0,
                s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * Second pass of finishSpans: each PendingSubredditSpan left by dotSpan becomes a bordered,
     * rounded InlineFlairSpan. The SubredditCache pair supplies the span's background color
     * (first) and text (second). Unlike replaceFlairSpans, a missing context or submission, or a
     * null pair or second value, returns s unchanged with its placeholders still in place. A null
     * s gives a new empty builder.
     */
    public static SpannableStringBuilder applyFlairSpans(SpannableStringBuilder s,
                                                          Submission contribution, Context context,
                                                          View view, SubmissionContext submissionPresenterContext) {
        synchronized (HTMLTextView.spannableLock) {
            if (s == null) {
                return new SpannableStringBuilder("");
            }
            if (context == null || contribution == null) {
                return s;
            }

            // The pair is fetched once and shared by every placeholder in s.
            Pair<String, String> subredditInfo =
                    SubredditCache.getInstance().getSubredditInfo(contribution);

            if (subredditInfo == null || subredditInfo.second == null) {
                return s;
            }

            List<PendingSubredditSpan> spans = new ArrayList<>();
            for (PendingSubredditSpan span : s
                    .getSpans(0, s
                            .length(), PendingSubredditSpan.class)) {
                spans.add(span);
            }

            for (PendingSubredditSpan span : spans) {
                int start = s.getSpanStart(span);
                int end = s.getSpanEnd(span);
                InlineFlairSpan actionSpan = new InlineFlairSpan(context,
                        1);

                // The cached subreddit icon size from ViewPrefs is what the span gets as its text
                // size.
                int containerWidth = ViewPrefs.getInstance().getCachedSubredditIconSize();
                actionSpan.setTextSize(containerWidth);
                actionSpan.setBordered(true);
                actionSpan.setRounded(true);
                actionSpan.setView(view);

                actionSpan.setBackgroundColor(subredditInfo.first);
                actionSpan.setText(subredditInfo.second);

                s.setSpan(actionSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.removeSpan(span);
            }

            return s;
        }
    }

    public static String timestampLabel(Contribution contribution) {
        String ts = TimeUtils.getRelativeTimeShort(contribution.getCreated().getTime());
        if (StringUtils.isBlank(ts)) {
            ts = "just now";
        }
        if (contribution instanceof Comment) {
            Comment comment = (Comment) contribution;
            // The pencil mark U+270E and the edit time come only when getEdited() is non-null and
            // passes isPastTimestamp. Submissions do the same with getEdited().
            ts += (comment.getEdited() != null && isPastTimestamp(comment.getEdited()
                    .getTime())) ? (" \u270E " + TimeUtils.getRelativeTimeShort(comment.getEdited()
                    .getTime())) : "";
        } else if (contribution instanceof Submission) {
            Submission submission = (Submission) contribution;
            ts += (submission.getEdited() != null && isPastTimestamp(submission.getEdited().getTime())) ? (
                    " \u270E " +
                            TimeUtils
                            .getRelativeTimeShort(submission.getEdited().getTime())) : "";

        }
        return ts;
    }

    /**
     * Comments use the comment-info font preference and submissions the post-info font. Any other
     * type, null included, gives null, which flairSpan passes on to ColorTextSpan unchanged.
     */
    public static Typeface flairTypeface(PublicContribution commentOrPost) {
        Typeface typefaceToUse = null;

        if (commentOrPost instanceof Comment) {
            FontPrefs.FontOption fontFamily = FontPrefs.getInstance().getCommentInfoTypeface();
            typefaceToUse = fontFamily.getTypeface();
        } else if (commentOrPost instanceof Submission) {
            FontPrefs.FontOption fontFamily = FontPrefs.getInstance().getPostInfoTypeface();
            typefaceToUse = fontFamily.getTypeface();
        }
        return typefaceToUse;
    }

    /**
     * Adds "u/" unless the name already contains "[", so "[deleted]" stays as it is while
     * "someuser" becomes "u/someuser". A blank name or an unknown type gives "".
     */
    public static String authorLabel(Contribution contribution) {
        String s = authorName(contribution);
        if (!StringUtils.isBlank(s)) {
            if (!s.contains("[")) {
                s = "u/" + s;
            }
        } else {
            s = "";
        }
        return s;
    }


    /**
     * Returns null, not an empty builder, when UserTags has no non-blank tag for the author, so
     * callers must check for null. Otherwise the tag is padded with non-breaking spaces,
     * underlined and colored with the theme's accent color.
     */
    public static SpannableStringBuilder authorUnderlined(Contribution contribution, ResolvedTheme
            themeResolver) {
        String authorName = ContributionSpans.authorName(contribution);
        String tag = UserTags.getInstance().getTagText(authorName);
        if (StringUtils.isBlank(tag)) {
            return null;
        }
        SpannableStringBuilder s = new SpannableStringBuilder("\u00A0" + tag + "\u00A0");
        int BACKGROUND = themeResolver.getAccentColor();
        int FOREGROUND = themeResolver.getAccentColor();

        s.setSpan(new UnderlineSpan(), 0, s.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(FOREGROUND), 0, s.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    private static void appendCountSuffix(SpannableStringBuilder s, int suffix) {
        if (suffix > 1) {
            int start = s.length();
            String suffixString =
                    "\u2060" +
                            Integer.toString(suffix)
            ;
            s.append(suffixString);
        }
    }


    /**
     * Reads author_cakeday from the raw data node. A missing or null field gives false, as does a
     * null contribution.
     */
    public static boolean isCakeday(PublicContribution contribution) {
        if (contribution == null) {
            return false;
        }
        if (contribution.getDataNode().hasNonNull("author_cakeday")) {
            return contribution.getDataNode().get("author_cakeday").asBoolean();
        }
        return false;
    }

    /**
     * Puts a borderless InlineFlairSpan over start to end, sized by the shared textSize. The color
     * argument goes to setText; both callers here pass the ColorCache text for an award icon URL.
     */
    private static void setUserFlairSpan(Context context, SpannableStringBuilder s, int start, int end, String color,
                                         View view) {
        InlineFlairSpan span = new
                InlineFlairSpan(context, 1);
        span.setTextSize(textSize);
        span.setBordered(false);
        span.setView(view);
        span.setText(color);
        s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Returns true in three cases: a null contribution, a blank author or unknown type (authorName
     * then gives ""), or a name equal, ignoring case, to the deleted_in_square_brackets string.
     */
    public static boolean isDeletedAuthor(Contribution contribution) {
        if (contribution == null) {
            return true;
        }
        String s = authorName(contribution);
        if (StringUtils.isBlank(s) ||
                StringUtils.equalsIgnoreCase(s, AppUtils
                .getString2(R.string.deleted_in_square_brackets))
                ) {
            return true;
        }
        return false;
    }

    /**
     * The span is bordered with square corners and sized by the profile-picture preference. For
     * NSFW profiles when the NSFW comment profile-picture preference is off, setText is skipped
     * and a fixed background color is set instead, so the span never gets the image text.
     */
    private static void setAuthorSpan(Context context, SpannableStringBuilder s, int start, int end, String color,
                                      View view, boolean isNSFW) {
        InlineFlairSpan span = new
                InlineFlairSpan(context, 2);

        span.setBordered(true);
        span.setRounded(false);

        int size = CommentPrefs.getInstance().getProfilePicSize();
        span.setTextSize(size);

        span.setView(view);

        boolean shouldLoadImage = true;
        if (isNSFW && !CommentPrefs.getInstance().isNCommentProfilePic()) {
            shouldLoadImage = false;
        }

        if (shouldLoadImage) {
            span.setText(color);
        } else {
            span.setBackgroundColor("#FF575B");
        }

        s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * A case-insensitive match against exactly "[deleted]" or "[removed]". Null gives false, and
     * surrounding whitespace prevents a match.
     */
    public static boolean isRemovedText(String s) {
        if (s == null) {
            return false;
        }
        s = s.toLowerCase();
        return StringUtils.equalsAny(s, "[deleted]", "[removed]");
    }

    /**
     * Adjusts getScore() by the gap between the vote held in ContentStateCache and getVote(), so a
     * vote made on this device shows before the count catches up. Each step from getVote() toward
     * the cached vote is worth one point: a score of 10 with DOWNVOTE and a cached UPVOTE gives 12,
     * and UPVOTE with a cached NO_VOTE gives 9. When both agree, the score is returned unchanged.
     */
    private static int commentVoteScore(Comment comment) {
        int commentVoteCount = comment.getScore();

        switch (ContentStateCache.getVote(comment)) {
            case UPVOTE:
                if (comment.getVote() == Vote.NO_VOTE) {
                    commentVoteCount += 1;
                }
                if (comment.getVote() == Vote.DOWNVOTE) {
                    commentVoteCount += 2;
                }
                break;
            case DOWNVOTE:
                if (comment.getVote() == Vote.NO_VOTE) {
                    commentVoteCount -= 1;
                }
                if (comment.getVote() == Vote.UPVOTE) {
                    commentVoteCount -= 2;
                }
                break;
            case NO_VOTE:
                if (comment.getVote() == Vote.UPVOTE) {
                    commentVoteCount -= 1;
                }
                if (comment.getVote() == Vote.DOWNVOTE) {
                    commentVoteCount += 1;
                }
                break;
        }
        return commentVoteCount;
    }

    /**
     * Returns true for a null model, a model marked deleted, or a comment node whose comment
     * isDeletedAuthor accepts. A model that is not deleted and has no comment node gives false.
     */
    public static boolean isHiddenItem(CommentViewModel commentViewModel) {
        if (commentViewModel == null) {
            return true;
        }
        if (commentViewModel.isDeleted()) {
            return true;
        }
        if (commentViewModel.getCommentNode() != null
                && isDeletedAuthor(commentViewModel.getCommentNode().getComment
                ())) {
            return true;
        }
        return false;
    }

    /**
     * A null contribution gives a new empty list. Above zero, the minimum is inclusive: with a
     * minimum of 100, awards priced 50, 100 and 500 leave the 100 and 500 ones, in their original
     * order.
     */
    public static List<Award> filterAwards(PublicContribution commentOrPost) {
        List<Award> selectedAwards = new ArrayList<>();
        if (commentOrPost == null) {
            return selectedAwards;
        }
        int minCoinValueForAwards = ViewPrefs.getInstance().getMinCoinValueForAwards();
        List<Award> allAwards = commentOrPost.getAwards();
        // A minimum of zero or less returns getAwards() unfiltered. Otherwise a new list holds
        // only the awards whose getCoinPrice() is at least the minimum.
        if (minCoinValueForAwards <= 0 ) {
            return allAwards;
        }
        if (ListUtils.isNotEmpty(allAwards)) {
            for (Award award :
                    allAwards) {
                if (award.getCoinPrice().intValue() >= minCoinValueForAwards) {
                    selectedAwards.add(award);
                }
            }
        }
        return selectedAwards;
    }


    /**
     * Lower-cases getAuthor() before matching "[deleted]" or "[removed]". A null author gives
     * false.
     */
    public static boolean isDeletedSubmissionAuthor(Submission contribution) {
        if (contribution.getAuthor() != null) {
            String authorName = contribution.getAuthor().toLowerCase();
            if (StringUtils.equalsAny(authorName, "[deleted]", "[removed]")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Archived posts get the archive icon plus a space, colored with the subject background at
     * alpha 102/255, about 0.4. The icon is enlarged 1.2x, and the size span stops before the
     * trailing space. Posts that are not archived, and null, give an empty builder.
     */
    public static SpannableStringBuilder submissionBadge(Submission submission) {
        if (submission == null) {
            return new SpannableStringBuilder("");
        }
        if (BooleanUtils.isTrue(submission.isArchived())) {
            SpannableStringBuilder s = new SpannableStringBuilder(IconSpans.getInstance().getArchiveIcon());
            s.append(" ");
            int cInt = ThemeCache.getThemeForView(null).getSubjectBackground();
            int cA = 102;
            cInt = ColorUtils.colorWithAlpha(cInt, (float) cA / 255);
            s.setSpan(new ForegroundColorSpan(cInt), 0, s.length(), Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new RelativeSizeSpan(1.2f), 0, s.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return s;
        } else {
            return new SpannableStringBuilder("");
        }
    }

    /**
     * True only for positive times no later than now, so a zero or future edit time adds no edit
     * suffix in timestampLabel.
     */
    private static boolean isPastTimestamp(long ts) {
        return ts <= System
                .currentTimeMillis() && ts > 0;
    }

    /**
     * Labels are added in a fixed order. First comes the distinguished role, if any. FRIEND
     * follows when the author's exact-case name is in the FeatureFlags friends list, since
     * List.contains uses equals. YOU comes last when the author matches the logged-in username
     * ignoring case. A comment with a blank author, or any type other than submission or comment,
     * gives an empty list.
     */
    private static List<AuthorType> authorTypes(PublicContribution contribution){
        List<AuthorType> types = new ArrayList<>();
        String myUsername;
        if(contribution instanceof Submission){
            String op = ((Submission) contribution).getAuthor();
            AuthorType type = authorType(contribution);
            if(type != AuthorType.NONE){
                types.add(type);
            }
            List<String> friendsForUser = FeatureFlags.getInstance().getFriends();
            if(friendsForUser.contains(op)){
                types.add(AuthorType.FRIEND);
            }

            myUsername = AccountManager2.getInstance().getUsername();
            if(op.equalsIgnoreCase(myUsername)){
                types.add(AuthorType.YOU);
            }
        }
        else if(contribution instanceof Comment){
            String commentAuthor = ((Comment)contribution).getAuthor();
            if(StringUtils.isBlank(commentAuthor)){
                return types;
            }
            AuthorType type = authorType(contribution);
            if(type != AuthorType.NONE){
                types.add(type);
            }
            List<String> friendsForUser = FeatureFlags.getInstance().getFriends();
            if(friendsForUser.contains(commentAuthor)){
                types.add(AuthorType.FRIEND);
            }

            myUsername = AccountManager2.getInstance().getUsername();
            if(commentAuthor.equalsIgnoreCase(myUsername)){
                types.add(AuthorType.YOU);
            }
        }
        return types;
    }

    /**
     * Starts from the labels authorTypes gives for the comment and appends OP last when its author
     * equals the submission's author. A null submission skips the OP check entirely.
     */
    private static List<AuthorType> commentAuthorTypes(Submission submission, Comment
            comment){
        List<AuthorType> types = ContributionSpans.authorTypes(comment);
        if(submission != null){
            String op = submission.getAuthor();
            // The OP label needs the comment author to equal submission.getAuthor(). If that shared
            // name is blank, "[deleted]" or "[removed]", every label is dropped, not just OP. Two
            // null names count as equal and also end up here.
            if(StringUtils.equals(comment.getAuthor(), op)){
                if(StringUtils.isBlank(comment.getAuthor()) || StringUtils.equalsAny(comment
                        .getAuthor().toLowerCase(), "[deleted]", "[removed]")){
                    return new ArrayList<>();
                }
                types.add(AuthorType.OP);
            }
        }
        return types;
    }

    /**
     * Author flair as a plain chip: it never becomes an action span and never uses the flair's own
     * color fields. It uses the same unescaping and non-breaking padding as flairSpan, and a null
     * contribution or empty flair text gives an empty builder.
     */
    public static SpannableStringBuilder buildFlairPlain(PublicContribution commentOrPost, int FOREGROUND,
                                                          int BACKGROUND) {
        if (commentOrPost == null) {
            return new SpannableStringBuilder("");
        }
        FlairTemplate flair = commentOrPost.getAuthorFlair();
        String flairText = PostUtils.getIdOf(flair);
        if (StringUtils.isEmpty(flairText)) {
            return new SpannableStringBuilder("");
        }
        flairText = "\u00A0" + StringEscapeUtils.unescapeHtml4(flairText) + "\u00A0";
        SpannableStringBuilder s = new SpannableStringBuilder(flairText);
        s.setSpan(new ColorTextSpan(BACKGROUND, FOREGROUND, null)
                , 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * Reads both colors from the context's theme and builds the plain chip through
     * buildFlairPlain.
     */
    private static SpannableStringBuilder buildFlairWithDefaults(PublicContribution commentOrPost,
                                                          Context context) {
        int FOREGROUND = ThemeCache.getThemeForContext(context).getSubjectBackground();
        int BACKGROUND = ThemeCache.getThemeForContext(context).getSubjectBackground();
        return buildFlairPlain(commentOrPost, FOREGROUND, BACKGROUND);
    }

    /**
     * Builds a chip from the CachedAccount for the author_fullname field: an age part and a karma
     * part joined by a middle dot. Link karma is used for submissions and comment karma for
     * everything else. For example, with the perday type, 5000 karma over 100 days sends 50 to
     * CompactNumber.format with "/d" appended.
     */
    public static SpannableStringBuilder buildKarmaLabel(PublicContribution contribution,
                                                         int FOREGROUND, int BACKGROUND) {
        if (contribution == null) {
            return new SpannableStringBuilder("");
        }

        String s = contribution.data("author_fullname");
        // Without author_fullname, or without an account cached for it, the label is empty.
        if(s == null){
            return new SpannableStringBuilder("");
        }
        else {
            CachedAccount account = AccountCache.getInstance().getAccount(s);
            if(account == null){
                return new SpannableStringBuilder("");
            }
            ViewPrefs.AccountAgeLabelType accountAgeType = ViewPrefs.getInstance().getAccountAgeType();
            int karma = 0;
            if(contribution instanceof Submission){
                karma = account.linkKarma;
            }
            else{
                karma = account.commentKarma;
            }

            String display = "";
            // The all type always shows the compact age, and newaccount shows it only while the
            // account is younger than the configured day threshold. Any other type leaves the age
            // part empty.
            switch (accountAgeType) {
                case all:
                    display = TimeUtils.getRelativeTimeCompact(account.created);
                    break;
                case newaccount:
                    if(TimeUtils.daysSince(account.created) < ViewPrefs.getInstance().getNewAccountThreshold()){
                        display = TimeUtils.getRelativeTimeCompact(account.created);
                    }
                    break;
            }

            String karmaDisplay = "";
            ViewPrefs.KarmaLabelType karmaLabelType = ViewPrefs.getInstance().getKarmaType();
            switch (karmaLabelType) {
                case vanilla:
                    karmaDisplay = CompactNumber.format(karma);
                    break;
                case perday:
                    long days = TimeUtils.daysSince(account.created);
                    // With zero days, the full karma counts as the daily figure. The long cast
                    // truncates the quotient, so 7 karma over 2 days shows 3.
                    float perdayKarma = days != 0 ? (float)karma/(float)days : karma;
                    karmaDisplay = CompactNumber.format((long)perdayKarma) + "/d";
                    break;
            }

            if(!StringUtils.isEmpty(karmaDisplay)){
                // The middle dot, wrapped in non-breaking spaces, goes in only when an age part
                // exists, so karma alone shows without a leading dot.
                display += separatorIfNotEmpty(display, "\u00A0\u00B7\u00A0") + karmaDisplay;
            }

            // When both parts are empty, the result is an empty builder with no padding.
            if(StringUtils.isEmpty(display)){
                return new SpannableStringBuilder("");
            }

            // Five non-breaking spaces go before the text and two after, and the span covers
            // the padding as well.
            display = "\u00A0\u00A0\u00A0\u00A0\u00A0" + display + "\u00A0\u00A0";
            SpannableStringBuilder span = new SpannableStringBuilder(display);
            span.setSpan(new ColorTextSpan(BACKGROUND, FOREGROUND, null)
                    , 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        }
    }

    /**
     * With the profile-picture preference on and a contribution given, the result is a single
     * space. That space gets an InlineFlairSpan through setAuthorSpan only when ColorCache has
     * text for the author's profile image URL and the view no is non-null; otherwise the bare
     * space comes back. no supplies both the Context and the view.
     */
    public static SpannableStringBuilder buildUserFlair(PublicContribution contribution, View no) {
        if (CommentPrefs.getInstance().isCommentProfilePic() && contribution != null) {
            SpannableStringBuilder s = new SpannableStringBuilder(" ");
            String profileImageUrl = PostUtils.getProfileImageUrl(contribution);
            String text = ColorCache.getInstance().getText(profileImageUrl);
            if(text == null || no == null) {
                return s;
            }
            setAuthorSpan(no.getContext(), s, 0, s
                            .length(),
                    text, no,
                    PostUtils.isProfileOver18(contribution));
            return s;
        }
        else {
            return new SpannableStringBuilder("");
        }
    }

    /**
     * Reads getAuthor() for submissions, comments and messages. Other types and blank names
     * give "".
     */
    public static String authorName(Contribution contribution) {
        String name = "";
        if (contribution instanceof Submission) {
            name = ((Submission) contribution).getAuthor();
        } else if (contribution instanceof Comment) {
            name = ((Comment) contribution).getAuthor();
        } else if (contribution instanceof Message) {
            name = ((Message) contribution).getAuthor();
        }
        if (StringUtils.isBlank(name)) {
            name = "";
        }
        return name;
    }

    /**
     * Third pass of finishSpans: each AwardTextSpan that buildAwardsLine left for lack of a view
     * becomes the InlineFlairSpan setUserFlairSpan builds, reusing the span's stored text. A null
     * s gives a new empty builder, and a missing context or submission returns s unchanged.
     */
    public static SpannableStringBuilder applyTextSpans(SpannableStringBuilder s,
                                                       Submission contribution, Context context,
                                                       View view) {
        synchronized (HTMLTextView.spannableLock) {
            if (s == null) {
                return new SpannableStringBuilder("");
            }
            if (context == null || contribution == null) {
                return s;
            }

            List<AwardTextSpan> spans = new ArrayList<>();
            for (AwardTextSpan span : s
                    .getSpans(0, s.length(), AwardTextSpan.class)) {
                spans.add(span);
            }

            for (AwardTextSpan span : spans) {
                int start = s.getSpanStart(span);
                int end = s.getSpanEnd(span);
                setUserFlairSpan(context, s, start, end, span.getText(), view);
                s.removeSpan(span);
            }

            return s;
        }
    }

    /**
     * Assembles up to three parts, each controlled by a preference: one icon per award, an
     * award-count total and a coin total, all drawn from the awards filterAwards keeps. The
     * show-no-awards preference returns an empty builder straight away. Any non-empty result gets
     * a thin space in front and a single AwardsSpan over everything.
     */
    public static SpannableStringBuilder buildAwardsLine(PublicContribution contribution, View sourceView) {
        SpannableStringBuilder a = new SpannableStringBuilder("");
        if (ViewPrefs.getInstance().isShouldDisplayNoAwards()) {
            return a;
        }
        List<Award> selectedAwards = filterAwards(contribution);

        if (ListUtils.isNotEmpty(selectedAwards)) {
            // build icons
            if (ViewPrefs.getInstance().isShouldDisplayAwardIcon()) {
                for (Award award :
                        selectedAwards) {
                    SpannableStringBuilder awardSnippet = new SpannableStringBuilder(".");
                    String text = ColorCache.getInstance().getText(award.getIconUrl(65));
                    if (sourceView ==
                            null) {
                        // With no view, the icon text is parked in an AwardTextSpan for
                        // applyTextSpans to turn into an InlineFlairSpan later.
                        awardSnippet.setSpan(new AwardTextSpan(text), 0, awardSnippet.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        Context context = sourceView.getContext();

                        setUserFlairSpan(context, awardSnippet, 0, awardSnippet.length(), text, sourceView);
                    }
                    appendCountSuffix(awardSnippet, award.getCount());
                    // The three-space gap goes only between icons, never before the first, because
                    // a is still empty at that point.
                    a.append(separatorIfNotEmpty(a, "   "));
                    a.append(awardSnippet);
                }
            }

            // build total
            if (ViewPrefs.getInstance().isShouldDisplayAwardTotals()) {
                int count = totalAwardCount(selectedAwards);
                if (count > 0) {
                    a.append(ThumbnailLayout.separatorFor(a));
                    a.append(IconSpans.getInstance()
                            .getAwardIcon());

                    // The title color covers only the final character of a, which is the last
                    // character getAwardIcon() appended.
                    a.setSpan(new ForegroundColorSpan(ThemeCache.getThemeForView(sourceView).getTitleColor()), a.length() - 1, a.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (count > 1) {
                        a.append("\u00A0" + count);
                    }
                }
            }

            // build coin total
            if (ViewPrefs.getInstance().isShouldDisplayCoinTotalOfAwards()) {
                long coinTotal = totalAwardPoints(selectedAwards);
                if (coinTotal > 0) {
                    a.append(ThumbnailLayout.separatorFor(a));
                    a.append(IconSpans.getInstance()
                            .getCoinIcon());

                    a.setSpan(new ForegroundColorSpan(ThemeCache.getThemeForView(sourceView).getTitleColor()), a.length() - 1, a.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    a.append("\u00A0" + CompactNumber.format(coinTotal));
                }
            }
        }

        if (a.length() > 0) {
            // A new builder holding the thin space is created and a is appended to it;
            // SpannableStringBuilder.append carries a's spans along, shifted by the prefix length.
            a = new SpannableStringBuilder(AppUtils.getString2(R.string.thin_space)).append(a);
            a.setSpan(new AwardsSpan(), 0, a.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return a;
    }

    /**
     * A null or empty list gives 0, which buildAwardsLine treats as no total to show.
     */
    private static int totalAwardCount(List<Award> awards) {
        if (ListUtils.isEmpty(awards)) {
            return 0;
        }
        int totalAwards = 0;
        for (Award award :
                awards) {
            // Sums getCount(). For the two awards in totalAwardPoints this gives 4.
            totalAwards += award.getCount();
        }
        return totalAwards;
    }

    /**
     * Uses the accent color of the context's theme for the cake icon.
     */
    public static SpannableStringBuilder cakeIconFor(Comment comment, Context context) {
        int cakeColor =
                ThemeCache.getThemeForContext(context).getAccentColor();
        return cakeIcon(comment, cakeColor);
    }

    /**
     * Returns something only when isCakeday is true: the cake_icon string from
     * StringMatchUtils.getColoredTitle, recolored over its whole length. Otherwise the result is
     * an empty builder, which buildAuthorLine detects by its length.
     */
    public static SpannableStringBuilder cakeIcon(PublicContribution contribution, int color) {
        if (isCakeday(contribution)) {
            SpannableStringBuilder cake = StringMatchUtils.getColoredTitle(R.string.cake_icon);
            cake.setSpan(new ForegroundColorSpan(color), 0, cake.length(), Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            return cake;
        }
        return new SpannableStringBuilder();
    }

    /**
     * A null or empty list gives 0, and buildAwardsLine then shows no coin total.
     */
    private static long totalAwardPoints(List<Award> awards) {

        if (ListUtils.isEmpty(awards)) {
            return 0;
        }
        long totalAwardedPoints = 0;
        for (Award award :
                awards) {
            // Each award adds getCount() * getCoinPrice(): counts 3, 1 at prices 100, 500 total
            // 800.
            totalAwardedPoints += award.getCount() * award.getCoinPrice();
        }
        return totalAwardedPoints;
    }

    /**
     * The author of a submission or comment goes through BadWordFilter.censor whenever
     * ThresholdGate.refreshGate() returns true, and is then wrapped in a SecondarySpan. Any other
     * type gives an empty author. Next come the cake icon and one accent-colored label per
     * AuthorType, each after a space and in authorTypes order. For example, a moderator who is
     * also the logged-in user gets the MODERATOR label followed by the YOU label.
     */
    public static SpannableStringBuilder buildAuthorLine(ResolvedTheme theme, PublicContribution
            contribution) {
        String author = "";
        if(contribution instanceof Submission){
            author = ((Submission)contribution).getAuthor();
        }
        if(contribution instanceof Comment){
            author = ((Comment)contribution).getAuthor();
        }
        if(ThresholdGate.getInstance().refreshGate()){
            author = BadWordFilter.getInstance().censor(author, false);
        }
        List<AuthorType> types = ContributionSpans.authorTypes(contribution);
        SpannableStringBuilder builder = new SpannableStringBuilder
                (author);
        builder.setSpan(new SecondarySpan(author, true), 0, builder.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder cake = ContributionSpans.cakeIcon(contribution, theme.getAccentColor());
        if(cake.length() != 0){
            builder.append(" ");
            builder.append(cake);
        }
        if(types == null || types.isEmpty()){

        }
        else{
            for(AuthorType t : types){
                builder.append(" ");
                builder.append(ContributionSpans.authorTypeLabel(theme, t));
            }
        }

        return builder;
    }

    /**
     * Works like buildAuthorLine, with three differences: the name is also bold, no cake icon is
     * added, and the labels come from commentAuthorTypes, so OP can follow the other labels.
     * comment must be non-null.
     */
    public static SpannableStringBuilder buildCommentAuthorLine(Submission
            submission, Comment comment, ResolvedTheme theme){
        String author = comment.getAuthor();
        if(ThresholdGate.getInstance().refreshGate()){
            author = BadWordFilter.getInstance().censor(author, false);
        }
        List<AuthorType> types = ContributionSpans.commentAuthorTypes(submission, comment);
        SpannableStringBuilder builder = new SpannableStringBuilder
                (author);
        builder.setSpan(new SecondarySpan(author, true), 0, builder.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        if(types == null || types.isEmpty()){

        }
        else{
            for(AuthorType t : types){
                builder.append(" ");
                builder.append(ContributionSpans.authorTypeLabel(theme, t));
            }
        }

        return builder;
    }

    /**
     * Builds the subreddit name of a submission or comment, or "" for other types or a null name.
     * It carries a PrimarySpan and the accent color of the view's theme.
     */
    public static SpannableStringBuilder buildBodyText(PublicContribution contribution,
                                                       View view){
        String body = "";
        if(contribution instanceof Submission){
            body = ((Submission)contribution).getSubredditName();
        }
        else if(contribution instanceof Comment){
            body = ((Comment)contribution).getSubredditName();
        }
        if(body == null){
            body = "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(body);
        builder.setSpan(new PrimarySpan(body, true), 0, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final int BACKGROUND =
                ThemeCache.getThemeForView(view).getAccentColor()
                ;

        builder.setSpan(new ForegroundColorSpan(BACKGROUND),
                0
                , builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    public static String commentInfoSeparator() {
        return AppUtils.getString2(R.string.comment_info_seperator);
    }

    /**
     * NONE only signals that authorType found no role. authorTypes never adds it to a list, and
     * authorTypeLabel turns it into an empty builder.
     */
    private enum AuthorType{
        YOU,
        FRIEND,
        ADMIN,
        MODERATOR,
        SPECIAL,
        OP,
        NONE
    }

    /**
     * Checks the distinguished status in the order ADMIN, SPECIAL, MODERATOR; any other status
     * gives NONE.
     */
    private static AuthorType authorType(PublicContribution contribution){
        if(contribution.getDistinguishedStatus() == UserRole.ADMIN){
            return AuthorType.ADMIN;
        }

        if(contribution.getDistinguishedStatus() == UserRole.SPECIAL){
            return AuthorType.SPECIAL;
        }

        if(contribution.getDistinguishedStatus() == UserRole.MODERATOR){
            return AuthorType.MODERATOR;
        }

        return AuthorType.NONE;
    }

    /**
     * Looks up the resource string for the type, pads it with non-breaking spaces and covers it
     * with a ColorTextSpan in the accent color. NONE or a blank string gives an empty builder,
     * which the author-line builders still append after a space.
     */
    private static SpannableStringBuilder authorTypeLabel(ResolvedTheme
                                                                            themeResolver, AuthorType type){
        String typeString = "";
        switch (type){
            case YOU: typeString = AppUtils.getString2(R.string.author_type_you); break;
            case FRIEND: typeString = AppUtils.getString2(R.string.author_type_friend); break;
            case ADMIN: typeString = AppUtils.getString2(R.string.author_type_admin); break;
            case MODERATOR: typeString = AppUtils.getString2(R.string.author_type_moderator); break;
            case SPECIAL: typeString = AppUtils.getString2(R.string.author_type_special); break;
            case OP: typeString = AppUtils.getString2(R.string.author_type_op); break;
        }
        if(!StringUtils.isBlank(typeString)) {
            SpannableStringBuilder builder = new SpannableStringBuilder("\u00A0" + typeString +
                    "\u00A0");
            int BACKGROUND = themeResolver.getAccentColor();
            int FOREGROUND = themeResolver.getAccentColor();

            builder.setSpan(new ColorTextSpan(BACKGROUND, FOREGROUND, null), 0, builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }
        else{
            return new SpannableStringBuilder();
        }
    }

    /**
     * Takes the submission's title, or for a comment its getSubmissionTitle(), and strips the HTML
     * through Html.fromHtml, so "A &amp; B" becomes "A & B". A blank value or any other type gives
     * "".
     */
    public static String plainBody(PublicContribution contribution){
        String body = "";
        if(contribution instanceof Submission){
            body = ((Submission)contribution).getTitle();
        }
        else if(contribution instanceof Comment){
            body = ((Comment)contribution).getSubmissionTitle();
        }
        if(!StringUtils.isBlank(body)){
            Spanned spanned = Html.fromHtml(body);
            return spanned.toString();
        }
        return "";
    }

    /**
     * Returns plainBody for the comment, which is its submission's title with the HTML stripped.
     */
    public static String subredditTitle(Comment comment) {
        return plainBody(comment);
    }

    /**
     * Builds the comment flair using the view's own Context, so view must be non-null.
     */
    public static SpannableStringBuilder prefixSpan(Comment comment, View view) {
        return buildCommentFlair(comment, view.getContext(), view);
    }

    /**
     * Builds the author line with the theme of the given context.
     */
    public static SpannableStringBuilder authorSpan(Comment comment, Context context) {
        return buildAuthorLine(ThemeCache.getThemeForContext(context), comment);
    }

    public static String separator() {
        return commentInfoSeparator();
    }

    public static String timestamp(Comment comment) {
        return timestampLabel(comment);
    }

    /**
     * Returns the comment's award row from buildAwardsLine.
     */
    public static SpannableStringBuilder postTitleSpan(Comment comment, View view) {
        return buildAwardsLine(comment, view);
    }

    /**
     * Returns the plain text of commentScore, built with the application instance as Context.
     * Spans are lost, but the padding, brackets and dagger remain.
     */
    public static String editedText(Comment comment) {
        return commentScore(comment, MyApplication.getInstance()).toString();
    }
}
