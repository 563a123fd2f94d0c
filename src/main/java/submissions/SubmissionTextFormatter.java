/*
 * Builds the styled metadata text shown for a submission. It makes a badge line (status, flair,
 * NSFW, spoiler, OC), an info line (subreddit, timestamp, author, views, content type, upvote
 * ratio, domain, awards) and, for crossposts, a boxed summary of the parent post.
 * buildSubmissionText is the entry point and calls buildBadges, buildScoreText and
 * buildCrosspostHeader; buildCrosspostHeader in turn calls buildSubmissionText for the parent. The
 * single instance keeps a Guava cache of results for the default list view, keyed by Submission
 * object identity. getInstance registers that instance with PeekManager, so any peek state change
 * clears the cache, while invalidate drops one entry.
 */
package submissions;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import app.account.AccountCache;
import app.cache2.SubmissionCache;
import app.censor.ContentBlocker;
import app.censor.ThresholdGate;
import app.elmevel.ElmeVelManager;
import app.filter4.LinkClassifier;
import app.peek.PeekManager;
import app.prefs.ViewPrefs;
import app.presenter.SubmissionContext;
import app.presenter.SubmissionLayouts;
import app.settings.AppSettings;
import app.theme.FontPrefs;
import app.ui3.BadgeSpan;
import app.ui3.ColorSpan;
import app.ui3.ColorTextSpan;
import app.ui3.PaddedBackgroundSpan;
import app.ui3.PrimarySpan;
import app.ui3.SeparatorSpan;
import app.util5.AppUtils;
import app.util5.ColorCache;
import app.util5.CompactNumber;
import app.util5.ContributionSpans;
import app.util5.FontCache;
import app.util5.IconSpans;
import app.util5.PostUtils;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import joey.jacksonModels.SubmissionMonitor;

import net.dean.jraw.models.Submission;

import o.o.joey.CustomViews.HTMLTextView;
import o.o.joey.R;

import theme.ResolvedTheme;
import theme.ThemeCache;
import theme.ThemeManager;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class SubmissionTextFormatter implements PeekManager.PeekStateListener {

    /**
     * Set by the first getInstance() call, which also registers it as a PeekManager listener.
     */
    private static SubmissionTextFormatter instance;

    /**
     * weakKeys makes Guava compare keys by identity, so only the same Submission object gets a
     * hit, and an entry can go once its Submission is garbage-collected. Values are always built
     * for NORMAL_SUB_VIEW, not as a message and with a null view.
     */
    private LoadingCache<Submission, SpannableStringBuilder> textCache = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .weakKeys()
            .build(new CacheLoader<Submission, SpannableStringBuilder>() {
                @Override
                public SpannableStringBuilder load(Submission s) throws Exception {
                    return buildSubmissionText(s, SubmissionContext.NORMAL_SUB_VIEW, false, null);
                }
            });

    private SubmissionTextFormatter() {
    }

    /**
     * Appends the non-empty badges in a fixed order (submission badge, flair, NSFW, spoiler, OC).
     * Each one is preceded by whatever separatorIfNotEmpty returns for the text built so far, so
     * an empty result means no badge applies.
     */
    private static SpannableStringBuilder buildBadges(Submission submission, View holderView) {
        SpannableStringBuilder fullString = new SpannableStringBuilder();

        SpannableStringBuilder statusString = ContributionSpans.submissionBadge(submission);
        if (statusString.length() != 0) {
            fullString.append(ContributionSpans.separatorIfNotEmpty(fullString, " "));
            fullString.append(statusString);
        }

        ResolvedTheme theme = ThemeCache.getThemeForView(holderView);

        SpannableStringBuilder flairString = ContributionSpans.submissionFlairSpanOrEmpty(submission, theme.getSubjectBackground(), theme.getSubjectBackground());
        // Flair is dropped while refreshGate() is true and ContentBlocker flags getSubmissionFlair() as profane.
        if (!(ThresholdGate.getInstance().refreshGate() && submission != null && ContentBlocker.isProfaneName(submission.getSubmissionFlair())) && flairString.length() != 0) {
            flairString.setSpan(new SeparatorSpan(), 0, flairString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            fullString.append(ContributionSpans.separatorIfNotEmpty(fullString, " "));
            fullString.append(flairString);
        }

        // isTrue treats a null isNsfw() as false. The non-breaking spaces around the label pad it
        // inside the BadgeSpan without allowing a line break there.
        if (BooleanUtils.isTrue(submission.isNsfw())) {
            String nsfwText = "\u00A0NSFW\u00A0";
            SpannableStringBuilder nsfwString = new SpannableStringBuilder(nsfwText);
            BadgeSpan badgeSpan = new BadgeSpan(null, R.color.NSFW, R.color.white);
            nsfwString.setSpan(badgeSpan, 0, nsfwString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            fullString.append(ContributionSpans.separatorIfNotEmpty(fullString, " "));
            fullString.append(nsfwString);
        }

        // The spoiler badge reuses the NSFW colour pair; only the OC badge uses its own colour.
        if (ThumbnailLayout.isSpoiler(submission)) {
            String spoilerText = "\u00A0SPOILER\u00A0";
            SpannableStringBuilder spoilerString = new SpannableStringBuilder(spoilerText);
            BadgeSpan badgeSpan = new BadgeSpan(null, R.color.NSFW, R.color.white);
            spoilerString.setSpan(badgeSpan, 0, spoilerString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            fullString.append(ContributionSpans.separatorIfNotEmpty(fullString, " "));
            fullString.append(spoilerString);
        }

        if (PostUtils.isOriginalContent(submission)) {
            String ocText = "\u00A0OC\u00A0";
            SpannableStringBuilder ocString = new SpannableStringBuilder(ocText);
            BadgeSpan badgeSpan = new BadgeSpan(null, R.color.OC, R.color.white);
            ocString.setSpan(badgeSpan, 0, ocString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            fullString.append(ContributionSpans.separatorIfNotEmpty(fullString, " "));
            fullString.append(ocString);
        }

        return fullString;
    }

    /**
     * The number shown is getCommentCount(), not the score. When new-count display is on for the
     * context, it is compared with a stored earlier value. That value is the saved score from
     * SubmissionCache on the comment screen, the monitor's last comment count for tracking lists,
     * and the cache's current score everywhere else.
     */
    public static SpannableStringBuilder buildScoreText(Submission submission, SubmissionContext context, ResolvedTheme theme) {
        if (theme == null) {
            theme = ThemeManager.getInstance().getCurrentTheme();
        }

        // A null getCommentCount() counts as 0.
        int score = submission.getCommentCount() == null ? 0 : submission.getCommentCount();
        // shortCommentCount selects CompactNumber's short form; otherwise the full integer is
        // printed.
        String scoreString = AppSettings.shortCommentCount ? CompactNumber.format(score) : Integer.toString(score);
        SpannableStringBuilder fullString = new SpannableStringBuilder(scoreString);

        if (ViewPrefs.getInstance().isNewCommentCountVisible(context)) {

            Integer lastScore;
            if (context == SubmissionContext.COMMENTSCREEN) {
                lastScore = SubmissionCache.getInstance().loadEntry(submission) != null ? SubmissionCache.getInstance().loadEntry(submission).getSavedScore() : null;
            } else {
                if (SubmissionContext.isTrackingList(context)) {
                    SubmissionMonitor monitor = ElmeVelManager.getInstance().findComment(submission.getFullName());
                    lastScore = monitor != null ? monitor.getLastCommentCount() : null;
                } else {
                    lastScore = SubmissionCache.getInstance().loadEntry(submission) != null ? SubmissionCache.getInstance().loadEntry(submission).getCurrentScore() : null;
                }

            }

            // Only a rise is shown. With 120 now and 100 stored, the text becomes "120", a
            // non-breaking space and " +20 " in the accent colour. With 100 now and 120 stored, or
            // with no stored value, only "120" is shown.
            if (lastScore != null) {
                int scoreDifference = score - lastScore;
                if (scoreDifference > 0) {
                    String differenceString = AppSettings.shortCommentCount ? CompactNumber.format(scoreDifference) : Integer.toString(scoreDifference);
                    differenceString = "\u00A0+" + differenceString + "\u00A0";
                    // The accent colour comes from the theme for a null view, not from the theme
                    // parameter.
                    int color = ThemeCache.getThemeForView(null).getAccentColor();
                    SpannableStringBuilder differenceStringBuilder = new SpannableStringBuilder(differenceString);
                    differenceStringBuilder.setSpan(
                            new ColorTextSpan(color,
                                    color, null),
                            0, differenceStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    fullString.append("\u00A0");
                    fullString.append(differenceStringBuilder);
                }
            }
        }
        return fullString;
    }


    /**
     * Self posts are labelled before the URL is looked at. For links, ColorCache classifies the
     * URL and the switch groups the link types into video, gif, album, image, imgur link or
     * YouTube labels; every other type is shown as a web link.
     */
    private static String getContentTypeLabel(Submission submission) {
        boolean isSelf = BooleanUtils.isTrue(submission.isSelfPost());

        if (isSelf) {
            return AppUtils.getString2(R.string.content_type_selfpost);
        }

        String url = submission.getUrl();
        LinkClassifier.LinkType linkType = ColorCache.getInstance().getStyle(url);

        switch (linkType) {
            case MPD:
            case M3U8:
            case RPAN:
            case RGIF:
            case VID_ME:
            case REDDIT_V:
            case STREAMABLE:
                return AppUtils.getString2(R.string.content_type_video);
            case GIF:
            case GIPHY:
            case REDDIT_MP4:
                return AppUtils.getString2(R.string.content_type_gif);
            case VGY_ALBUM:
            case IMGUR_ALBUM:
            case REDDIT_GALLERY:
                return AppUtils.getString2(R.string.content_type_album);
            case IMAGE:
                return AppUtils.getString2(R.string.content_type_image);
            case IMGUR_LINK:
                return AppUtils.getString2(R.string.content_type_imgur_link);
            case YOUTUBE_VIDEO:
                return AppUtils.getString2(R.string.content_type_youtube_video);
            default:
                return AppUtils.getString2(R.string.content_type_weblink);
        }
    }

    /**
     * Returns an empty builder unless the submission has a crosspost parent. Otherwise it stacks
     * the parent's title (only when it differs), the parent's own metadata built as on the comment
     * screen, and a line with the comment icon, distinguished mark, comment count and the parent's
     * score between up and down arrows. The whole block is then painted on the subject background.
     */
    private static SpannableStringBuilder buildCrosspostHeader(Submission submission, View holderView) {
        SpannableStringBuilder fullString = new SpannableStringBuilder("");

        if (submission == null) return fullString;

        Submission parentSubmission = PostUtils.getCrosspostParent(submission);
        if (parentSubmission == null) return fullString;

        ResolvedTheme theme = ThemeCache.getThemeForView(holderView);

        // The parent's title is repeated only when getTitle() differs between the crosspost and its
        // parent.
        if (!StringUtils.equals(submission.getTitle(), parentSubmission.getTitle())) {
            // The title uses the tint colour when SubmissionCache already has an entry for the
            // parent, and the sticky colour otherwise.
            int colorValue = SubmissionCache.getInstance().hasEntryFor(parentSubmission) ? theme.getTintColor() : theme.getStickyColor();
            String parentTitle = ContributionSpans.plainBody(parentSubmission);
            SpannableStringBuilder title = new SpannableStringBuilder(parentTitle);
            title.setSpan(new ForegroundColorSpan(colorValue), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new ColorSpan(
                            FontPrefs.getInstance().getTitleTypeface().getTypeface()),
                    0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            fullString.append(title);
            fullString.append("\n");
        }

        // The parent's metadata goes through buildSubmissionText, which in turn calls
        // buildCrosspostHeader on the parent.
        fullString.append(buildSubmissionText(parentSubmission, SubmissionContext.COMMENTSCREEN, false, holderView));
        fullString.append("\n");
        fullString.append(IconSpans.getInstance().getCommentIcon());

        SpannableStringBuilder status = ContributionSpans.distinguishedSpan(parentSubmission, holderView);
        if (status.length() != 0) {
            fullString.append("\u00A0");
            fullString.append(status);
        }

        fullString.append("\u00A0");

        fullString.append(buildScoreText(parentSubmission, SubmissionContext.NORMAL_SUB_VIEW, theme));

        // This line shows the real score, unlike buildScoreText; shortScore selects
        // CompactNumber's short form, and otherwise the full integer is used.
        int scoreValue = parentSubmission.getScore();

        String label = AppSettings.shortScore ? CompactNumber.format(scoreValue) : Integer.toString(scoreValue);

        fullString.append("\u00A0\u00A0\u00A0");
        fullString.append(IconSpans.getInstance().getArrowUpIcon(true));
        fullString.append("\u00A0\u00A0");
        fullString.append(label);
        fullString.append("\u00A0\u00A0");
        fullString.append(IconSpans.getInstance().getArrowDownIcon());

        // Restyling runs after all text is appended and before the background span is set, so
        // every ColorSpan in the block, including those from the parent's metadata, is covered.
        updateSpanStyles(fullString);

        fullString.setSpan(new PaddedBackgroundSpan(
                        0,
                        theme.getSubjectBackground(),
                        4, 8),
                0, fullString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return fullString;
    }

    /**
     * Builds the badge line, then the info line, then the crosspost block, and adds each only if
     * it is non-empty. isMessage makes the badges end with a space instead of a line break and
     * leaves out the comment-count part. holderView only selects the theme and may be null.
     */
    public static SpannableStringBuilder buildSubmissionText(Submission submission, SubmissionContext context, boolean isMessage, View holderView) {
        SpannableStringBuilder contentString = new SpannableStringBuilder();
        if (submission == null) return contentString;

        SpannableStringBuilder badgesString = SubmissionTextFormatter.buildBadges(submission, holderView);
        if (badgesString.length() != 0) {
            contentString.append(badgesString);
            // Badges get their own line unless the text is for a message, or the COMPACT card type
            // is set outside the comment screen; e.g. COMPACT in a list view puts the badges and
            // the info on one line.
            boolean isCardLayout = !isMessage && (AppSettings.cardViewType != SubmissionLayouts.LayoutStyle.COMPACT || SubmissionContext.isCommentScreen(context));

            contentString.append(isCardLayout ? "\n" : " ");
        }

        SpannableStringBuilder infoString = new SpannableStringBuilder();
        // The context separator joins the subreddit dot, title, content type and domain; the other
        // items use the three spaces from separatorFor.
        String separator = ThumbnailLayout.getSeparatorText(context);

        SpannableStringBuilder titleString = ContributionSpans.buildBodyText(submission, holderView);
        // The dot is shown when the subreddit icon setting is on and either isTabletSmallLayout()
        // holds or isNsfw() is not true.
        SpannableStringBuilder dotString = (ViewPrefs.getInstance().isShowSubredditIcon() && (ThumbnailLayout.isTabletSmallLayout() || !BooleanUtils.isTrue(submission.isNsfw())))
                ? ContributionSpans.dotSpan(submission) : null;

        // When a dot is present it comes first and the title follows after a space; without a dot,
        // the title is joined using the context separator.
        if (dotString != null && dotString.length() != 0) {
            dotString.setSpan(new PrimarySpan(submission.getSubredditName(),
                            false),
                    0, dotString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoString.append(ContributionSpans.separatorIfNotEmpty(infoString, separator));
            infoString.append(dotString);
            if (titleString.length() > 0) {
                infoString.append(ContributionSpans.separatorIfNotEmpty(infoString, " "));
                infoString.append(titleString);
            }
        } else if (titleString.length() > 0) {
            infoString.append(ContributionSpans.separatorIfNotEmpty(infoString, separator));
            infoString.append(titleString);
        }

        // The comment icon, distinguished mark, comment count and submission badge appear in the
        // info line only where showsBlurredThumbnail holds, which needs an image style together
        // with the compact thumbnail action bar.
        boolean showBlurredInfo = !isMessage && ThumbnailLayout.showsBlurredThumbnail(context);

        if (showBlurredInfo) {
            infoString.append(ThumbnailLayout.separatorFor(infoString));
            infoString.append(IconSpans.getInstance().getCommentIcon());
            SpannableStringBuilder statusString = ContributionSpans.distinguishedSpan(submission, null);
            if (statusString.length() != 0) {
                infoString.append("\u00A0");
                infoString.append(statusString);
            }
            infoString.append("\u00A0");
            infoString.append(buildScoreText(submission, context, ThemeCache.getThemeForView(holderView)));

            SpannableStringBuilder galleryString = ContributionSpans.submissionBadge(submission);
            if (galleryString.length() != 0) {
                infoString.append("\u00A0");
                infoString.append(galleryString);
            }
        }

        // The timestamp is always appended, so for a non-null submission the info line is never
        // empty.
        String timestampString = ContributionSpans.timestampLabel(submission);
        infoString.append(ThumbnailLayout.separatorFor(infoString));
        infoString.append(IconSpans.getInstance().getTimeAgoIcon());
        infoString.append("\u00A0" + timestampString);

        // Author, karma label, distinguished mark and flair need authorInInfo or the comment
        // screen, plus a non-null getAuthor().
        if ((AppSettings.authorInInfo || SubmissionContext.isCommentScreen(context)) && submission.getAuthor() != null) {
            SpannableStringBuilder authorString = new SpannableStringBuilder("\u00A0");
            authorString.append(ContributionSpans.buildAuthorLine(ThemeCache.getThemeForView(holderView), submission));

            infoString.append(ThumbnailLayout.separatorFor(infoString));
            infoString.append(IconSpans.getInstance().getUserIconFallback());
            infoString.append(authorString);

            // AccountCache.isEnabled() returns false, so the karma label depends only on the post
            // user label setting.
            if (!AccountCache.isEnabled() && ViewPrefs.getInstance().isPostUserLabel()) {
                infoString.append(" ");
                infoString.append(ContributionSpans.buildKarmaLabel(submission, ThemeCache.getThemeForView(holderView).getSubjectBackground(), ThemeCache.getThemeForView(holderView).getSubjectBackground()));
            }

            SpannableStringBuilder distinguishedString = ContributionSpans.authorUnderlined(submission, ThemeCache.getThemeForView(holderView));
            if (distinguishedString != null) {
                infoString.append(" ");
                infoString.append(distinguishedString);
            }

            SpannableStringBuilder flairString = ContributionSpans.submissionFlairSpan(submission, ThemeCache.getThemeForView(holderView).getSubjectBackground(), ThemeCache.getThemeForView(holderView).getSubjectBackground());
            // Same flair gate as in buildBadges, but checked against getAuthorFlair().
            if (!(ThresholdGate.getInstance().refreshGate() && ContentBlocker.isProfaneName(submission.getAuthorFlair())) && flairString.length() != 0) {
                infoString.append(" ");
                infoString.append(flairString);
            }
        }

        // view_count is read from the raw data node only when it is present and non-null;
        // Jackson's asInt gives 0 for a value that cannot be read as a number.
        if (AppUtils.hasNonNullAtPath(submission.getDataNode(), "view_count")) {
            int viewCount = submission.getDataNode().get("view_count").asInt();
            SpannableStringBuilder viewCountString = new SpannableStringBuilder("\u00A0");
            viewCountString.append(Integer.toString(viewCount));

            infoString.append(ThumbnailLayout.separatorFor(infoString));
            infoString.append(IconSpans.getInstance().getEyeIcon());
            infoString.append(viewCountString);
        }

        // The text label stands in for the content type icon: it appears in the NO_IMAGE style or
        // when the content type icon is turned off.
        if (ThumbnailLayout.isNoImage(context) || !ViewPrefs.getInstance().isShowContentTypeIcon()) {
            infoString.append(ContributionSpans.separatorIfNotEmpty(infoString, separator));

            SpannableStringBuilder linkTypeString = new SpannableStringBuilder(getContentTypeLabel(submission));
            linkTypeString.setSpan(new StyleSpan(Typeface.BOLD), 0, linkTypeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            linkTypeString.setSpan(new UnderlineSpan(), 0, linkTypeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoString.append(linkTypeString);
        }

        if (submission.getUpvoteRatio() != null) {
            infoString.append(ThumbnailLayout.separatorFor(infoString));
            // The ratio becomes a whole percentage by truncation, e.g. 0.5 gives 50 and 0.999
            // gives 99.
            String upvoteString = AppUtils.getFormattedString(R.string.upvote_ratio, (int) (submission.getUpvoteRatio() * 100));
            infoString.append(IconSpans.getInstance().getArrowUpIcon(false)).append("\u00A0" + upvoteString);
        }

        // The domain follows the same context rule as the author: domainInInfo must be set, or the
        // context must be the comment screen.
        if ((AppSettings.domainInInfo || SubmissionContext.isCommentScreen(context)) && submission.getDomain() != null) {
            infoString.append(ContributionSpans.separatorIfNotEmpty(infoString, separator));
            infoString.append(submission.getDomain());
        }

        SpannableStringBuilder awardsString = ContributionSpans.buildAwardsLine(submission, holderView);
        if (awardsString.length() > 0) {
            infoString.append(ThumbnailLayout.separatorFor(infoString));
            infoString.append(awardsString);
        }

        contentString.append(infoString);

        // A blank line separates the crosspost block from the info line.
        SpannableStringBuilder crosspostString = SubmissionTextFormatter.buildCrosspostHeader(submission, holderView);
        if (crosspostString.length() != 0) {
            contentString.append("\n\n");
            contentString.append(crosspostString);
        }
        return contentString;
    }

    /**
     * Registration with PeekManager happens only on the call that creates the instance.
     */
    public static SubmissionTextFormatter getInstance() {
        if (instance == null) {
            instance = new SubmissionTextFormatter();
            PeekManager.getInstance().addListener(instance);
        }
        return instance;
    }

    // Replaces spans that use typeface 5 with fresh spans of the same typeface
    private static void updateSpanStyles(SpannableStringBuilder spannableStringBuilder) {
        if (spannableStringBuilder == null) return;

        // Runs under HTMLTextView.spannableLock so these span edits do not overlap other code
        // holding that lock. Typefaces are matched by reference to what FontCache returns for 5,
        // and each match is replaced by a new ColorSpan with the same range and flags. getSpans
        // returns an array, so removing spans inside the loop does not disturb the iteration.
        synchronized (HTMLTextView.spannableLock) {
            ColorSpan[] typeFaceSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), ColorSpan.class);
            for (ColorSpan typeFaceSpan : typeFaceSpans) {
                if (typeFaceSpan.getTypeface() == FontCache.getTypeface(5)) {
                    int start = spannableStringBuilder.getSpanStart(typeFaceSpan);
                    int end = spannableStringBuilder.getSpanEnd(typeFaceSpan);
                    int flags = spannableStringBuilder.getSpanFlags(typeFaceSpan);
                    spannableStringBuilder.removeSpan(typeFaceSpan);
                    spannableStringBuilder.setSpan(
                            new ColorSpan(
                                    FontCache.getTypeface(5)),
                            start, end, flags);
                }
            }
        }
    }

    @Override
    public void onPeekStateChanged(boolean state) {
        // Every cached text is dropped on any peek state change, whichever way the state changes.
        textCache.invalidateAll();
    }

    /**
     * Returns the cached text and builds it on a miss. If loading throws, the text is built
     * directly and not cached. A cached hit returns the stored builder itself, so changes a caller
     * makes to it show up on later calls.
     */
    public SpannableStringBuilder getSpannedText(Submission submission) {
        if (submission == null) return null;
        try {
            return textCache.get(submission);
        } catch (Exception e) {
            return buildSubmissionText(submission, SubmissionContext.NORMAL_SUB_VIEW, false, null);
        }
    }

    public void invalidate(Submission submission) {
        if (submission == null) return;
        // Removes only the entry for this exact object, because keys are compared by identity.
        textCache.invalidate(submission);
    }
}
