/*
 * Single process-wide instance holding one provider or relay object per service. The public static
 * getters return the API provider and the cache relay themselves, so callers can hold them before
 * any real implementation is set. The package-private setters pass real implementations into those
 * objects.
 */
package zalnomex.api;

import analytics.Analytics;
import analytics.AnalyticsRelay;
import analytics.Tracker;
import analytics.TrackerRelay;

import api.GfycatApi;

import caching.Cache;
import caching.CacheRelay;

import download.Source;
import download.SourceRelay;

import reporting.Reporter;
import reporting.ReporterRelay;

public final class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private ZalnomexApiProvider zalnomexApi = new ZalnomexApiProvider();
    private SourceRelay uploader = new SourceRelay();
    private ReporterRelay tracker = new ReporterRelay();
    private CacheRelay cache = new CacheRelay();
    private AnalyticsRelay analytics = new AnalyticsRelay();

    /**
     * Holds the TrackerRelay that setTracker feeds, while reporters go to the field named tracker.
     */
    private TrackerRelay cookies = new TrackerRelay();
    private ServiceLocator() {
        //do nothing
    }

    static ServiceLocator getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the provider itself rather than a configured api; its calls wait until
     * setZalnomexApi supplies one.
     */
    public static GfycatApi getZalnomexApi() {
        return ServiceLocator.getInstance().zalnomexApi;
    }

    public static Cache getCache() {
        return ServiceLocator.getInstance().cache;
    }

    void setZalnomexApi(GfycatApi provider) {
        // Only the first api takes effect; see ZalnomexApiProvider.provide.
        zalnomexApi.provide(provider);
    }

    void setUploader(Source source) {
        uploader.forward(source);
    }

    void setTracker(Tracker provider) {
        cookies.forward(provider);
    }

    void setCache(Cache cache) {
        this.cache.forward(cache);
    }

    void setReporter(Reporter reporter) {
        this.tracker.forward(reporter);
    }

    void setAnalytics(Analytics analytics) {
        this.analytics.forward(analytics);
    }
}
