/*
 * Runnable wrapper that calls CacheRequestBuilder.runSetup when it runs.
 */
package zalnomex.sdk;

public final class HttpSetupTask implements Runnable {
    public HttpSetupTask() {
    }

    @Override
    public final void run() {
        CacheRequestBuilder.runSetup();
    }
}
