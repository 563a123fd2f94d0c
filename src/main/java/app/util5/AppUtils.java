/*
 * Static helpers shared across the app. The static block fills the ordered sort and time-span
 * option lists. The name and index helpers read those lists, so a label's position in each
 * returned array matches the position of its constant in the list it was built from. The rest
 * resolve resources through the application instance, build themed dialogs, walk Jackson and Gson
 * trees along key paths, pick a cache directory, clear caches once on upgrade and compare the
 * device API level with a remotely configured minimum.
 */
package app.util5;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import app.prefs.StatePrefs;
import app.settings.AppSettings;
import app.theme.ThemeTinter;
import colors.ColorGenerator;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import o.o.joey.Activities.UserProfileActivity;
import o.o.joey.CustomViews.MyDrawerLayout;
import o.o.joey.MyApplication;
import o.o.joey.R;
import theme.ThemeCache;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;

public class AppUtils {

    /**
     * Order matters: it fixes the index of each option in pickers and in indexOfSortType. Filled
     * in the static block as HOT, NEW, RISING, TOP, CONTROVERSIAL.
     */
    public static List<Sorting> sortTypes = new ArrayList<>();
    /**
     * Same as sortTypes with BEST in front, so BEST is index 0 here and every other sort sits one
     * place later than in sortTypes.
     */
    public static List<Sorting> frontpageSortTypes = new ArrayList<>();
    /**
     * HOT, NEW, TOP, CONTROVERSIAL; RISING and BEST are not offered for comments.
     */
    public static List<Sorting> commentSortTypes = new ArrayList<>();
    /**
     * HOUR through ALL in increasing length, so ALL, the default span, is index 5.
     */
    public static ArrayList<TimePeriod> timeSpans;


    /**
     * Labels come out in timeSpans order, so index k names timeSpans.get(k); for example WEEK is
     * index 2 both here ("Week") and in indexOfTimeSpan.
     */
    public static String[] getTimeSpanNames() {
        ArrayList<String> timeSpanNamesList = new ArrayList<>();
        for (TimePeriod timeRange : timeSpans) {
            timeSpanNamesList.add(getTimeSpanName(timeRange));
        }
        return timeSpanNamesList.toArray(new String[0]);
    }

    /**
     * Any constant outside the six listed maps to "ERROR"; a null argument makes the enum switch
     * throw NullPointerException.
     */
    private static String getTimeSpanName(TimePeriod timeRange) {
        switch (timeRange) {
            case HOUR:
                return "Hour";
            case DAY:
                return "Day";
            case WEEK:
                return "Week";
            case MONTH:
                return "Month";
            case YEAR:
                return "Year";
            case ALL:
                return "All";
            default:
                return "ERROR";
        }
    }

    public static int indexOfTimeSpan(TimePeriod timeSpan) {
        return timeSpans.indexOf(timeSpan);
    }

    /**
     * Returns -1 for a null list or a sort not in it; for example BEST against sortTypes gives -1
     * because only frontpageSortTypes holds it.
     */
    public static int indexOfSortType(List<Sorting> sortTypes, Sorting sort) {
        if (sortTypes == null) {
            return -1;
        }
        return sortTypes.indexOf(sort);
    }

    /**
     * Pass the same list given to indexOfSortType so names and indices line up; a null list yields
     * an empty array instead of throwing.
     */
    public static String[] getSortNames(List<Sorting> sortTypes) {
        if (sortTypes == null) {
            return new String[0];
        }
        ArrayList<String> sortNames = new ArrayList<>();
        for (Sorting sortType : sortTypes) {
            sortNames.add(getSortName(sortType));
        }
        return sortNames.toArray(new String[0]);
    }

    /**
     * Constants other than the six listed come back as "ERROR"; a null sort throws
     * NullPointerException from the switch.
     */
    public static String getSortName(Sorting sort) {
        switch (sort) {
            case BEST:
                return "Best";
            case HOT:
                return "Hot";
            case NEW:
                return "New";
            case TOP:
                return "Top";
            case RISING:
                return "Rising";
            case CONTROVERSIAL:
                return "Controversial";
            default:
                return "ERROR";
        }
    }

    static {
        commentSortTypes.add(Sorting.HOT);
        commentSortTypes.add(Sorting.NEW);
        commentSortTypes.add(Sorting.TOP);
        commentSortTypes.add(Sorting.CONTROVERSIAL);

        sortTypes.add(Sorting.HOT);
        sortTypes.add(Sorting.NEW);
        sortTypes.add(Sorting.RISING);
        sortTypes.add(Sorting.TOP);
        sortTypes.add(Sorting.CONTROVERSIAL);

        frontpageSortTypes.add(Sorting.BEST);
        frontpageSortTypes.addAll(sortTypes);

        timeSpans = new ArrayList<>();
        timeSpans.add(TimePeriod.HOUR);
        timeSpans.add(TimePeriod.DAY);
        timeSpans.add(TimePeriod.WEEK);
        timeSpans.add(TimePeriod.MONTH);
        timeSpans.add(TimePeriod.YEAR);
        timeSpans.add(TimePeriod.ALL);
    }

    /**
     * Writes the new version code before queuing the clear, so a later call skips the clear even
     * if the background job has not run yet or fails. Only stored values below the threshold
     * trigger it.
     */
    public static void runUpgradeIfNeeded() {
        final long LAST_VERSION_NEED_CACHE_CLEAN = 483;
        if (StatePrefs.getInstance().getLastCacheClearedVersionCode() < LAST_VERSION_NEED_CACHE_CLEAN) {
            StatePrefs.getInstance().setLastCacheClearedVersionCode((int) LAST_VERSION_NEED_CACHE_CLEAN);
            ThreadHelper.backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    MyApplication.clearCaches(MyApplication.getInstance());
                }
            });
        }
    }

    public static Sorting getDefaultSortType() {
        return Sorting.HOT;
    }

    public static TimePeriod getDefaultTimeSpan() {
        return TimePeriod.ALL;
    }

    public static void doNothing() {
    }


    /**
     * Any failure, such as no current activity or no drawer_layout view (findViewById returning
     * null), is swallowed, so calling this where there is no drawer does nothing.
     */
    public static void closeDrawer() {
        try {
            MyDrawerLayout drawer = MyApplication.getCurrentActivity().findViewById(R.id.drawer_layout);
            drawer.closeDrawers();
        } catch (Exception e) {

        }
    }

    /**
     * External cache is used only when storage reports MEDIA_MOUNTED and getExternalCacheDir is
     * non-null. Every fallback to internal storage sets the wasInternalCacheUsed flag, and this
     * method never clears it.
     */
    public static File getCacheDirectory(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (context.getExternalCacheDir() != null) {
                return context.getExternalCacheDir();
            }
        }
        StatePrefs.getInstance().setWasInternalCacheUsed(true);
        return context.getCacheDir();
    }

    /**
     * These resource helpers go through MyApplication.getInstance(), so they need no Activity but
     * do need the application instance to exist.
     */
    public static int getColor2(int color) {
        return MyApplication.getInstance().getResources().getColor(color);
    }

    public static String getString2(int string) {
        return MyApplication.getInstance().getString(string);
    }

    public static int getIntegerResource(int resId) {
        return MyApplication.getInstance().getResources().getInteger(resId);
    }

    public static int[] getIntArrayResource(int resId) {
        return MyApplication.getInstance().getResources().getIntArray(resId);
    }

    /**
     * args fill the format specifiers of the string resource in order.
     */
    public static String getFormattedString(int stringRes, Object... args) {
        return MyApplication.getInstance().getString(stringRes, args);
    }

    /**
     * Colours come from the theme resolved for this context. ThemeTinter runs after the explicit
     * colours, so any colour it sets on the builder replaces the ones above. The builder is
     * returned unbuilt so callers can add title, content and buttons.
     */
    public static MaterialDialog.Builder createStyledDialogBuilder(Context context) {
        int primaryColor = ThemeCache.getThemeForContext(context).getPrimaryColor();
        int accentColor = ThemeCache.getThemeForContext(context).getAccentColor();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        builder.titleColor(primaryColor)
                .contentColor(primaryColor)
                .backgroundColor(ThemeCache.getThemeForContext(context).getSubjectBackground())
                .positiveColor(accentColor)
                .negativeColor(accentColor)
                .linkColor(ThemeCache.getThemeForContext(context).getLinkColor())

                .neutralColor(accentColor)
                .widgetColor(accentColor)
        ;
        ThemeTinter.applyDialogTint(builder, context);

        return builder;
    }


    /**
     * The spinner cycles the view's accent colour and entries 0 and 2 of a triad scheme generated
     * from it.
     */
    public static void applyRefreshColors(final SwipeRefreshLayout view) {
        Context context = view.getContext();
        int color = ThemeCache.getThemeForView(view).getAccentColor();
        int[] colors = ColorGenerator.generateColorScheme(color, ColorGenerator.ColorSchemeType.ColorSchemeTriad);
        view.setColorSchemeColors(color,
                colors[0],
                colors[2]);
    }

    public static boolean isLoggedIn() {
        return AppSettings.isNsfwPostsAllowed();
    }

    /**
     * Walks one key per level: path ("a", "b") returns base.get("a").get("b"). An empty path
     * returns base. A missing or JSON-null intermediate returns null. The last key goes straight
     * to get, so an explicit null there comes back as Jackson's NullNode rather than Java null.
     */
    public static JsonNode getNodeAtPath(JsonNode base, String... path) {
        if (base == null || path == null) {
            return null;
        }
        if (path.length == 0) {
            return base;
        } else if (path.length == 1) {
            return base.get(path[0]);
        } else {
            if (base.hasNonNull(path[0])) {
                return getNodeAtPath(base.get(path[0]), Arrays.copyOfRange(path, 1, path.length));
            } else {
                return null;
            }
        }
    }

    /**
     * Unlike getNodeAtPath, the last step also uses hasNonNull, so an explicit JSON null at the
     * end gives false. An empty path counts as present.
     */
    public static boolean hasNonNullAtPath(JsonNode base, String... path) {
        if (base == null || path == null) {
            return false;
        }
        if (path.length == 0) {
            return true;
        } else if (path.length == 1) {
            return base.hasNonNull(path[0]);
        } else {
            if (base.hasNonNull(path[0])) {
                return hasNonNullAtPath(base.get(path[0]), Arrays.copyOfRange(path, 1, path.length));
            } else {
                return false;
            }
        }
    }

    /**
     * Every step before the last must be a JsonObject. For {"a":{"b":1}}, path ("a","b") is true,
     * but ("a","b","c") is false because 1 is a primitive. The last element may be any non-null
     * type.
     */
    public static boolean hasValueAtPath(JsonObject base, String... path) {
        if (base == null || base.isJsonNull() || path == null) {
            return false;
        }
        if (path.length == 0) {
            return true;
        } else {
            JsonElement node = base.get(path[0]);
            if (node == null || node.isJsonNull()) {
                return false;
            } else if (path.length == 1) {
                return true;
            } else {
                if (node instanceof JsonObject) {
                    return hasValueAtPath(base.getAsJsonObject(path[0]), Arrays.copyOfRange(path, 1, path.length));
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * A null context or username returns without starting anything; the profile screen reads the
     * name from the "username" extra.
     */
    public static void openUserProfile(Context context, String username) {
        if (context == null || username == null) {
            return;
        }
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    public interface DisplayNameProvider {
        String getDisplayName();
    }

    /**
     * EnumSet.allOf iterates in declaration order, so the names follow the enum's ordinals; a null
     * class gives an empty list.
     */
    public static <T extends Enum<T> & DisplayNameProvider> List<String> getEnumNames(Class<T> enumClass) {
        List<String> list = new ArrayList<>();
        if (enumClass == null) {
            return list;
        }
        EnumSet<T> enums = EnumSet.allOf(enumClass);

        for (T enumValue : enums) {
            list.add(enumValue.getDisplayName());
        }

        return list;
    }


    /**
     * Posting to the main looper after 150 ms lets this be called from any thread. The dialog is
     * built on whatever activity is current when it runs. If building or showing fails, for
     * example with no current activity, a toast is shown instead.
     */
    public static void showWebViewMissingDialog() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    UiHelper.showFullscreenDialog(AppUtils.createStyledDialogBuilder(MyApplication.getCurrentActivity())
                    .title(R.string.error_webview_not_installed_title)
                            .content(R.string.error_webview_not_installed_content)
                            .positiveText(R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // The positive button opens the store page for this package
                                    // name.
                                    String app = "com.google.android.webview";
                                    UiHelper.openPlayStore(MyApplication.getCurrentActivity(), app);
                                }
                            })
                            .negativeText(R.string.cancel)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).build());

                } catch (Exception e) {
                    UiHelper.showShortToastRes(R.string.error_webview_not_installedtoast, 2);
                }
            }
        }, 150);
    }

    /**
     * For example, a remote minimum of 21 on an API 26 device gives true; the value is read from
     * RemoteConfig on every call.
     */
    public static boolean isSdkSupported() {
        int minimumAndroidVersion = RemoteConfig.getInstance().getMinSdkVersion();
        return Build.VERSION.SDK_INT >= minimumAndroidVersion;
    }

}
