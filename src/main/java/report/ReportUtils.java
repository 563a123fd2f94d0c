/*
 * Static helpers for reporting: two near-identical dialogs that collect a free-text reason and
 * start a report task for a contribution or a user, a launcher for ReportDialog, and a prefilled
 * message to the report account. A per-subreddit cache records whether free-form reports are
 * allowed. checkFreeFormReports fills it from a submission's JSON and getFreeFormReportCached
 * reads it, so the free-form option appears after a submission from that subreddit has been
 * checked.
 */
package report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.LruCache;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.browser.ReportDialog;
import app.actions.ContributionActions;
import app.util5.AppUtils;
import app.util5.ContributionCache;
import app.util5.UiHelper;

import theme.ThemeCache;

import com.fasterxml.jackson.databind.JsonNode;

import net.dean.jraw.models.Contribution;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Submission;

import o.o.joey.Activities.ReplyActivity;
import o.o.joey.MyApplication;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.apache.commons.lang3.StringUtils;

import java.util.UUID;

public class ReportUtils {
    /**
     * Keyed by subreddit name; holds at most 500 entries and drops the least recently used beyond
     * that, after which that subreddit counts as unchecked again.
     */
    public static LruCache<String, Boolean> freeFormCache = new LruCache<>(500);


    public static void reportContribution(final Context context, final Contribution contribution) {
        if(context == null || contribution == null) {
            return;
        }
        // A one-element array because the anonymous callbacks can capture only effectively final
        // locals; the input callback writes the reason and the positive callback reads it.
        final String[] reason = new String[1];
        // alwaysCallInputCallback makes the input callback run as the text changes, so reason[0]
        // holds the current text when Report is pressed; the input allows 0 to 100 characters and
        // uses the theme's warning color when out of range.
        UiHelper.showFullscreenDialog(AppUtils.createStyledDialogBuilder(context)
                .input(context.getString(R.string.report_reason), null, true, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        reason[0] = input.toString();
                    }
                })
                .inputRange(0, 100, ThemeCache.getThemeForContext(context).getWarningColor())
                .positiveText(R.string.report)
                .title("Report")
                .negativeText(R.string.cancel)
                .alwaysCallInputCallback()
                .onNegative(null)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        new ContributionActions.ReportContributionTask(contribution, reason[0]).start();

                    }
                })
                .build());
    }

    /**
     * Same dialog as reportContribution, but a blank username returns early and the reason goes to
     * a ReportUserTask.
     */
    public static void reportUser(final Context context, final String username) {
        if(context == null || StringUtils.isBlank(username)) {
            return;
        }
        final String[] reason = new String[1];
        UiHelper.showFullscreenDialog(AppUtils.createStyledDialogBuilder(context)
                .input(context.getString(R.string.report_reason), null, true, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        reason[0] = input.toString();
                    }
                })
                .inputRange(0, 100, ThemeCache.getThemeForContext(context).getWarningColor())
                .positiveText(R.string.report)
                .title("Report")
                .negativeText(R.string.cancel)
                .alwaysCallInputCallback()
                .onNegative(null)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        new ContributionActions.ReportUserTask(username, reason[0]).start();

                    }
                })
                .build());
    }

    /**
     * Returns false for a null name but null for a subreddit not yet cached; BooleanUtils.isTrue
     * in the view model treats both as not allowed.
     */
    public static Boolean getFreeFormReportCached(String subreddit) {
        if (subreddit == null) {
            return false;
        }
        return freeFormCache.get(subreddit);
    }

    /**
     * Does nothing unless the current activity is a FragmentActivity. The contribution is stored
     * in ContributionCache under a fresh random UUID, and the dialog receives only that id.
     */
    public static void showReportFragment(PublicContribution contribution) {
        if (contribution == null) {
            return;
        }
        Activity activity = MyApplication.getCurrentActivity();
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
        String id = UUID.randomUUID().toString();
        ContributionCache.getInstance().putContribution(id, contribution);
        ReportDialog reportDialog = ReportDialog.newInstance(id);
        reportDialog.show(fm, "report_frag");

    }

    /**
     * Opens ReplyActivity prefilled as a message to the report recipient; isUser picks the
     * user-report subject, and contributionId is formatted into the body.
     */
    public static void messageReport(Context context, boolean isUser, String contributionId) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, ReplyActivity.class);
        intent.putExtra("extra_message", true);
        intent.putExtra("extra_username", AppUtils.getString2(R.string.reddit_report));
        intent.putExtra("extra_message_subject", AppUtils.getString2(isUser ? R.string.report_user_via_msg_subject : R.string.report_via_msg_subject));
        intent.putExtra("extra_body", AppUtils.getFormattedString(R.string.report_via_msg_body, contributionId));
        context.startActivity(intent);
    }

    /**
     * A null name or value is ignored, so this path never stores null.
     */
    private static void cacheFreeFormReport(String subreddit, Boolean isFreeFormReport) {
        if (subreddit != null && isFreeFormReport != null) {
            ReportUtils.freeFormCache.put(subreddit, isFreeFormReport);
        }
    }

    /**
     * Checks each subreddit once: an existing cache entry ends the call. The flag is read from
     * sr_detail.free_form_reports in the submission's raw JSON, only when that path is present and
     * non-null. Any exception is swallowed and leaves the subreddit uncached.
     */
    public static void checkFreeFormReports(Submission thread) {
        if (thread == null) {
            return;
        }
        try {
            if (freeFormCache.get(thread.getSubredditName()) != null) {
                return;
            }

            JsonNode rootNode = thread.getDataNode();
            if (AppUtils.hasNonNullAtPath(rootNode, "sr_detail", "free_form_reports")) {
                cacheFreeFormReport(thread.getSubredditName(), rootNode.get("sr_detail").get("free_form_reports").asBoolean());
            }
        } catch (Throwable ignored) {

        }
    }

}
