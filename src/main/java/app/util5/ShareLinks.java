/*
 * Builds share strings by URL-encoding text and placing it into shareTemplate, a format string
 * decoded from a Base64 string resource when the class is first loaded. It also opens a page in a
 * custom tab or the in-app browser. formatEncodedUrl, formatComment and formatSubmission differ
 * only in where the text comes from, and each returns an empty string for null input.
 */
package app.util5;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.net.URLEncoder;

import net.dean.jraw.models.Comment;
import net.dean.jraw.models.Submission;

import o.o.joey.Activities.InternalBrowserActivity;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;
import app.codec.Base64Decoder;
import app.link.LinkHandler;

public class ShareLinks {

    static String shareTemplate = Base64Decoder.decodeBase64(AppUtils.getString2(R.string.t_u));

    public static String formatEncodedUrl(String input)
    {
        if(input == null)
            return "";
        // URLEncoder.encode without a charset uses the platform default and turns spaces into plus
        // signs.
        String encodedUrl = URLEncoder.encode(input);
        return String.format(shareTemplate, encodedUrl);
    }

    public static String formatComment(Comment c)
    {
        if(c == null)
            return "";

        // fromHtml runs twice because body_html holds entity-escaped markup: the first pass
        // unescapes it into tags, and the second reduces those tags to plain text.
        String message = Html.fromHtml(c.getDataNode().get("body_html").asText()).toString();
        message = Html.fromHtml(message).toString();
        return String.format(shareTemplate, URLEncoder.encode(message));
    }

    public static String formatSubmission(Submission submission)
    {
        if(submission == null)
            return "";

        String message = submission.getTitle();
        message += "\n\n";
        message += PostUtils.getSelfTextPlain(submission);
        message = URLEncoder.encode(message);
        return String.format(shareTemplate, message);
    }

    public static void openTranslator(final Context c, final String originalUrl)
    {
        if(c == null || originalUrl == null) return;

        final Runnable func = new Runnable() {
            @Override
            public void run() {
                // The SDK level at which custom tabs take over comes from remote config; below it,
                // the internal browser opens with the URL and a set of boolean extras.
                if(Build.VERSION.SDK_INT >= RemoteConfig.getInstance().getMsftToict())
                {
                    LinkHandler.openCustomTab(true, c, originalUrl, null);
                }
                else
                {
                    Intent intent = new Intent(c, InternalBrowserActivity.class);
                    intent.putExtra("weburl", originalUrl);
                    intent.putExtra("SHOULD_ANIMATE", true);
                    intent.putExtra("ESHAB", true);
                    intent.putExtra("IBN", true);
                    intent.putExtra("SBA", true);
                    intent.putExtra("EHES", true);
                    c.startActivity(intent);
                }
            }
        };

        // Once the translate tutorial has been shown, func runs at once; otherwise the tutorial
        // dialog receives func under the same key.
        if(TutorialMaster.getPrefs().allShown("TRANSLATE_GOOGLE_TUTORIAL")) {
            func.run();
        }
        else {
            Spanned tutorialText = Html.fromHtml(AppUtils.getString2(R.string.translate_google_tutorial));
            TutorialMaster.showSpannableDialog(0, null, new SpannableStringBuilder(tutorialText),
                    c, "TRANSLATE_GOOGLE_TUTORIAL", func);
        }
    }
}
