/*
 * OkHttp interceptor that hands every chain to CacheRequestBuilder.interceptRequest and returns
 * that response directly.
 */
package zalnomex.sdk;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class ApiInterceptor implements Interceptor {
    public ApiInterceptor() { }

    @Override
    public final Response intercept(Interceptor.Chain chain) {
        return CacheRequestBuilder.interceptRequest(chain);
    }
}
