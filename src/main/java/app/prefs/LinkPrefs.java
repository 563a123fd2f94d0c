/*
 * Stores link-opening preferences in the private "link_prefs" file through a lazily created
 * singleton: which handler opens links, which custom-tab package and activity to use, and several
 * per-site and display toggles. The handler is kept as an enum constant name and parsed back with
 * valueOf. The custom tab is kept as one "package;activity" string that two getters split.
 * setLinkHandler refuses custom_tab when PackageResolver finds no providers, and the album-opening
 * getter takes its default from the API level and the current handler.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import browser.PackageResolver;
import app.lists.ListUtils;
import app.settings.AppSettings;
import app.util5.AppUtils;
import app.util5.UiHelper;
import o.o.joey.MyApplication;
import o.o.joey.R;

public class LinkPrefs {
    /**
     * Constant names, not labels, are what gets persisted, so renaming a constant makes its stored
     * value fail valueOf in getLinkHandler. Labels are resolved from string resources when the
     * enum class initializes.
     */
    public enum LinkHandler {
        custom_tab(AppUtils.getString2(R.string.link_handler_custom_tab)),
        internal_browser(AppUtils.getString2(R.string.link_handler_internal_browser)),
        external(AppUtils.getString2(R.string.link_handler_open_externally));

        private final String label;

        LinkHandler(String label) {
            this.label = label;
        }

        /**
         * Labels come out in declaration order (custom_tab, internal_browser, external), so index
         * i in this list matches LinkHandler.values()[i].
         */
        public static List<String> getLabels() {
            LinkHandler[] values = LinkHandler.values();
            List<String> labels = new ArrayList<>();
            for (LinkHandler handler : values) {
                labels.add(handler.getLabel());
            }
            return labels;
        }

        public String getLabel() {
            return this.label;
        }
    }

    private static LinkPrefs instance;
    private final SharedPreferences prefs;

    private LinkPrefs() {
        this.prefs = MyApplication.getInstance().getSharedPreferences("link_prefs", Context.MODE_PRIVATE);
    }

    private LinkHandler getDefaultLinkHandler() {
        return LinkHandler.custom_tab;
    }

    public static LinkPrefs getInstance() {
        if (instance == null) {
            instance = new LinkPrefs();
        }
        return instance;
    }

    public boolean isBelowMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public boolean isFullscreenYoutube() {
        // The default depends on the device: true below API 27 (O_MR1) and false from 27 on, until
        // setFullscreenYoutube stores a value.
        return prefs.getBoolean("PREF_FULLSCREEN_YOUTUBE", Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1);
    }

    /**
     * Returns the part after ";" in the stored string, e.g. "pkg;pkg.Act" gives "pkg.Act". It
     * returns null when nothing is stored, or when there is no second part, because index 1 then
     * throws and the catch returns null.
     */
    public String getCustomTabActivity() {
        String customTabPackage = prefs.getString("CUSTOM_TAB_PACKAGE", null);
        if (customTabPackage == null) {
            return null;
        }
        try {
            return customTabPackage.split(";")[1];
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Returns the first segment of the same "package;activity" string, or null when the key is
     * unset.
     */
    public String getCustomTabPackage() {
        String customTabPackage = prefs.getString("CUSTOM_TAB_PACKAGE", null);
        if (customTabPackage == null) {
            return null;
        }
        try {
            return customTabPackage.split(";")[0];
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Side effect: any leftover "useInternalBrowser" key is deleted from AppSettings.prefs before
     * the read. An unset key gives custom_tab, while a stored name matching no constant makes
     * valueOf throw IllegalArgumentException, and internal_browser is returned instead.
     */
    public LinkHandler getLinkHandler() {
        if (AppSettings.prefs.contains("useInternalBrowser")) {
            AppSettings.prefs.edit().remove("useInternalBrowser").apply();
        }
        try {
            return LinkHandler.valueOf(prefs.getString("PREF_LINK_HANDLER", getDefaultLinkHandler().name()));
        } catch (IllegalArgumentException e) {
            return LinkHandler.internal_browser;
        }
    }

    /**
     * A null package removes the key, so both getters return null. Otherwise the parts are joined
     * with ";", so a package name containing ";" would be split wrongly on reading.
     */
    public void setCustomTab(String packageName, String activityName) {
        if (packageName == null) {
            prefs.edit().remove("CUSTOM_TAB_PACKAGE").apply();
        } else {
            prefs.edit().putString("CUSTOM_TAB_PACKAGE", packageName + ";" + activityName).apply();
        }
    }

    public void setEnlargeLinks(boolean enlargeLinks) {
        prefs.edit().putBoolean("PREF_ENLARGE_LINKS", enlargeLinks).apply();
    }

    public void setFullscreenYoutube(boolean fullscreenYoutube) {
        prefs.edit().putBoolean("PREF_FULLSCREEN_YOUTUBE", fullscreenYoutube).apply();
    }

    public void setLinkHandler(LinkHandler linkHandler) {
        // When custom_tab is chosen but PackageResolver lists no provider, a long toast is shown
        // and the previously stored handler stays in place.
        if (linkHandler == LinkHandler.custom_tab && ListUtils.isEmpty(PackageResolver.getCustomTabProviders(MyApplication.getInstance()))) {
            UiHelper.showLongToastRes(R.string.custom_tab_as_default_error, 2);
        } else {
            prefs.edit().putString("PREF_LINK_HANDLER", linkHandler.name()).apply();
        }
    }

    public void setImgurAlbumOpenExternally(boolean openExternally) {
        prefs.edit().putBoolean("PREF_IMGUR_ALBUM_OPEN_EXTERNALLY", openExternally).apply();
    }

    public void setLinkDomainShow(boolean show) {
        prefs.edit().putBoolean("PREF_LINK_DOMAIN_SHOW", show).apply();
    }

    public void setShowLinkPreview(boolean showLinkPreview) {
        prefs.edit().putBoolean("PERF_SHOW_LINK_PREVIEW", showLinkPreview).apply();
    }

    public void setYoutubeInternal(boolean internal) {
        prefs.edit().putBoolean("PREF_YOUTUBE_INTERNAL", internal).apply();
    }

    public boolean isEnlargeLinks() {
        return prefs.getBoolean("PREF_ENLARGE_LINKS", false);
    }

    public boolean isTwitchInternal() {
        return prefs.getBoolean("PREF_TWITCH_INTERNAL", true);
    }

    public boolean isVimeoInternal() {
        return prefs.getBoolean("PREF_VIMEO_INTERNAL", true);
    }

    public boolean isYoutubeInternal() {
        return prefs.getBoolean("PREF_YOUTUBE_INTERNAL", false);
    }

    /**
     * The default is true only below API 23 with a handler other than custom_tab. E.g. API 22 with
     * internal_browser gives true, while API 22 with custom_tab, or any API 23+ device, gives
     * false. A stored value overrides the default. Because of the short-circuit, getLinkHandler
     * and its cleanup of the old AppSettings key run only below API 23.
     */
    public boolean isImgurAlbumOpenExternally() {
        boolean defaultValue = false;
        boolean cannotUseCustomTab;
        if (!isBelowMarshmallow() || getLinkHandler() == LinkHandler.custom_tab) {
            cannotUseCustomTab = false;
        } else {
            cannotUseCustomTab = true;
        }
        if (cannotUseCustomTab) {
            defaultValue = true;
        }
        return prefs.getBoolean("PREF_IMGUR_ALBUM_OPEN_EXTERNALLY", defaultValue);
    }

    public boolean isLinkDomainShow() {
        return prefs.getBoolean("PREF_LINK_DOMAIN_SHOW", true);
    }

    public boolean isShowLinkPreview() {
        return prefs.getBoolean("PERF_SHOW_LINK_PREVIEW", false);
    }
}
