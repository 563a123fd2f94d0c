// Stand-in for JRAW's OkHttpAdapter: holds the OkHttp 4 client that the Reddit client sends through.
package net.dean.jraw.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpAdapter {
    private final OkHttpClient http;

    public OkHttpAdapter() {
        this(new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build());
    }

    public OkHttpAdapter(OkHttpClient http) {
        this.http = http;
    }

    public OkHttpClient getNativeClient() {
        return http;
    }
}
