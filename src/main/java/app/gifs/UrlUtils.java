/*
 * Static helpers that classify media URLs. They check whether a URL is signed on the host text
 * from Base64Decoder.getCachedRgl, whether a URL was recorded through markChecked, and
 * RemoteConfig-driven gates. RedGifsClient records URLs here and tests signatures with these
 * helpers.
 */
package app.gifs;

import android.net.Uri;
import android.util.LruCache;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import o.o.joey.MyApplication;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import app.codec.Base64Decoder;
import app.accounts.AppInfo;
import app.util5.RemoteConfig;
import app.util5.UiHelper;

public class UrlUtils {

    private static final Set<String> knownHosts = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Holds at most 500 entries. The least recently used urls are dropped and then read as
     * unchecked.
     */
    private static final LruCache<String, Boolean> checkedUrls = new LruCache<>(500);

    /**
     * Returns the part of the normalized url after its last '/'.
     */
    public static String getFileName(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        try {
            String normalizedUrl = app.util5.UrlUtils.normalizeUrl(url);
            int slashIndex = normalizedUrl.lastIndexOf("/", normalizedUrl.length());
            return normalizedUrl.substring(slashIndex + 1);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static String getSourceLabel(String url) {
        // Urls recorded through markChecked are labelled "Joey"; all others get AppInfo.getName().
        return wasChecked(url) ? "Joey" : AppInfo.getName();
    }

    private static boolean isUpdateNeeded() {
        // True when the first install time is earlier than the RemoteConfig value from getCfoifr.
        return UiHelper.getFirstInstallTime(MyApplication.getInstance()) < RemoteConfig.getInstance().getCfoifr();
    }

    public static boolean isSignedUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        try {
            // The host must contain the cached host text and the query must contain "signature".
            // Any parse failure counts as unsigned.
            return StringUtils.contains(uri.getHost(), Base64Decoder.getCachedRgl()) &&
                    StringUtils.contains(uri.getQuery(), "signature");
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isSignedUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }

        // A cheap substring test comes first, so only strings that match are parsed.
        if (StringUtils.contains(url, Base64Decoder.getCachedRgl())) {
            try {
                return isSignedUri(Uri.parse(url));
            } catch (Throwable ignored) {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean wasChecked(String url) {
        if (url == null) {
            return false;
        }

        Boolean value = checkedUrls.get(url);
        return BooleanUtils.isTrue(value);
    }

    public static void touchUrl(String url) {
    }

    public static void markChecked(String url) {
        if (url == null) {
            return;
        }

        checkedUrls.put(url, true);
    }

    /**
     * True only when the RemoteConfig switch is on and the install predates the cutoff.
     */
    public static boolean isNetworkAllowed() {
        return RemoteConfig.getInstance().isSuofrfoi() && isUpdateNeeded();
    }

    public static boolean isRestricted() {
        return !isNetworkAllowed() && !RemoteConfig.getInstance().isIsrganw() &&
                !RemoteConfig.getInstance().isPorga();
    }

}
