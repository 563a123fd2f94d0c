// Stand-in for Amazon Publisher Services' AdRegistration.
package com.amazon.device.ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * It keeps the SDK's registration, the consent settings and the AdMob custom-event cache in
 * memory; no Amazon server is reached.
 */
public class AdRegistration {
    private static AdRegistration instance;
    private static final Map<String, DTBCacheData> adMobCache = new HashMap<>();
    private static volatile ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private static volatile CMPFlavor cmpFlavor;

    private final String appKey;
    private final Context context;

    private AdRegistration(String appKey, Context context) {
        this.appKey = appKey;
        this.context = context;
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null) {
            instance = new AdRegistration(appKey, context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    static synchronized Context getContext() {
        return instance == null ? null : instance.context;
    }

    /**
     * Consent status and CMP flavor are only kept in fields that nothing in this stub reads,
     * whereas the real SDK applies them to its bid requests.
     */
    public static void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }

    public static void setCMPFlavor(CMPFlavor flavor) {
        cmpFlavor = flavor;
    }

    public static DTBCacheData getAdMobCache(String requestId) {
        synchronized (adMobCache) {
            return adMobCache.get(requestId);
        }
    }

    public static void addAdMobCache(String requestId, DTBCacheData data) {
        synchronized (adMobCache) {
            adMobCache.put(requestId, data);
        }
    }

    public static void removeAdMobCache(String requestId) {
        synchronized (adMobCache) {
            adMobCache.remove(requestId);
        }
    }

    public enum ConsentStatus {
        EXPLICIT_YES,
        EXPLICIT_NO,
        UNKNOWN
    }

    public enum CMPFlavor {
        GOOGLE_CMP
    }
}
