/*
 * Builds icon glyph strings as SpannableStringBuilders covered by a ColorSpan with an icon
 * typeface, and keeps one built instance per string resource id in a single process-wide object.
 * The getters go through getCachedIcon, which builds on first use and returns the same instance
 * after that; only getArrowUpIcon(true) builds a fresh copy that is not cached.
 */
package app.core;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import o.o.joey.R;
import app.ui3.ColorSpan;
import app.util5.FontCache;

public class IconCache {
    /**
     * Created eagerly when the class loads; the private constructor leaves this as the only
     * instance.
     */
    private static final IconCache INSTANCE = new IconCache();

    private IconCache() {
        // Private constructor to prevent multiple instances
    }

    public static IconCache getInstance() {
        return INSTANCE;
    }

    /**
     * Text comes from the string resource, and the span covers all of it; EXCLUSIVE_EXCLUSIVE
     * keeps text inserted later at either end outside the span.
     */
    private SpannableStringBuilder buildIcon(int iconId) {
        String icon = DialogUtils2.getString(iconId);
        ColorSpan span = new ColorSpan(FontCache.getTypeface(5));
        SpannableStringBuilder result = new SpannableStringBuilder(icon);
        result.setSpan(span, 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * true returns a new builder on each call, which the caller can change without touching the
     * cache; false returns the shared cached builder.
     */
    public CharSequence getArrowUpIcon(boolean isSpan) {
        if(isSpan) return buildIcon(R.string.arrow_up_bold);
        return getCachedIcon(R.string.arrow_up_bold);
    }

    public CharSequence getArrowDownIcon() {
        return getCachedIcon(R.string.arrow_down_bold);
    }

    public CharSequence getCoinIcon() {
        return getCachedIcon(R.string.coin);
    }

    public CharSequence getLockIcon() {
        return getCachedIcon(R.string.lock_outline_icon);
    }

    public CharSequence getAwardIcon() {
        return getCachedIcon(R.string.award);
    }

    public CharSequence getArchiveIcon() {
        return getCachedIcon(R.string.archive_icon);
    }

    public SpannableStringBuilder getCommentIcon() {
        return getCachedIcon(R.string.comment_icon);
    }

    public SpannableStringBuilder getPinIcon() {
        return getCachedIcon(R.string.pin_icon);
    }

    public SpannableStringBuilder getUserOutlineIcon() {
        return getCachedIcon(R.string.user_outline_icon);
    }

    public SpannableStringBuilder getLiveIcon() {
        return getCachedIcon(R.string.live_icon);
    }

    public SpannableStringBuilder getSearchIcon() {
        return getCachedIcon(R.string.search_icon);
    }

    public SpannableStringBuilder getTimeAgoIcon() {
        return getCachedIcon(R.string.time_ago_icon);
    }

    public SpannableStringBuilder getEyeIcon() {
        return getCachedIcon(R.string.eye_icon);
    }

    /**
     * Uses the same resource as getUserOutlineIcon, so both return the same cached instance.
     */
    public SpannableStringBuilder getUserAccountIcon() {
        return getCachedIcon(R.string.user_outline_icon);
    }

    Map<Integer, SpannableStringBuilder> spanCache = new ConcurrentHashMap<>();

    /**
     * Two threads that miss at the same moment may each build an icon, and the later put wins;
     * later callers all get the one stored builder, so a change made to it shows up in every
     * result after that.
     */
    private SpannableStringBuilder getCachedIcon(int iconId) {
        SpannableStringBuilder icon = spanCache.get(iconId);
        if(icon == null) {
            icon = buildIcon(iconId);
            spanCache.put(iconId, icon);
        }

        return icon;
    }
}
