/*
 * Builds share strings by URL-encoding text and inserting it into one template, and opens a URL
 * for translation in either a custom tab or the in-app browser. The template is loaded once when
 * the class initializes and is shared by all three format methods.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;

import java.net.URLEncoder;

import net.dean.jraw.models.Comment;
import net.dean.jraw.models.Submission;

import app.link.LinkHandler;
import app.config.TemplateLoader;
import o.o.joey.Activities.InternalBrowserActivity;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

public class ShareUtils {
    /**
     * Loaded in the static initializer; each format method supplies exactly one argument to it.
     */
    static String shareTemplate = TemplateLoader.load(DialogUtils2.getString(R.string.t_u));

    public static String formatEncodedUrl(String url) {
        if (url == null) {
            return "";
        }
        // Uses the single-argument encoder, so spaces become plus signs.
        String encodedUrl = URLEncoder.encode(url);
        return String.format(shareTemplate, encodedUrl);
    }

    public static String formatCommentShare(Comment comment) {
        if (comment == null) {
            return "";
        }

        // The HTML body is parsed twice: the first pass yields text that the second pass parses
        // again as HTML before it is encoded.
        String originalText = Html.fromHtml(comment.getDataNode().get("body_html").asText()).toString();
        String escapedText = Html.fromHtml(originalText).toString();
        return String.format(shareTemplate, URLEncoder.encode(escapedText));
    }

    public static String formatPostShare(Submission submission) {
        if (submission == null) {
            return "";
        }
        // Title and media URL are joined with a blank line before encoding.
        String urlShare = URLEncoder.encode(submission.getTitle() + "\n\n" + MediaUtils.getUrl(submission));
        return String.format(shareTemplate, urlShare);
    }

    public static void openTranslator(final Context context, final String url) {
        if (context == null || url == null) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Devices at or above the SDK level from remote config open a custom tab; older
                // ones start InternalBrowserActivity with the URL and flag extras.
                if (Build.VERSION.SDK_INT >= RemoteConfigManager.getInstance().getMsfttoict()) {
                    LinkHandler.openCustomTab(true, context, url, null);
                } else {
                    Intent intent = new Intent(context, InternalBrowserActivity.class);
                    intent.putExtra("weburl", url);
                    intent.putExtra("SHOULD_ANIMATE", true);

                    intent.putExtra("ESHAB", true);
                    intent.putExtra("IBN", true);

                    intent.putExtra("SBA", true);
                    intent.putExtra("EHES", true);
                    context.startActivity(intent);
                }
            }
        };

        // Until the tutorial key is marked shown, the runnable is handed to the tutorial dialog
        // instead of being run directly.
        boolean shouldRun = TutorialMaster.getPrefs().allShown("TRANSLATE_GOOGLE_TUTORIAL");
        if (shouldRun) {
            runnable.run();
        } else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(Html.fromHtml(DialogUtils2.getString(R.string.translate_google_tutorial)));
            TutorialMaster.showSpannableDialog(0, null, spannableStringBuilder, context, "TRANSLATE_GOOGLE_TUTORIAL",
                    runnable);

        }

    }
}
