/*
 * Keeps a queue of loaded native ads and hands them to consumers. takeAd serves consumers
 * directly, and deliverAds serves those who found nothing once a later ad arrives. Loads go
 * through scheduleLoad, which waits for a consent update and then triggers the primary loader when
 * neither loader is busy. Each loaded ad passes onAdLoaded, which drops results from loaders built
 * before the current requestId. Failures and handouts schedule refills, which reload only while
 * two or fewer ads are ready. When AdGate.shouldShowAd changes between loads, ads that AdGate
 * marks as Facebook ads are destroyed and both loaders are rebuilt for the matching ad unit.
 */
package app.nativead;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.PinkiePie;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import net.jodah.expiringmap.ExpirationListener;
import net.jodah.expiringmap.ExpiringMap;
import net.jodah.expiringmap.ExpirationPolicy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import o.o.joey.MyApplication;

import app.ads3.AdManager;
import app.ads3.NativeAdCache;
import app.ads3.PrivacyUrls;

import app.ads4.AdGate;

import app.util5.ConnectivityHelper;
import app.util5.RandomUtils;
import app.util5.UiHelper;

public class NativeAdManager {

    private static volatile NativeAdManager instance;
    /**
     * Set when the first current-generation ad arrives and never cleared in this class; it is
     * static, so it outlives any instance.
     */
    private static boolean loaded = false;
    /**
     * Counts the 5-second retries handed out by getRetryDelay; it is static and nothing here
     * resets it, so after eleven of them every retry waits 30 seconds.
     */
    private static int fastRetries = 0;
    private int failCount = 0;
    private long lastRequestTime = 0;
    private AdLoader primaryLoader;
    private AdLoader fallbackLoader;
    /**
     * Generation stamp taken from the wall clock by each buildLoaders call; loader listeners
     * capture the value current when they were built, and onAdLoaded discards ads whose stamp no
     * longer matches.
     */
    private volatile long requestId = 0;
    /**
     * Value of AdGate.shouldShowAd seen by the last checkAuthChange; it is null until the first
     * call, so the first check never resets.
     */
    private Boolean lastAdUnitFlag = null;
    /**
     * Holds at most getPreloadSize entries, each expiring 59 minutes after it is put (CREATED
     * policy, so reads do not extend it); on expiry the listener destroys the ad unless
     * NativeAdCache still holds it.
     */
    private Map<NativeAd, Long> adCache = ExpiringMap
            .builder()
            .maxSize(getPreloadSize())
            .expiration(59, TimeUnit.MINUTES)
            .expirationListener(new ExpirationListener<NativeAd, Long>() {
                @Override
                public void expired(NativeAd nativeAd, Long aLong) {
                    if (nativeAd == null) {
                        return;
                    }

                    // don't delete ad if it is still referenced by ad cache
                    if (NativeAdCache.getInstance().containsAd(nativeAd)) {
                        return;
                    }
                    nativeAd.destroy();
                }
            })
            .expirationPolicy(ExpirationPolicy.CREATED)
            .build();
    /**
     * Loaded ads not yet handed out, oldest first; onAdLoaded fills it and takeAd and deliverAds
     * drain it.
     */
    private Queue<NativeAd> readyAds = new LinkedList<>();
    /**
     * Consumers that asked while nothing was available; they are held weakly, so a discarded
     * consumer is skipped instead of kept alive.
     */
    private Queue<WeakReference<AdConsumer>> waiters = new LinkedList<>();
    /**
     * Main-looper handler used only for the consent retry in scheduleLoad, so clearing its queue
     * there cancels only earlier consent retries.
     */
    private Handler handler;

    /**
     * Loaders are built before the first scheduleLoad, so isLoading and the load branches see
     * non-null loaders and a current requestId.
     */
    private NativeAdManager() {
        this.handler = new Handler(Looper.getMainLooper());
        buildLoaders();
        scheduleLoad();
    }

    private String getPrimaryAdUnitId() {
        if (AdGate.shouldShowAd()) {
            return PrivacyUrls.getInstance().getPrimaryAdUnitId();
        } else {
            return PrivacyUrls.getInstance().getSecondaryAdUnitId();
        }
    }

    /**
     * Returns 2 on API 25 and below. Otherwise it takes total memory in whole gigabytes plus one,
     * clamped to 3..5: 3.8 GB truncates to 3 and gives 4, 1 GB gives 3, and 8 GB gives 5.
     */
    public static int getPreloadSize() {
        if (Build.VERSION.SDK_INT <= 25) {
            return 2;
        }
        int memGb = (int) UiHelper.getTotalMemoryGb();
        return Math.min(Math.max(3, memGb + 1), 5);
    }

    /**
     * Gives 5 seconds while online and fastRetries is 0 through 10 (eleven calls in all),
     * otherwise 30 seconds; an offline call does not use up a fast retry.
     */
    public static long getRetryDelay() {
        if (fastRetries <= 10 && ConnectivityHelper.isOnline(false)) {
            fastRetries++;
            return 5000;
        }
        return 30000;
    }

    /**
     * Both loaders share muted-video options with AdChoices at bottom left. Ad unit ids are read
     * now, so a change in AdGate.shouldShowAd only takes effect after a rebuild.
     */
    private void buildLoaders() {
        requestId = System.currentTimeMillis();
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_LEFT)
                .build();

        final AdLoader.Builder builder = new AdLoader.Builder(MyApplication.getInstance(),
                getPrimaryAdUnitId());
        builder.withNativeAdOptions(adOptions);
        // The listener compares this captured copy, not the field, so a later rebuild marks these
        // results as stale.
        final long currentRequestId = requestId;
        primaryLoader = builder
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        onAdLoaded(nativeAd, currentRequestId);
                    }
                })
                .withAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A primary failure retries after the short or long delay from
                        // getRetryDelay.
                        scheduleRefill(getRetryDelay());
                    }
                })
                .build();

        AdLoader.Builder builder2 = new AdLoader.Builder(MyApplication.getInstance(),
                getFallbackAdUnitId());
        builder2.withNativeAdOptions(adOptions);
        final long secondaryRequestId = requestId;
        fallbackLoader = builder2
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        failCount = 0;
                        onAdLoaded(nativeAd, secondaryRequestId);
                    }
                })
                .withAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A fallback failure adds to failCount and waits getRetryInterval, which
                        // stalls while no activity is shown.
                        ++failCount;
                        scheduleRefill(getRetryInterval());
                    }
                })
                .build();
    }

    public static boolean hasLoadedAds() {
        return loaded;
    }

    private boolean shouldUseFallback() {
        return false;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * The auth check runs before posting, so a flip in AdGate.shouldShowAd rebuilds the loaders
     * before this load starts; the load itself runs 500 ms later.
     */
    private void scheduleLoad() {
        checkAuthChange();
        UiHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager adManager = AdManager.getInstance();
                    boolean made = adManager.requestConsentUpdate(MyApplication.getCurrentActivity());
                    // Without a consent update, pending handler callbacks are cleared so consent
                    // retries do not pile up, and the whole scheduleLoad is retried after
                    // getRetryInterval.
                    if (!made) {
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scheduleLoad();
                            }
                        }, getRetryInterval());
                        return;
                    }

                    if (shouldUseFallback()) {
                        if (!isLoading()) {
                            lastRequestTime = SystemClock.uptimeMillis();
                            if (AdManager.getInstance().buildAdRequest() != null) {
                                AdLoader loader = fallbackLoader;
                                PinkiePie.DianePie();
                            } else {
                                scheduleRefill(getRetryDelay());
                            }
                        }
                        return;
                    }
                    // Skips when either loader is still loading, so overlapping refills do not
                    // start a second request.
                    if (!isLoading()) {
                        // A null ad request starts no load; a refill after getRetryDelay tries
                        // again.
                        if (AdManager.getInstance().buildAdRequest() != null) {
                            AdLoader loader = primaryLoader;
                            PinkiePie.DianePie();
                        } else {
                            scheduleRefill(getRetryDelay());
                        }
                    }
                } catch (Throwable ex) {

                }
            }
        }, 500);
    }

    /**
     * Accepted ads go to the tail, so deliverAds hands them to waiting consumers first in, first
     * out.
     */
    private void onAdLoaded(final NativeAd nativeAd, long adRequestId) {
        // ignore ads delivered by loaders built before the last rebuild
        if (adRequestId != requestId) {
            return;
        }
        loaded = true;
        AdManager.getInstance().notifyAdLoaded();
        onNewAd(nativeAd);
        readyAds.add(nativeAd);
        deliverAds();
    }

    /**
     * Collects matching ads first and removes them after the loop, since removing from the queue
     * while iterating it would throw ConcurrentModificationException.
     */
    private void removeStaleAds() {
        List<NativeAd> fbList = new ArrayList<>();
        if (readyAds != null) {
            for (NativeAd ad : readyAds) {
                if (AdGate.isFacebookAd(ad)) {
                    fbList.add(ad);
                }
            }
            readyAds.removeAll(fbList);
            for (NativeAd ad : fbList) {
                ad.destroy();
            }
        }
    }

    private void onNewAd(NativeAd nativeAd) {

    }

    /**
     * True if either loader exists and reports loading; a null loader counts as idle.
     */
    private boolean isLoading() {
        boolean fallbackLoading = fallbackLoader != null && fallbackLoader.isLoading();
        if (primaryLoader != null) {
            return fallbackLoading || primaryLoader.isLoading();
        }
        return fallbackLoading;
    }

    private void checkAuthChange() {
        boolean shouldShowAd = AdGate.shouldShowAd();
        // Resets only when a previous value exists and differs, for example false then true; the
        // same value twice does nothing.
        if (lastAdUnitFlag != null && lastAdUnitFlag != shouldShowAd) {
            reset();
        }
        lastAdUnitFlag = shouldShowAd;
    }

    /**
     * The posted check runs only while MyApplication reports a current activity; with none, this
     * refill is dropped, not deferred.
     */
    private void scheduleRefill(long delay) {
        UiHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MyApplication.getCurrentActivity() != null) {
                    refillIfLow();
                }
            }
        }, delay);
    }

    /**
     * Reloads when two or fewer ads are ready: with 3 ready nothing happens, with 2 a load is
     * scheduled.
     */
    private void refillIfLow() {
        int size = readyAds.size();
        if (size > 2) {
            return;
        }

        scheduleLoad();
    }

    /**
     * Each waiter is polled once, and a collected or unwilling waiter is dropped without using up
     * an ad. When ads run out, the remaining waiters stay queued while a load is scheduled.
     */
    private void deliverAds() {
        scheduleRefill(0);

        while (true) {
            if (waiters.peek() == null) {
                break;
            }
            if (readyAds.peek() == null) {
                scheduleLoad();
                break;
            }

            AdConsumer waiter = waiters.poll().get();
            if (waiter == null || waiter.wantsAd() == false) {
                continue;
            }

            NativeAd ad = readyAds.poll();
            waiter.onAdAvailable(ad);
            scheduleRefill(0);
        }
    }

    /**
     * buildLoaders sets a new requestId, so ads from requests already in flight are dropped in
     * onAdLoaded.
     */
    private void reset() {
        removeStaleAds();

        // rebuild loaders
        buildLoaders();
    }

    /**
     * With no current activity it returns Integer.MAX_VALUE - 1 ms, about 24.8 days, which parks
     * the retry; otherwise it returns 30 seconds.
     */
    private long getRetryInterval() {
        if (MyApplication.getCurrentActivity() == null) {
            return Integer.MAX_VALUE - 1;
        }
        ConnectivityHelper.isOnline(false);
        return 30000;
    }

    private String getFallbackAdUnitId() {
        if (AdGate.shouldShowAd()) {
            return PrivacyUrls.getInstance().getPrimaryAdUnitId();
        } else {
            return PrivacyUrls.getInstance().getSecondaryAdUnitId();
        }
    }

    /**
     * Double-checked locking; because instance is volatile, a thread that sees it non-null also
     * sees the constructed object.
     */
    public static NativeAdManager getInstance() {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    instance = new NativeAdManager();
                }
            }
        }
        return instance;
    }

    private NativeAd pickCachedAd() {
        if (adCache == null) {
            return null;
        }
        int cacheSize = adCache.size();
        if (cacheSize <= 0) {
            return null;
        }
        // get a random ad index
        int oldestAdIndex = RandomUtils.nextInt(cacheSize);
        int index = 0;
        for (NativeAd ad : adCache.keySet()) {
            if (index == oldestAdIndex) {
                return ad;
            }
            ++index;
        }
        return null;
    }

    public boolean containsAd(NativeAd nativeAd) {
        if (nativeAd == null) {
            return false;
        }
        return adCache.containsKey(nativeAd);
    }

    /**
     * Remove all the ads in the cache
     */
    public void clear() {
        if (adCache != null) {
            adCache.clear();
        }
    }

    /**
     * A null consumer gets null and is not registered as a waiter.
     */
    public NativeAd takeAd(AdConsumer adConsumer) {
        if (adConsumer == null) {
            return null;
        }
        NativeAd adToGive = null;
        adToGive = readyAds.poll();
        boolean fromReady = adToGive != null;

        // The refill check runs after polling, so the count already excludes the ad being handed
        // out.
        refillIfLow();

        // no ready ad: fall back to a cached one, otherwise wait for the next load
        if (adToGive == null) {
            adToGive = pickCachedAd();
        }

        if (adToGive != null) {
            if (adConsumer.wantsAd() == true) {
                return adToGive;
            }
            // A declined ready ad goes back to the tail, not the head. A declined cached ad stays
            // in the cache, and the consumer is not registered as a waiter.
            if (fromReady) {
                readyAds.add(adToGive);
            }
        } else {
            // With nothing available, the consumer is queued and null is returned; deliverAds
            // later calls onAdAvailable once an ad loads, if wantsAd is still true.
            waiters.add(new WeakReference<>(adConsumer));
        }
        return null;
    }

    /**
     * wantsAd is asked before each handoff, in both takeAd and deliverAds; onAdAvailable is used
     * only for deferred delivery.
     */
    public interface AdConsumer {
        /**
         * @return true if the caller wants one ad
         */
        boolean wantsAd();

        /**
         * @param nativeAd the ad to get
         */
        void onAdAvailable(NativeAd nativeAd);
    }
}
