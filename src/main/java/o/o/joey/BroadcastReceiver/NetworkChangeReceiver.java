/*
 * Calls ConnectivityHelper.getNetworkType(true) on each broadcast, ignoring its result, and clears
 * the RedGifs client's cache only when that client reports its token is ready.
 */
package o.o.joey.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.gifs.RedGifsClient;

import app.util5.ConnectivityHelper;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityHelper.getNetworkType(true);
        if (RedGifsClient.isTokenReady()) {
            RedGifsClient.getInstance().clearCache();
        }
    }
}
