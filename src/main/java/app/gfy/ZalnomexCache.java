package app.gfy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import converter.ResponseConverterFactory;
import io.reactivex.ObservableSource;
import rest.QaItemSource;

public class ZalnomexCache implements AppStrings {
	private final Map<String, ObservableSource<File>> cache = new HashMap<>();
	private final AppUtils settings;
	private final ZalnomexApi api;

	public ZalnomexCache(OkHttpClient httpClient, AppUtils settings) {
		this.settings = settings;
		// Builds the api on the given httpClient with a fixed placeholder base URL and the
		// response converter factory.
		this.api = new QaItemSource.Builder().client(httpClient).addConverterFactory(ResponseConverterFactory.create()).baseUrl("https://not_used").build().create(ZalnomexApi.class);
	}
}
