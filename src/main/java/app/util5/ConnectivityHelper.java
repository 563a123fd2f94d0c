/*
 * Reports the device's current connection as NONE, MOBILE or WIFI by asking the platform
 * connectivity service through the application context, and caches the answer in static fields.
 * getNetworkType is the only method that queries or updates that state. isOnline wraps it, and
 * getLastKnownNetworkType reads the last non-NONE answer without querying.
 */
package app.util5;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import o.o.joey.MyApplication;

public class ConnectivityHelper
{
    private static ConnectionType lastNetworkType;
    private static ConnectionType lastKnownNetworkType = ConnectionType.WIFI;

    public static ConnectionType getNetworkType(boolean forceCheck)
    {
        Context context = MyApplication.getInstance();
        // A cached answer is returned whenever one exists, unless forceCheck is set; the first
        // call always queries.
        if(lastNetworkType != null && !forceCheck)
        {
            return lastNetworkType;
        }
        ConnectionType connectionType = ConnectionType.NONE;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(ni != null && ni.isConnected())
        {
            switch(ni.getType())
            {
                case ConnectivityManager.TYPE_ETHERNET:
                case ConnectivityManager.TYPE_WIFI:
                    connectionType = ConnectionType.WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_BLUETOOTH:
                    connectionType = ConnectionType.MOBILE;
                    break;
            }
            // Any connected type not listed in the switch still counts as MOBILE, so a connected
            // network never yields NONE.
            if(connectionType == ConnectionType.NONE)
            {
                connectionType = ConnectionType.MOBILE;
            }
        }
        lastNetworkType = connectionType;
        // NONE is not stored here. After the connection is lost, this field still holds the last
        // MOBILE or WIFI value, and it starts as WIFI before any check.
        if(connectionType != ConnectionType.NONE)
        {
            lastKnownNetworkType = connectionType;
        }
        return connectionType;
    }

    public static ConnectionType getLastKnownNetworkType()
    {
        return lastKnownNetworkType;
    }

    public static boolean isOnline(boolean forceCheck)
    {
        return getNetworkType(forceCheck) != ConnectionType.NONE;
    }


    public enum ConnectionType
    {
        NONE,
        MOBILE,
        WIFI
    }
}
