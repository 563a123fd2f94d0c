package app.update;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import org.apache.commons.lang3.StringUtils;

import app.prefs.LinkPrefs;
import app.util5.RemoteConfig;
import browser.PackageResolver;
import o.o.joey.MyApplication;

/**
 * Whether the browser that opens links in custom tabs is older than the remote chrome_version.
 */
public class ChromeVersionCheck {

    /**
     * The default browser's package, or null when there is none.
     */
    public static String getBrowserPackage() {
        return PackageResolver.getDefaultBrowserPackage(MyApplication.getInstance());
    }

    /**
     * False unless links open in custom tabs and the remote minimum is set. A browser that cannot
     * be found needs no update.
     */
    public static boolean isUpdateRequired() {
        long minVersion = RemoteConfig.getInstance().getChromeVersion();
        String pkg = getBrowserPackage();
        if (minVersion <= 0 || StringUtils.isEmpty(pkg)
                || LinkPrefs.getInstance().getLinkHandler() != LinkPrefs.LinkHandler.custom_tab) {
            return false;
        }
        try {
            Context context = MyApplication.getInstance();
            return PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(pkg, 0)) < minVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
