package browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsService;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.CustomTab.KeepAliveService;

/**
 * Finds the installed browsers that can show Custom Tabs.
 */
public class PackageResolver {

    private static final String EXTRA_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE";

    private static Intent browsingIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
    }

    /**
     * The browsers that handle web links and also offer the Custom Tabs service.
     */
    public static List<ResolveInfo> getCustomTabProviders(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> providers = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(browsingIntent(), 0)) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                providers.add(info);
            }
        }
        return providers;
    }

    /**
     * The package of the browser set as default, or null when there is none.
     */
    public static String getDefaultBrowserPackage(Context context) {
        ResolveInfo info = context.getPackageManager().resolveActivity(browsingIntent(), 0);
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    /**
     * Asks the browser to keep the app alive while its tab is shown.
     */
    public static void prepareIntent(Context context, Intent intent) {
        Intent keepAlive = new Intent().setClassName(context.getPackageName(), KeepAliveService.class.getCanonicalName());
        intent.putExtra(EXTRA_KEEP_ALIVE, keepAlive);
    }
}
