package util;

import app.util5.NetworkHelper;

/**
 * Builds the shared HTTP client before the first request needs it.
 */
public class Warmup {

    public static void warmUp() {
        NetworkHelper.getClient();
    }
}
