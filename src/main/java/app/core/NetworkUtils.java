/*
 * Reports the device's connection type as NONE, MOBILE or WIFI, caching the result in a static
 * field so later calls can skip the system query. A second field remembers the most recent
 * connected type, which survives a drop to NONE.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import o.o.joey.MyApplication;

public class NetworkUtils {
    private static NetworkType currentNetworkType;
    /**
     * Starts as WIFI before any query and is never set to NONE.
     */
    private static NetworkType lastNetworkType = NetworkType.WIFI;

    public static NetworkType getNetworkType(boolean immediate) {
        Context context = MyApplication.getInstance();
        // The cached value is reused unless immediate is true; the first call always queries
        // because the cache starts null.
        if (currentNetworkType != null && !immediate) {
            return currentNetworkType;
        }
        NetworkType networkType = NetworkType.NONE;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            // Ethernet counts as WIFI, while WiMAX and Bluetooth count as MOBILE.
            switch (netInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_ETHERNET:
                    networkType = NetworkType.WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_BLUETOOTH:
                    networkType = NetworkType.MOBILE;
                    break;
            }
            // Any other connected transport type is treated as MOBILE.
            if (networkType == NetworkType.NONE) {
                networkType = NetworkType.MOBILE;
            }
        }
        // The cache is updated on every real query, including to NONE.
        currentNetworkType = networkType;
        if (networkType != NetworkType.NONE) {
            lastNetworkType = networkType;
        }
        return networkType;
    }

    public static NetworkType getLastNetworkType() {
        return lastNetworkType;
    }

    public static boolean isNetworkAvailable(boolean immediate) {
        return getNetworkType(immediate) != NetworkType.NONE;
    }

    public enum NetworkType {
        NONE,
        MOBILE,
        WIFI
    }
}
