/*
 * Static helpers that mostly forward to UiHelper and the styled dialog builder of
 * app.util5.AppUtils, so callers need neither class directly. Resources, settings and the
 * installer are read through the application instance, so these helpers need no activity but do
 * need the application to have been created. A few methods hold logic of their own: the
 * install-source check, the test-lab check, the orientation lookup and the URL unescaping.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;

import app.util5.AppUtils;
import app.util5.UiHelper;
import o.o.joey.MyApplication;

/**
 * Static helpers for toasts, snackbars, dialogs, tasks and the main thread. A toast's style is the
 * small int its callers pass, handed on to UiHelper.
 */
public class DialogUtils {
    /**
     * Package name the installer must report for in-app updates to count as supported.
     */
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public static String getString(int resId) {
        return MyApplication.getInstance().getString(resId);
    }

    public static int getInteger(int resId) {
        return MyApplication.getInstance().getResources().getInteger(resId);
    }

    public static void showToast(int resId) {
        UiHelper.showToastRes(resId);
    }

    public static void showToast(CharSequence text) {
        // toString drops any spans of the text, and a null text is handed on as null.
        UiHelper.showToast(text == null ? null : text.toString());
    }

    public static void showToast(int resId, int style) {
        UiHelper.showShortToastRes(resId, style);
    }

    public static void showToast(CharSequence text, int style) {
        UiHelper.showShortToast(text == null ? null : text.toString(), style);
    }

    /**
     * Returns an unshown snackbar on the current activity, or null when there is none.
     */
    public static Snackbar makeSnackbar(int resId, int duration) {
        return UiHelper.makeSnackbarForCurrent(getString(resId), duration);
    }

    public static Snackbar makeSnackbar(CharSequence text, int duration) {
        return UiHelper.makeSnackbarForCurrent(text, duration);
    }

    public static MaterialDialog.Builder newDialogBuilder(Context context) {
        return AppUtils.createStyledDialogBuilder(context);
    }

    public static void showDialog(Dialog dialog) {
        UiHelper.showFullscreenDialog(dialog);
    }

    public static void dismissDialog(Dialog dialog) {
        UiHelper.dismissDialog(dialog);
    }

    public static void runOnMain(Runnable runnable) {
        UiHelper.runOnMainThread(runnable);
    }

    public static void post(Runnable runnable) {
        UiHelper.postDelayed(runnable, 0);
    }

    public static void postDelayed(Runnable runnable, long delayMs) {
        UiHelper.postDelayed(runnable, delayMs);
    }

    public static void execute(AsyncTask<Void, ?, ?> task) {
        // THREAD_POOL_EXECUTOR lets several tasks run at once instead of queueing behind the
        // serial default of execute(); as with any AsyncTask, executing the same task twice throws
        // IllegalStateException.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static boolean isRunning(AsyncTask<?, ?, ?> task) {
        return UiHelper.isTaskRunning(task);
    }

    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        UiHelper.cancelTask(task);
    }

    public static int nextNotificationId() {
        return UiHelper.nextRandomId();
    }

    public static void cancelNotification(int id) {
        UiHelper.cancelNotification(id);
    }

    public static String getMimeType(Uri uri) {
        return UiHelper.getMimeTypeOfUri(uri);
    }

    public static String getMimeType(String path) {
        return UiHelper.getMimeType(path);
    }

    public static void shareText(String subject, String text, Context context) {
        UiHelper.shareText(subject, text, context);
    }

    public static void openStoreListing(Activity activity) {
        UiHelper.openPlayStoreForApp(activity);
    }

    /**
     * In-app updates come through the Play Store, so only an install made by it can use them.
     */
    public static boolean isInAppUpdateSupported() {
        Context context = MyApplication.getInstance();
        try {
            // A sideloaded install reports a null installer; calling equals on the constant turns
            // that into false instead of a NullPointerException. Any exception from the lookup
            // also gives false.
            return PLAY_STORE_PACKAGE.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            return false;
        }
    }

    public static long getInstallTime(Context context) {
        return UiHelper.getFirstInstallTime(context);
    }

    /**
     * Returns -1 when the install time is unknown.
     */
    public static long getDaysSinceInstall(Context context) {
        return UiHelper.getInstallDays(context);
    }

    /**
     * True on Firebase Test Lab devices, which are kept out of the install-age windows.
     */
    public static boolean isExcluded() {
        try {
            // The setting is absent on ordinary devices, so getString returns null and the
            // comparison gives false; only the exact text "true" counts.
            return "true".equals(Settings.System.getString(MyApplication.getInstance().getContentResolver(), "firebase.test.lab"));
        } catch (Exception e) {
            return false;
        }
    }

    public static double getTotalMemoryGb() {
        return UiHelper.getTotalMemoryGb();
    }

    public static void setOrientation(Activity activity, int orientation) {
        UiHelper.setRequestedOrientation(activity, orientation);
    }

    /**
     * Returns one of the Configuration.ORIENTATION_* values (1 portrait, 2 landscape).
     */
    public static int getOrientation(Context context) {
        // A null context gives ORIENTATION_UNDEFINED (0) instead of a NullPointerException, so
        // callers must handle a value that is neither portrait nor landscape.
        if (context == null) {
            return Configuration.ORIENTATION_UNDEFINED;
        }
        return context.getResources().getConfiguration().orientation;
    }

    public static void injectText(WebView webView, String javascript) {
        UiHelper.evaluateJavascript(webView, javascript);
    }

    /**
     * Undoes the HTML escaping of ampersands that Reddit applies to the URLs it returns.
     */
    public static String sanitizeUrl(String url) {
        if (url == null) {
            return null;
        }
        // Every occurrence is replaced in one pass, e.g. "a?x=1&amp;y=2" becomes "a?x=1&y=2";
        // other entities stay as they are, and a doubly escaped "&amp;amp;" only loses one level.
        return url.replace("&amp;", "&");
    }

    public static String nullToEmpty(String s) {
        // Lets callers concatenate or display a value without the text "null" appearing.
        return s == null ? "" : s;
    }
}
