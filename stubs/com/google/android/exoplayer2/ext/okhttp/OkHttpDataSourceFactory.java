// Stand-in for ExoPlayer's OkHttp extension factory: makes OkHttpDataSource instances over a shared OkHttp Call.Factory.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.Call;

/**
 * Each new data source shares the call factory and user agent, and gets the listener if given.
 */
public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    private final Call.Factory callFactory;
    private final String userAgent;
    private final TransferListener listener;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    protected OkHttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        OkHttpDataSource dataSource = new OkHttpDataSource(callFactory, userAgent, defaultRequestProperties);
        if (listener != null) {
            dataSource.addTransferListener(listener);
        }
        return dataSource;
    }
}
