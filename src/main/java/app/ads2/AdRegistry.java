package app.ads2;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Which native ad each holder shows, so an ad in use is neither handed out again nor destroyed.
 * Holders are kept weakly, so a collected holder frees its ad.
 */
public class AdRegistry {
    private static final AdRegistry instance = new AdRegistry();
    private final Map<Object, NativeAd> adsByHolder = new WeakHashMap<>();

    public static AdRegistry getInstance() {
        return instance;
    }

    public synchronized void register(Object holder, NativeAd ad) {
        adsByHolder.put(holder, ad);
    }

    public synchronized void unregister(Object holder) {
        adsByHolder.remove(holder);
    }

    public synchronized boolean isRegistered(NativeAd ad) {
        return ad != null && adsByHolder.containsValue(ad);
    }
}
