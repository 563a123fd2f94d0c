/*
 * Builds a Retrofit client for ZalnomexApi on top of the given OkHttp client, decoding JSON with
 * Jackson, and holds the cache settings together with an initially empty map from string keys to
 * observable file sources.
 */
package app.gfy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import download.CacheConfig;
import download.Source;
import io.reactivex.ObservableSource;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ZalnomexCache implements Source {
	private final Map<String, ObservableSource<File>> cache = new HashMap<>();
	private final CacheConfig settings;
	private final ZalnomexApi api;

	public ZalnomexCache(OkHttpClient httpClient, CacheConfig settings) {
		this.settings = settings;
		// Retrofit's builder needs a base URL before build().
		this.api = new Retrofit.Builder().client(httpClient).addConverterFactory(JacksonConverterFactory.create()).baseUrl("https://not_used").build().create(ZalnomexApi.class);
	}
}
