package app.ads3;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.common.collect.MapMaker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;


import o.o.joey.Ad.AdContributionWrapper;

/**
 * Cache mapping ad wrappers to native ads with weak keys and weak values, so an entry disappears
 * when either side is collected. put caps the size at computeCacheSize by releasing the most idle
 * wrappers. A main-looper task, started in the constructor and re-posting itself every 15 minutes
 * for the life of the process, releases wrappers idle longer than that. containsAd lets
 * NativeAdDestroyer skip ads still held here.
 */
public class NativeAdCache {
  private static NativeAdCache instance = new NativeAdCache();
  private Map<AdContributionWrapper, NativeAd> adsByWrapper;
  Handler handler;

  private NativeAdCache() {
    adsByWrapper = new MapMaker().weakKeys().weakValues().makeMap();
    handler = new Handler(Looper.getMainLooper());

    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        evictOlderThan(15 * 60 * 1000 );
        handler.postDelayed(this, 15 * 60 * 1000 );
      }
    }, 15 * 60 * 1000 );
  }

  public static NativeAdCache getInstance() {
    return instance;
  }

  /**
   * Orders wrappers by idle time, longest first, skipping null idle times, then releases the first
   * size-minus-cap of them; e.g. 7 entries with a cap of 5 release the two most idle.
   */
  private void evictOldest() {
    Comparator<Long> c = new Comparator<Long>() {
      @Override
      public int compare(Long lhs, Long rhs) {
        return Long.compare(rhs, lhs);
      }
    };
    Map<Long, AdContributionWrapper> sorted = new TreeMap<>(c);
    for (AdContributionWrapper wrapper : adsByWrapper.keySet()) {
      Long duration = wrapper.getIdleTime();
      if (duration != null)
        sorted.put(duration, wrapper);
    }
    int evictCount = adsByWrapper.size() - app.nativead.NativeAdCache.computeCacheSize();
    int i = 0;
    for(AdContributionWrapper wrapper : sorted.values()) {
      if (i >= evictCount)
        break;
      wrapper.releaseAd();
      i++;
    }
  }

  private void evictOlderThan(long timeInMilliSeconds) {
    // Iterates over a copy of the keys so the map can change during releaseAd calls without
    // disturbing the loop.
    List<AdContributionWrapper> keys = new ArrayList<>(adsByWrapper.keySet());
    for (AdContributionWrapper wrapper : keys) {
      Long duration = wrapper.getIdleTime();
      if (duration != null && duration > timeInMilliSeconds)
        wrapper.releaseAd();
    }
  }

  public void put(AdContributionWrapper wrapper, NativeAd ad) {
    if (wrapper == null)
      return;

    adsByWrapper.put(wrapper, ad);
    if (adsByWrapper.size() > app.nativead.NativeAdCache.computeCacheSize()) {
      evictOldest();
    }
  }

  public boolean containsAd(NativeAd ad) {
    if (ad == null)
      return false;

    return adsByWrapper.values().contains(ad);
  }


  public void remove(AdContributionWrapper wrapper) {
    if (wrapper != null)
      adsByWrapper.remove(wrapper);
  }
}
