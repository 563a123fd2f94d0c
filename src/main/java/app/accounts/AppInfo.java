/*
 * Supplies the reddit client's OAuth client id, account key and user agent. The id and the user
 * agent come from string resources, and the key is decoded from a remote config value.
 */
package app.accounts;

import app.codec.ApiKeyDecryptor;
import app.util5.ConnectivityHelper;
import app.util5.AppUtils;
import app.util5.RemoteConfig;
import o.o.joey.R;
import o.o.joey.Stringer.StringMaster;

public class AppInfo {
    public static String getCid() {
        return StringMaster.getString(R.string.valuable_cid);
    }

    /**
     * Offline it returns an empty string without reading remote config; online it decodes the
     * remotely supplied value.
     */
    public static String getAccountKey() {
        if (!ConnectivityHelper.isOnline(false)) {
            return "";
        } else {
            return ApiKeyDecryptor.decrypt(RemoteConfig.getInstance().getEncodedAccountKey());
        }
    }

    /**
     * The resource is a format string, and the app version is put in its placeholder.
     */
    public static String getUserAgent() {
        return String.format(StringMaster.getString(R.string.valuable_ua), "2.1.5");
    }

    /**
     * The app's display name.
     */
    public static String getName() {
        return AppUtils.getString2(R.string.app_name);
    }
}
