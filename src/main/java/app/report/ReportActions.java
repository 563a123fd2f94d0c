/*
 * Entry points for reporting Reddit content. Two input dialogs send a contribution or user report
 * with the typed reason. One method launches the rule-based ReportDialog fragment, and another
 * opens ReplyActivity to report by message. A per-subreddit cache records whether free-form
 * reports are allowed: cacheFreeFormFlag fills it from a submission's JSON when
 * sr_detail.free_form_reports is present, and getFreeFormFlag reads it.
 */
package app.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.LruCache;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fasterxml.jackson.databind.JsonNode;

import theme.ThemeCache;

import app.browser.ReportDialog;
import app.actions.ContributionActions;
import app.util5.ContributionCache;
import app.core.DialogUtils;
import app.core.DialogUtils2;

import java.util.UUID;

import net.dean.jraw.models.Contribution;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Submission;

import o.o.joey.Activities.ReplyActivity;
import o.o.joey.MyApplication;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.apache.commons.lang3.StringUtils;

public class ReportActions {
    /**
     * Maps submission.getSubredditName() to the free_form_reports value, holding at most 500 entries with the
     * least recently used evicted first.
     */
    public static LruCache<String, Boolean> freeFormReportCache = new LruCache<>(500);

    public static void reportContribution(Context context, Contribution contribution) {
        if (context == null || contribution == null)
            return;

        // A one-element array lets the anonymous input callback write the reason that the positive
        // callback later reads; it stays null if the user never types.
        final String[] reason = new String[1];

        MaterialDialog reportDialog = DialogUtils2.builder(context)
                .input(context.getString(R.string.report_reason), null, true, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        reason[0] = input.toString();
                    }
                })
                .inputRange(0, 100, ThemeCache.getThemeForContext(context).getAccentColor())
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
                .build();

        DialogUtils.showDialog(reportDialog);
    }

    public static void reportUser(Context context, final String redditId) {
        // Null or blank ids are dropped before any dialog is built.
        if (context == null || StringUtils.isBlank(redditId))
            return;

        final String[] reason = new String[1];

        MaterialDialog reportDialog = DialogUtils2.builder(context)
                .input(context.getString(R.string.report_reason), null, true, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        reason[0] = input.toString();
                    }
                })
                .inputRange(0, 100, ThemeCache.getThemeForContext(context).getAccentColor())
                .positiveText(R.string.report)
                .title("Report")
                .negativeText(R.string.cancel)
                .alwaysCallInputCallback()
                .onNegative(null)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        new ContributionActions.ReportUserTask(redditId, reason[0]).start();
                    }
                })
                .build();

        DialogUtils.showDialog(reportDialog);
    }

    public static Boolean getFreeFormFlag(String subredditId) {
        if (subredditId == null)
            return Boolean.FALSE;
        // Returns null, not FALSE, when the key has no cached entry, so callers must treat null as
        // unknown.
        return freeFormReportCache.get(subredditId);
    }

    public static void showReportFragment(PublicContribution publicContribution) {
        if (publicContribution == null)
            return;
        Activity currentActivity = MyApplication.getCurrentActivity();
        // A FragmentActivity is needed for its support FragmentManager; with any other current
        // activity, nothing is shown.
        if (!(currentActivity instanceof FragmentActivity)) return;
        FragmentManager fragmentManager = ((FragmentActivity) currentActivity).getSupportFragmentManager();
        // The contribution reaches the fragment through ContributionCache under a random key, and
        // ReportDialog receives only that key.
        String key = UUID.randomUUID().toString();
        ContributionCache.getInstance().putContribution(key, publicContribution);
        ReportDialog.newInstance(key).show(fragmentManager, "report_frag");
    }

    public static void sendReportMessage(Context context, boolean isUser, String bodyText) {
        if (context == null)
            return;
        Intent intent = new Intent(context, ReplyActivity.class);
        intent.putExtra("extra_message", true);
        intent.putExtra("extra_username", DialogUtils2.getString(R.string.reddit_report));
        // isUser picks the subject string, and the body wraps bodyText in the report_via_msg_body
        // format.
        intent.putExtra("extra_message_subject", DialogUtils2.getString(isUser ? R.string.report_user_via_msg_subject : R.string.report_via_msg_subject));
        intent.putExtra("extra_body", DialogUtils2.formatString(R.string.report_via_msg_body, bodyText));
        context.startActivity(intent);
    }

    private static void storeFreeFormFlag(String subredditId, Boolean flag) {
        // Null keys or flags are skipped, because LruCache.put throws on a null key or value.
        if (subredditId == null || flag == null) return;
        freeFormReportCache.put(subredditId, flag);
    }

    /**
     * Caches the flag at most once per submission.getSubredditName() key. Any exception while reading the JSON
     * leaves the cache unchanged.
     */
    public static void cacheFreeFormFlag(Submission submission) {
        if (submission == null)
            return;
        try {
            // A cached value is never refreshed here, so the first flag seen for a subreddit stays
            // until it is evicted.
            if (freeFormReportCache.get(submission.getSubredditName()) != null) {
                return;
            }

            JsonNode node = submission.getDataNode();
            // hasPath is checked first so that the chained get calls below do not land on a
            // missing node.
            if (DialogUtils2.hasPath(node, "sr_detail", "free_form_reports")) {
                storeFreeFormFlag(submission.getSubredditName(), node.get("sr_detail").get("free_form_reports").asBoolean());
            }
        } catch (Throwable e) {

        }
    }
}
