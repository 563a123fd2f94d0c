package app.html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts HTML sup markup into caret superscript notation.
 */
public class TextFormatter {


    /**
     * Formats text by:
     * - escaping existing carets
     * - replacing sup tags, innermost first, with caret-wrapped words
     *
     * @param in raw text
     * @return formatted text
     */
    public static String formatText(String in) {
        if (StringUtils.isBlank(in)) {
            return in;
        }

        // Escape existing carets so expansion does not reinterpret source text.
        in = StringUtils.replace(in, "^", "\\^");

        // Expand nested sup markup.
        return expandSupTags(in);
    }


    /**
     * Converts every whitespace-free run within the content of a sup tag.
     *
     * @param in text extracted from an existing sup tag
     * @return converted sup content
     */
    private static String convertSupContent(String in) {
        if (StringUtils.isBlank(in)) {
            return in;
        }

        Pattern reg = Pattern.compile("([^\\u0009\\u000A\\u000B\\u000C\\u000D\\u0020\\u0085\\u00A0\\u1680\\u180E\\u2000\\u2001\\u2002\\u2003\\u2004\\u2005\\u2006\\u2007\\u2008\\u2009\\u200A\\u2028\\u2029\\u202F\\u205F\\u3000]+)");
        Matcher match = reg.matcher(in);

        StringBuffer sb = new StringBuffer();

        while (match.find()) {
            String group = match.group(1);
            group = protectSpaces(group);
            match.appendReplacement(sb, Matcher.quoteReplacement(group));
        }

        match.appendTail(sb);

        return sb.toString();
    }


    /**
     * Wraps text outside HTML tags in carets while keeping &nbsp; entities intact
     */
    private static String protectSpaces(String in) {
        if (StringUtils.isBlank(in)) {
            return in;
        }

        String protect = "\u180e";

        // 1. Protect user's existing nbsp
        String result = StringUtils.replace(in, "&nbsp;", protect);

        // 2. Wrap text outside HTML tags
        result = wrapTextOutsideTags(result);

        // 3. Restore user's nbsp
        result = StringUtils.replace(result, protect, "&nbsp;");

        return result;
    }


    /**
     * Wraps plain words in carets
     */
    private static String wrapWordsInCaret(String in) {

        if (StringUtils.isBlank(in)) {
            return in;
        }

        return in.replaceAll(
                "([^\\u0009\\u000A\\u000B\\u000C\\u000D\\u0020\\u0085\\u00A0\\u1680\\u180E\\u2000\\u2001\\u2002\\u2003\\u2004\\u2005\\u2006\\u2007\\u2008\\u2009\\u200A\\u2028\\u2029\\u202F\\u205F\\u3000]+)",
                "^($1)"
        );
    }


    /**
     * Only wraps plain text outside HTML tags
     */
    private static String wrapTextOutsideTags(String in) {

        Pattern reg = Pattern.compile("(?s)([^<>]*)(?![^<]*>)");
        Matcher match = reg.matcher(in);

        StringBuffer sb = new StringBuffer();

        while (match.find()) {

            String group = match.group(1);
            group = wrapWordsInCaret(group);

            match.appendReplacement(sb, Matcher.quoteReplacement(group));
        }

        match.appendTail(sb);

        return sb.toString();
    }


    /**
     * Replaces sup tags until the text no longer changes
     */
    private static String expandSupTags(String in) {
        if (StringUtils.isBlank(in)) {
            return in;
        }

        // Pattern to match the last opening sup tag (no sup tag after it)
        Pattern reg = Pattern.compile("(?s)<sup[^<]*?>(?!.*<sup.*)(.*?)</sup>");

        while (true) {

            Matcher m = reg.matcher(in);
            StringBuffer sb = new StringBuffer();

            while (m.find()) {

                String inner = m.group(1);
                inner = convertSupContent(inner);

                m.appendReplacement(sb, Matcher.quoteReplacement(inner));
            }

            m.appendTail(sb);

            String newStr = sb.toString();

            if (StringUtils.equals(newStr, in)) {
                break;
            }

            in = newStr;
        }

        return in;
    }

}
