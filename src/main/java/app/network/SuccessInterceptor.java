/*
 * OkHttp interceptor that passes each request on unchanged and, when the response code is in the
 * 2xx range, counts it and calls the subclass hook with the request's URL.
 */
package app.network;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public abstract class SuccessInterceptor implements Interceptor {
    private final AtomicInteger successCount = new AtomicInteger(0);
    protected abstract void onSuccessfulUrl(String url);
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The URL is taken from the request seen here, not from response.request(), so the hook
        // gets the address as it was asked for.
        String url = request.url().toString();

        Response response = chain.proceed(request);

        if (response.isSuccessful()) {
            successCount.incrementAndGet();
            // The hook runs before the response is returned, and anything it throws escapes
            // intercept.
            onSuccessfulUrl(url);
        }

        return response;
    }
}
