/*
 * Formats sidebar text as Spannable strings tinted with the current theme's accent colour.
 * highlightPrefix colours a marked prefix of a label. buildHeader turns a Subreddit into a name
 * line plus an optional, smaller stats line. The two marker strings are read from resources once,
 * when the class is initialised.
 */
package app.sidebar2;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import net.dean.jraw.models.Subreddit;

import o.o.joey.R;

import org.apache.commons.lang3.StringUtils;

import app.util5.AppUtils;
import app.util5.CompactNumber;
import app.util5.DisplayUtils;
import app.util5.IconSpans;
import theme.ThemeManager;

public class SubredditTextFormatter {

    /**
     * Both markers are loaded once, at class initialisation, through AppUtils.getString2, and keep
     * the value read at that time.
     */
    public static final String visitSubPrefix = AppUtils.getString2(R.string.visit_sub_prefix);
    public static final String invisibleSpace = AppUtils.getString2(R.string.invisible_space);

    /**
     * Applies the accent colour. The whole string is coloured when s starts with invisibleSpace.
     * Otherwise, only the first visitSubPrefix.length() characters are coloured when it starts with
     * visitSubPrefix. The invisibleSpace test runs first, so it wins when both hold.
     */
    public static SpannableStringBuilder highlightPrefix(String s){
        SpannableStringBuilder ssb = new SpannableStringBuilder(s);

        if(StringUtils.startsWith(s, invisibleSpace)){
            int color = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
            ssb.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if(StringUtils.startsWith(s, visitSubPrefix)){
            int color = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
            ssb.setSpan(new ForegroundColorSpan(color), 0, visitSubPrefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    public static SpannableStringBuilder buildHeader(Subreddit subreddit){
        SpannableStringBuilder ssb = new SpannableStringBuilder(subreddit.getDisplayName());
        SpannableStringBuilder ssb2 = new SpannableStringBuilder();
        // followers holds the subscriber count and subscribers holds the active-account count. A
        // null value drops that part of the stats line.
        Long followers = subreddit.getSubscriberCount();
        if(followers != null){
            ssb2.append(IconSpans.getInstance().getUserOutlineIcon());
            ssb2.append(" ");
            ssb2.append(CompactNumber.format(followers.longValue()));

        }
        Integer subscribers = subreddit.getAccountsActive();
        if(subscribers != null){
            // Three spaces separate the two stats when both are present. With only the active
            // count, the line starts with those spaces.
            ssb2.append("   ");
            ssb2.append(IconSpans.getInstance().getLiveIcon());
            ssb2.append(" ");
            ssb2.append(CompactNumber.format(subscribers.intValue()));
        }

        if(ssb2.length() > 0){
            // The 9 sp size applies to the stats line only; the name keeps the view's own text
            // size.
            ssb2.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(9)), 0, ssb2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        // With no stats the header is just the display name, with no trailing newline.
        if(ssb2.length() > 0){
            ssb.append("\n");
            ssb.append(ssb2);
        }

        int color = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
        // The accent colour covers the name and the stats line alike.
        ssb.setSpan(new ForegroundColorSpan(color), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

}
