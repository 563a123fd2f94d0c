package net;

import android.content.Context;

import app.util5.NetworkHelper;

/**
 * Builds the shared HTTP client at startup, after remote config has been requested, because the
 * client reads its connection pool settings from remote config when it is built.
 */
public class HttpClientConfigurer {

    public static void configure(Context context) {
        NetworkHelper.getClient();
    }
}
