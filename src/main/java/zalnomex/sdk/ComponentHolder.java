package zalnomex.sdk;

import app.api.ZalnomexProvider;
import app.auth.TokenListener;
import app.auth.TokenPublisher;
import app.gfy.RelayTarget;
import app.gfy.ResultRelay;
import app.providers.Loader;
import app.providers.LoaderRegistry;
import app.providers.SessionRegistry;
import app.providers.SessionSource;
import app.store.DeferredRegistry;
import app.store.Registry;

/**
 * Process-wide holder created once at class load. Each component starts out empty in the
 * constructor and is filled through its register or complete method. Those methods are
 * package-private, so only zalnomex.sdk can wire components.
 */
public final class ComponentHolder {
    private ComponentHolder() {
        requests = new ZalnomexSource();
        cache = new ResultRelay();
        tracker = new TokenPublisher();
        registry = new DeferredRegistry();
        loader = new LoaderRegistry();
        sessions = new SessionRegistry();
    }

    static ComponentHolder getInstance() {
        return instance;
    }

    /**
     * Callers get the ZalnomexSource only through the ZalnomexProvider interface.
     */
    public static ZalnomexProvider getRequestSubject() {
        return getInstance().requests;
    }

    public static Registry getRegistry() {
        return getInstance().registry;
    }

    /**
     * ZalnomexSource ignores this call once its subject.hasComplete() is true.
     */
    void complete(ZalnomexProvider values) {
        requests.complete(values);
    }

    void registerCache(RelayTarget cacheVal) {
        cache.publish(cacheVal);
    }

    void registerSessions(SessionSource sessionsVal) {
        sessions.register(sessionsVal);
    }

    void registerRegistry(Registry registryVal) {
        registry.register(registryVal);
    }

    void registerTracker(TokenListener trackerVal) {
        tracker.publish(trackerVal);
    }

    void registerLoader(Loader loaderVal) {
        loader.register(loaderVal);
    }

    private static final ComponentHolder instance;
    private ZalnomexSource requests;
    private ResultRelay cache;
    private SessionRegistry sessions;
    private TokenPublisher tracker;
    private DeferredRegistry registry;
    private LoaderRegistry loader;

    static {
        instance = new ComponentHolder();
    }
}
