package zalnomex.sdk;

import app.api.ZalnomexProvider;

/**
 * Captures the query so that apply can fetch it from the ZalnomexProvider it receives. A
 * non-provider input throws ClassCastException.
 */
public final class DataSourceMapper implements io.reactivex.functions.Function {
	public DataSourceMapper(String query) {
		this.query = query;
	}

	@Override
	public final Object apply(Object obj) {
		return ZalnomexSource.fetch(query, (ZalnomexProvider) obj);
	}

	public final String query;
}
