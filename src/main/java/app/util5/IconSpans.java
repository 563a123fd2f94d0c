/*
 * Holds one shared instance that turns icon string resources into SpannableStringBuilders whose
 * whole text carries a ColorSpan built from FontCache.getTypeface(5). Each builder is cached per
 * resource id, so every getter except getArrowUpIcon(true) hands out the same object on each call
 * and any change a caller makes to it is seen by all later callers.
 */
package app.util5;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import o.o.joey.R;
import app.ui3.ColorSpan;

public class IconSpans {
    /**
     * Created in the static block, so the instance exists as soon as the class loads.
     */
    private static final IconSpans instance;
    /**
     * Concurrent map, so lookups and inserts from several threads do not corrupt it.
     */
    Map<Integer, SpannableStringBuilder> cache = new ConcurrentHashMap<>();

    private IconSpans() {
    }

    static {
        instance = new IconSpans();
    }

    private SpannableStringBuilder createIcon(final int resId) {
        String icon = AppUtils.getString2(resId);
        ColorSpan fontSpan = new ColorSpan(FontCache.getTypeface(5));
        SpannableStringBuilder ssb = new SpannableStringBuilder(icon);
        // EXCLUSIVE_EXCLUSIVE means text later inserted at either end of the builder does not take
        // the span.
        ssb.setSpan(fontSpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    private SpannableStringBuilder getCachedIcon(final int iconResourceId) {
        // Get and put are separate steps: two threads that miss together may each build a builder,
        // and the later put replaces the earlier one in the map.
        SpannableStringBuilder icon = cache.get(iconResourceId);
        if (icon == null) {
            icon = createIcon(iconResourceId);
            cache.put(iconResourceId, icon);
        }
        return icon;
    }

    public static IconSpans getInstance() {
        return instance;
    }

    public CharSequence getArchiveIcon() {
        return getCachedIcon(R.string.archive_icon);
    }

    public CharSequence getAwardIcon() {
        return getCachedIcon(R.string.award);
    }

    public CharSequence getCoinIcon() {
        return getCachedIcon(R.string.coin);
    }

    public SpannableStringBuilder getCommentIcon() {
        return getCachedIcon(R.string.comment_icon);
    }

    public CharSequence getArrowDownIcon() {
        return getCachedIcon(R.string.arrow_down_bold);
    }

    public SpannableStringBuilder getLiveIcon() {
        return getCachedIcon(R.string.live_icon);
    }

    public CharSequence getLockIcon() {
        return getCachedIcon(R.string.lock_outline_icon);
    }

    public SpannableStringBuilder getPinIcon() {
        return getCachedIcon(R.string.pin_icon);
    }

    public SpannableStringBuilder getUserOutlineIcon() {
        return getCachedIcon(R.string.user_outline_icon);
    }

    public SpannableStringBuilder getSearchIcon() {
        return getCachedIcon(R.string.search_icon);
    }

    public SpannableStringBuilder getTimeAgoIcon() {
        return getCachedIcon(R.string.time_ago_icon);
    }

    public CharSequence getArrowUpIcon(final boolean inlineImage) {
        if (inlineImage) {
            // With inlineImage the caller gets a fresh builder each call, not the shared cached
            // one.
            return createIcon(R.string.arrow_up_bold);
        }
        return getCachedIcon(R.string.arrow_up_bold);
    }

    public SpannableStringBuilder getUserIconFallback() {
        // Same resource as getUserOutlineIcon, so both return the same cached object.
        return getCachedIcon(R.string.user_outline_icon);
    }

    public SpannableStringBuilder getEyeIcon() {
        return getCachedIcon(R.string.eye_icon);
    }
}
