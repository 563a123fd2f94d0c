/*
 * Keeps a small supply of loaded native ads and hands them to AdWaiter callers. Two AdLoaders
 * share a stamp from buildLoaders. After a 500 ms delay and a consent check, scheduleLoad starts a
 * load when neither loader is busy. Each accepted ad joins readyAds, and deliverPending passes it
 * to queued waiters. takeAd serves from readyAds, falls back to a random entry of the expiring
 * cachedAds map, or registers the waiter weakly. Load failures and low stock post refills, which
 * load again while readyAds holds two or fewer ads.
 */
package app.nativead;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import net.jodah.expiringmap.ExpiringMap;
import net.jodah.expiringmap.ExpirationListener;
import net.jodah.expiringmap.ExpirationPolicy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import o.o.joey.MyApplication;

import app.ads3.AdManager;
import app.ads3.PrivacyUrls;

import app.ads4.AdGate;

import app.core.DialogUtils;
import app.util5.ConnectivityHelper;
import app.util5.RandomUtils;

public class NativeAdCache {
   /**
    * Volatile so the double-checked locking in getInstance publishes a fully built instance.
    */
   private static volatile NativeAdCache instance;
   /**
    * Set by the first accepted ad and not cleared anywhere in this class.
    */
   private static boolean adShown;
   /**
    * Counts the 5-second delays handed out by getRetryDelay. It is static and never reset in this
    * class.
    */
   private static int retryCount;
   private AdLoader primaryLoader;
   private AdLoader secondaryLoader;
   private int failCount = 0;
   private long lastRequestTime = 0;
   /**
    * Each buildLoaders call sets a new value, which the loaders capture. onAdLoaded ignores ads
    * whose captured value no longer matches.
    */
   private volatile long requestStamp = 0;
   private Boolean lastMuteState = null;
   /**
    * Holds at most computeCacheSize() ads, each dropped 59 minutes after it was created. An
    * expired ad is destroyed unless app.ads3.NativeAdCache still holds it.
    */
   private Map<NativeAd, Long> cachedAds = ExpiringMap.builder().maxSize(computeCacheSize()).expiration(59, TimeUnit.MINUTES).expirationListener(new ExpirationListener<NativeAd, Long>() {
      @Override
      public void expired(NativeAd ad, Long value) {
         if (ad == null)
            return;
         if (app.ads3.NativeAdCache.getInstance().containsAd(ad))
            return;
         ad.destroy();
      }
   }).expirationPolicy(ExpirationPolicy.CREATED).build();
   /**
    * FIFO of loaded ads not yet handed out. Its size decides whether refillIfSmall loads more.
    */
   private Queue<NativeAd> readyAds = new LinkedList<>();
   /**
    * Held weakly so a queued caller that goes away is not kept alive. deliverPending discards
    * collected ones.
    */
   private Queue<WeakReference<AdWaiter>> waiters = new LinkedList<>();
   private Handler handler = new Handler(Looper.getMainLooper());

   /**
    * Building the singleton already starts the first load cycle.
    */
   private NativeAdCache() {
      buildLoaders();
      scheduleLoad();
   }

   /**
    * Depends on AdGate.shouldShowAd() at build time. checkMuteChange rebuilds the loaders when
    * that answer changes.
    */
   private String primaryUnitId() {
      if (AdGate.shouldShowAd())
         return PrivacyUrls.getInstance().getPrimaryAdUnitId();
      else
         return PrivacyUrls.getInstance().getSecondaryAdUnitId();
   }

   private String secondaryUnitId() {
      if (AdGate.shouldShowAd())
         return PrivacyUrls.getInstance().getPrimaryAdUnitId();
      else
         return PrivacyUrls.getInstance().getSecondaryAdUnitId();
   }

   /**
    * On SDK 26 and above, 1.5 GB gives (int)1.5 + 1 = 2, raised to 3, and 6 GB gives 7, capped at
    * 5. SDK 25 and below always gets 2.
    */
   public static int computeCacheSize() {
      if (Build.VERSION.SDK_INT <= 25)
         return 2;
      int calculatedSize = Math.max(3, (int) DialogUtils.getTotalMemoryGb() + 1);
      return Math.min(calculatedSize, 5);
   }

   public static NativeAdCache getInstance() {
      if (instance == null) {
         synchronized (NativeAdCache.class) {
            if (instance == null) {
               instance = new NativeAdCache();
            }
         }
      }
      return instance;
   }

   /**
    * While online, the first 11 calls return 5000 ms as retryCount climbs from 0 to 11. After
    * that, or whenever offline, the call returns 30000 ms and leaves the count unchanged.
    */
   public static long getRetryDelay() {
      if (retryCount > 10 || !ConnectivityHelper.isOnline(false))
         return 30000;
      retryCount++;
      return 5000;
   }

   private void buildLoaders() {
      // The new stamp is set first so both loaders' listeners capture the value of this build.
      requestStamp = System.currentTimeMillis();

      VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
      NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).setAdChoicesPlacement(3).build();

      AdLoader.Builder builder1 = new AdLoader.Builder(MyApplication.getInstance(), primaryUnitId());
      builder1.withNativeAdOptions(adOptions);
      final long stamp = requestStamp;
      primaryLoader = builder1.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
         @Override
         public void onNativeAdLoaded(NativeAd ad) {
            onAdLoaded(ad, stamp);
         }
      }).withAdListener(new AdListener() {
         @Override
         public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
            // A primary failure leaves failCount unchanged, unlike the secondary loader below.
            postRefill(computeTimeout());
         }
      }).build();

      AdLoader.Builder builder2 = new AdLoader.Builder(MyApplication.getInstance(), secondaryUnitId());
      builder2.withNativeAdOptions(adOptions);
      final long stamp2 = requestStamp;
      secondaryLoader = builder2.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
         @Override
         public void onNativeAdLoaded(NativeAd ad) {
            // A successful secondary load resets the count that its failure listener raises.
            failCount = 0;
            onAdLoaded(ad, stamp2);
         }
      }).withAdListener(new AdListener() {
         @Override
         public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
            failCount++;
            postRefill(computeTimeout());
         }
      }).build();
   }

   public static boolean hasShownAd() {
      return adShown;
   }

   public static boolean hasInstance() {
      return instance != null;
   }

   private void scheduleLoad() {
      // Runs before the delayed load, so the loaders may be rebuilt before they are used.
      checkMuteChange();
      DialogUtils.postDelayed(new Runnable() {
         @Override
         public void run() {
            try {
               // If the consent update returns false, all pending callbacks on this handler are
               // cleared and one retry of scheduleLoad is posted after computeTimeout().
               if (!AdManager.getInstance().requestConsentUpdate(MyApplication.getCurrentActivity())) {
                  handler.removeCallbacksAndMessages(null);
                  handler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        scheduleLoad();
                     }
                  }, computeTimeout());
                  return;
               }

               if (shouldSkipLoad()) {
                  // A busy loader skips the request, so loads never overlap. A null ad request
                  // falls back to a refill after getRetryDelay().
                  if (!isAnyLoading()) {
                     lastRequestTime = SystemClock.uptimeMillis();
                     AdRequest request = AdManager.getInstance().buildAdRequest();
                     if (request != null)
                        secondaryLoader.loadAd(request);
                     else
                        postRefill(getRetryDelay());
                  }
               } else {
                  if (!isAnyLoading()) {
                     AdRequest request = AdManager.getInstance().buildAdRequest();
                     if (request != null)
                        primaryLoader.loadAd(request);
                     else
                        postRefill(getRetryDelay());
                  }
               }
            } catch (Throwable e) {
            }
         }
      }, 500);
   }

   private boolean isAnyLoading() {
      boolean loading = false;
      if (secondaryLoader != null && secondaryLoader.isLoading())
         loading = true;
      if (primaryLoader != null)
         loading = loading || primaryLoader.isLoading();
      return loading;
   }

   private void onAdLoaded(NativeAd ad, long stamp) {
      // Drop ads from loaders that were rebuilt after this request started
      if (stamp != requestStamp)
         return;
      // An accepted ad sets adShown, opts into personalized ads, is queued, and waiting callers
      // are served right away.
      adShown = true;
      AdManager.getInstance().optIntoPersonalizedAds();
      onAdStored(ad);
      readyAds.add(ad);
      deliverPending();
   }

   private void onAdStored(NativeAd nativeAd) {

   }

   private boolean shouldSkipLoad() {
      return false;
   }

   /**
    * With no current activity the delay is Integer.MAX_VALUE - 1 ms, which postpones the retry
    * indefinitely. Otherwise it is 30000 ms.
    */
   private long computeTimeout() {
      if (MyApplication.getCurrentActivity() == null)
         return Integer.MAX_VALUE - 1;
      if (!ConnectivityHelper.isOnline(false))
         return 30000;
      else
         return 30000;
   }

   private void checkMuteChange() {
      boolean currentMute = AdGate.shouldShowAd();
      // The first call only records the state. A later flip of AdGate.shouldShowAd() resets, which
      // replaces the loaders built for the other unit id.
      if (lastMuteState != null && lastMuteState != currentMute)
         reset();
      lastMuteState = currentMute;
   }

   /**
    * Collects the matches first and removes them afterwards, because removing while iterating the
    * LinkedList would throw ConcurrentModificationException. Removed ads are destroyed.
    */
   private void removeStaleAds() {
      List<NativeAd> removeList = new ArrayList<>();
      Collection<NativeAd> colRemove = this.readyAds;
      if (colRemove != null) {
         for (NativeAd ad : colRemove) {
            if (AdGate.isFacebookAd(ad))
               removeList.add(ad);
         }
         this.readyAds.removeAll(removeList);
         for (NativeAd ad : removeList)
            ad.destroy();
      }
   }

   /**
    * The refill runs only while an activity is current, so no loads start without one.
    */
   private void postRefill(long delay) {
      DialogUtils.postDelayed(new Runnable() {
         @Override
         public void run() {
            if (MyApplication.getCurrentActivity() != null)
               refillIfSmall();
         }
      }, delay);
   }

   private void refillIfSmall() {
      // Taking one ad from three leaves two, which already triggers a load.
      if (readyAds.size() <= 2)
         scheduleLoad();
   }

   /**
    * Pairs waiters with ready ads in FIFO order. A waiter that was collected or has stopped
    * waiting is dropped, and the ad stays for the next one. When ads run out with waiters left, a
    * load is scheduled and the loop stops.
    */
   private void deliverPending() {
      postRefill(0);
      while (waiters.peek() != null)
         if (readyAds.peek() != null) {
            AdWaiter w = waiters.poll().get();
            if (w != null && w.isWaiting()) {
               w.onAdReady(readyAds.poll());
               postRefill(0);
            }
         } else {
            scheduleLoad();
            break;
         }
   }

   private void reset() {
      removeStaleAds();
      buildLoaders();
   }

   private NativeAd pickRandomAd() {
      Map<NativeAd, Long> ads = this.cachedAds;
      if (ads == null)
         return null;
      int size = ads.size();
      if (size <= 0)
         return null;
      // The key is found by walking keySet to this position. The ad stays in the map, so it can be
      // picked again.
      int target = RandomUtils.nextInt(size);
      int index = 0;
      for (NativeAd key : this.cachedAds.keySet()) {
         if (index == target)
            return key;
         index++;
      }
      return null;
   }

   public boolean contains(NativeAd ad) {
      if (ad == null)
         return false;
      return this.cachedAds.containsKey(ad);
   }

   public void clearAds() {
      if (cachedAds != null)
         cachedAds.clear();
   }

   /**
    * A ready ad goes to a caller that is still waiting. If the caller has stopped, the ad returns
    * to the tail of readyAds, while a cached fallback stays where it is. With no ad at all, the
    * waiter is queued, null is returned, and an ad arrives later through onAdReady.
    */
   public NativeAd takeAd(AdWaiter waiter) {
      if (waiter == null)
         return null;
      NativeAd ad = readyAds.poll();
      boolean fromReady = ad != null;
      // Checked after the poll, so the reduced count decides whether to load.
      refillIfSmall();
      if (ad == null)
         ad = pickRandomAd();
      if (ad != null) {
         if (waiter.isWaiting())
            return ad;
         if (fromReady)
            readyAds.add(ad);
      } else
         waiters.add(new WeakReference<>(waiter));
      return null;
   }

   public interface AdWaiter {
      boolean isWaiting();
      void onAdReady(NativeAd ad);
   }
}
