/*
 * Works in two passes around Html.fromHtml. preprocess rewrites the HTML before parsing. The
 * parser then calls handleTag for the unknown spoilertext tag: on opening it marks the current
 * position, and on closing it covers the text written since that mark with a transparent
 * SpoilerSpan.
 */
package links;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import org.xml.sax.XMLReader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import o.o.joey.CustomViews.HTMLTextView;

/**
 * Hides the text of Reddit spoilers behind a SpoilerSpan. preprocess turns each spoiler span into
 * a spoiler link around a spoiler tag, so a tap on the link reveals the text again.
 */
public class SpoilerTagHandler implements Html.TagHandler {
    private static final String TAG = "spoilertext";
    /**
     * The pattern is non-greedy and uses DOTALL, so a spoiler ends at the first closing span after
     * it, even across line breaks.
     */
    private static final Pattern SPOILER_SPAN = Pattern.compile(
            "<span\\s+class\\s*=\\s*\"md-spoiler-text\"\\s*>(.*?)</span>", Pattern.DOTALL);

    /**
     * Null gives null.
     */
    public static String preprocess(String html) {
        if (html == null) {
            return null;
        }
        Matcher matcher = SPOILER_SPAN.matcher(html);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement keeps any dollar sign or backslash in the text literal.
            matcher.appendReplacement(result, Matcher.quoteReplacement(
                    "<a href=\"/spoiler\"><" + TAG + ">" + matcher.group(1) + "</" + TAG + "></a>"));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!TAG.equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            // A zero-width mark at the current end records where the spoiler text starts.
            output.setSpan(new Start(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
            return;
        }
        Start[] starts = output.getSpans(0, output.length(), Start.class);
        if (starts.length == 0) {
            return;
        }
        // Takes the last mark returned and removes it so that it is not used again.
        Start start = starts[starts.length - 1];
        int from = output.getSpanStart(start);
        output.removeSpan(start);
        // An empty spoiler gets no span.
        if (from < output.length()) {
            output.setSpan(new HTMLTextView.SpoilerSpan(Color.TRANSPARENT), from, output.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static class Start {
    }
}
