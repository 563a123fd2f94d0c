package app.network;

import app.util5.NetworkHelper;

import okhttp3.OkHttpClient;

/**
 * The HTTP clients the app shares.
 */
public class NetworkClients {

    private static final NetworkClients INSTANCE = new NetworkClients();

    public static NetworkClients instance() {
        return INSTANCE;
    }

    public NetworkClients service() {
        return this;
    }

    public OkHttpClient client() {
        return NetworkHelper.getClient();
    }
}
