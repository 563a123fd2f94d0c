package zalnomex.api;

import api.GfycatApi;

/**
 * Marks the SDK's initialisation as started and installs the web API that ServiceLocator hands
 * out; ZalnomexSdk.getInstance waits only once this has started.
 */
public final class SdkInitializer {

    private static volatile boolean initStarted;

    private SdkInitializer() {
    }

    public static boolean isInitStarted() {
        return initStarted;
    }

    public static void start(GfycatApi api) {
        initStarted = true;
        ServiceLocator.getInstance().setZalnomexApi(api);
    }
}
