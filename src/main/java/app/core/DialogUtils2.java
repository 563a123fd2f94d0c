package app.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.JsonObject;

import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;

import java.util.List;

import app.util5.AppUtils;

/**
 * Static helpers for resources, styled dialog builders, refresh layouts and JSON paths.
 */
public class DialogUtils2 {
    /**
     * The sorts offered for a subreddit, and for the front page, which adds BEST first.
     */
    public static List<Sorting> sortTypes = AppUtils.sortTypes;
    public static List<Sorting> frontpageSortOptions = AppUtils.frontpageSortTypes;
    public static List<TimePeriod> sortTimeOptions = AppUtils.timeSpans;

    /**
     * An option shown in a list by its label.
     */
    public interface LabeledItem {
        String getLabel();
    }

    public static String getString(int resId) {
        return AppUtils.getString2(resId);
    }

    public static String formatString(int resId, Object... args) {
        return AppUtils.getFormattedString(resId, args);
    }

    public static int getInteger(int resId) {
        return AppUtils.getIntegerResource(resId);
    }

    public static int[] getIntArray(int resId) {
        return AppUtils.getIntArrayResource(resId);
    }

    public static int getColor(int resId) {
        return AppUtils.getColor2(resId);
    }

    /**
     * A dialog builder in the colours of the context's theme.
     */
    public static MaterialDialog.Builder builder(Context context) {
        return AppUtils.createStyledDialogBuilder(context);
    }

    public static Sorting getDefaultSort() {
        return AppUtils.getDefaultSortType();
    }

    public static TimePeriod getDefaultTimePeriod() {
        return AppUtils.getDefaultTimeSpan();
    }

    /**
     * Labels in the order of the list, so a picked position indexes the list.
     */
    public static String[] sortLabels(List<Sorting> sorts) {
        return AppUtils.getSortNames(sorts);
    }

    /**
     * Returns -1 for a sort not in the list.
     */
    public static int sortIndex(List<Sorting> sorts, Sorting sort) {
        return AppUtils.indexOfSortType(sorts, sort);
    }

    /**
     * Labels in the order of sortTimeOptions.
     */
    public static String[] sortTimeLabels() {
        return AppUtils.getTimeSpanNames();
    }

    public static void styleSwipeRefresh(SwipeRefreshLayout layout) {
        AppUtils.applyRefreshColors(layout);
    }

    /**
     * The labels of the enum's constants, in declaration order.
     */
    public static <E extends Enum<E> & LabeledItem> String[] labelsOf(Class<E> enumClass) {
        E[] constants = enumClass.getEnumConstants();
        String[] labels = new String[constants.length];
        for (int i = 0; i < constants.length; i++) {
            labels[i] = constants[i].getLabel();
        }
        return labels;
    }

    /**
     * True when each key of the path leads to a present, non-null member.
     */
    public static boolean hasPath(JsonObject base, String... path) {
        return AppUtils.hasValueAtPath(base, path);
    }

    public static boolean hasPath(JsonNode base, String... path) {
        return AppUtils.hasNonNullAtPath(base, path);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }
}
