/*
 * Shows a one-time "what's new" dialog for the version string "2.1.5", tracked through the default
 * shared preferences under the key WHATS_NEW_LAST_SHOWN. appVersion turns the string into a number
 * once and caches it. showWhatsNewIfNeeded compares that number with the stored value, shows the
 * dialog when the stored value is lower, and then writes the new number back. markWhatsNewShown
 * and isWhatsNewShown let callers set or test that key directly.
 */
package changelog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import app.link.LinkHandler;

import o.o.joey.MyApplication;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.apache.commons.lang3.StringUtils;

import app.util5.AppUtils;
import app.util5.UiHelper;

public class ChangelogHelper {
    /**
     * Null until the first appVersion call; after that it holds either the parsed number or -1.
     */
    private static Integer cachedVersion;

    private static int appVersion() {
        if (cachedVersion == null) {
            try {
                // Removes the first two dots, then cuts everything from the first non-digit
                // onward; for "2.1.5" this gives "215" and so 215.
                cachedVersion = Integer.parseInt(StringUtils.replaceAll(StringUtils.replace("2.1.5", ".", "", 2), "[^0-9].*", ""));
            } catch (Exception e) {
                // A parse failure caches -1, which showWhatsNewIfNeeded treats as "show nothing".
                cachedVersion = -1;
            }
        }
        return cachedVersion;
    }

    public static boolean isWhatsNewShown(Context context) {
        // This only checks that the key exists, whatever version it holds.
        return PreferenceManager.getDefaultSharedPreferences(context).contains("WHATS_NEW_LAST_SHOWN");
    }

    public static void markWhatsNewShown(Context context) {
        int appVersion = appVersion();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putInt("WHATS_NEW_LAST_SHOWN", appVersion);
        edit.apply();
    }

    public static void showWhatsNewIfNeeded() {
        int appVersion = appVersion();
        // The check skips the -1 failure value and any zero result.
        if (appVersion > 0) {
            showIfNewerThan(appVersion);
        }
    }

    public static void showIfNewerThan(int version) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        // A missing key reads as 0, so the first run with version 215 shows the dialog.
        if (defaultSharedPreferences.getInt("WHATS_NEW_LAST_SHOWN", 0) < version) {
            showChangelogDialog(version);
            // The version is stored once showChangelogDialog returns, including when it returned
            // early without showing anything.
            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            edit.putInt("WHATS_NEW_LAST_SHOWN", version);
            edit.apply();
        }
    }

    private static void showChangelogDialog(int version) {
        final Activity currentActivity = MyApplication.getCurrentActivity();
        // The dialog builder needs an AppCompatActivity, so any other foreground activity, or
        // none, skips the dialog.
        if (currentActivity != null && (currentActivity instanceof AppCompatActivity)) {
            final String changelogUrl = AppUtils.getString2(R.string.changelog_url);
            if (StringUtils.isEmpty(changelogUrl)) {
                return;
            }
            try {
                UiHelper.showFullscreenDialog(AppUtils.createStyledDialogBuilder((AppCompatActivity) currentActivity).title("2.1.5").content(R.string.content_changelog).positiveText(R.string.changelog_positive).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The positive button opens the changelog URL captured when the dialog was
                        // built.
                        LinkHandler.openLink(currentActivity, changelogUrl, null, null, true, null);
                    }
                }).cancelable(false).negativeText(R.string.changelog_close).build());
            } catch (Exception e) {
            }
        }
    }
}
