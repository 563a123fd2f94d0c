/*
 * Serves a Google Mobile Ads custom banner request from an Amazon DTB bid. requestBannerAd first
 * looks in the AdRegistration cache under the request id from the extras and reuses a cached
 * response there. When the cache has nothing usable, loadBanner builds a new DTBAdRequest, caches
 * it and sets up a DTBAdCallback. A cached response and the callback's onSuccess both end in
 * renderBanner, which validates the rendering bundle against the label, stores the mediation
 * listener and ad size, and creates a DTBAdView with this object as its listener. The later
 * DTBAdBannerListener callbacks use those stored fields or the enclosing AdView to pass events on.
 */
package com.amazon.admob_adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.PinkiePie;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.amazon.device.ads.DTBAdView;
import com.amazon.device.ads.DTBCacheData;
import com.amazon.device.ads.DTBExpectedSizeProvider;
import com.amazon.device.ads.DTBLoadException;
import com.amazon.device.ads.DtbCommonUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import eventlog.AprLog;

import eventlogtypes.ErrorCode;
import eventlogtypes.LogLevel;

public class APSAdMobCustomBannerSingleEvent implements CustomEventBanner, DTBAdBannerListener, DTBExpectedSizeProvider {
  private static final String TAG = APSAdMobCustomBannerSingleEvent.class.getSimpleName();

  static String getTag() { return TAG; }

  /**
   * Set only in renderBanner after the bundle validates, so it stays null for a request that never
   * reached rendering and onAdFailed and onAdLoaded then skip their listener work.
   */
  private CustomEventBannerListener listener;
  /**
   * Also set only in renderBanner; onAdLoaded reads its width and height, so it relies on
   * renderBanner having run first.
   */
  private AdSize adSize;
  /**
   * Pixel sizes written through the DTBExpectedSizeProvider setters; both stay 0 until set and are
   * passed to DTBAdUtil.getAdViewWrapper in onAdLoaded.
   */
  private int expectedWidth = 0;
  private int expectedHeight = 0;

  public APSAdMobCustomBannerSingleEvent() { }

  /**
   * This method is responsible for requesting amazon banner ad and render it
   */
  @Override
  public void requestBannerAd(final Context context,
                              final CustomEventBannerListener bannerListener,
                              final String label,
                              final AdSize adSize,
                              MediationAdRequest mediationAdRequest,
                              final Bundle customEventExtra) {
    try {
      String requestId;
      DTBCacheData dtbCacheData;

      // The request id keys the shared AdRegistration AdMob cache; loadBanner checks the same id
      // again and fails the request when it is null or empty.
      requestId = customEventExtra.getString("amazon_custom_event_request_id");
      dtbCacheData = AdRegistration.getAdMobCache(requestId);
      if (dtbCacheData != null) {
        DTBAdResponse response = dtbCacheData.getAdResponse();
        // A cached entry marked as failed short-circuits with code 3 instead of bidding again, so
        // later requests with this id get the same failure while the entry stays marked.
        if (dtbCacheData.isBidRequestFailed()) {
          bannerListener.onAdFailedToLoad(new AdError(3,
                  "Fail to load custom banner ad in requestBannerAd in APSAdMobCustomBannerSingleEvent class because previous bid requests failure",
                  "com.amazon.device.ads"));
          return;
        }

        if (response != null) {
          // Any non-empty slot group in the extras marks the bid as a smart banner, which selects
          // getRenderingBundle(true); a null or empty slot group selects false.
          boolean isBidSmart = !DtbCommonUtils.isNullOrEmpty(customEventExtra.getString("amazon_custom_event_slot_group"));
          Bundle targetingBundle = response.getRenderingBundle(isBidSmart);
          renderBanner(context, bannerListener, adSize, label, targetingBundle, requestId);
          return;
        }
      }
      // Reached when there is no cache entry or the entry holds neither a failure flag nor a
      // response, so a fresh bid is requested.
      loadBanner(context, bannerListener, adSize, customEventExtra, label);
    } catch (RuntimeException e) {
      // Any runtime error, including a null extras bundle, is logged at FATAL and turned into a
      // load failure so the mediation request is not left without an answer.
      AprLog.logEvent(LogLevel.FATAL, ErrorCode.EXCEPTION,
              "Fail to execute requestBannerAd method during runtime in APSAdMobCustomBannerSingleEvent", e);
      bannerListener.onAdFailedToLoad(new AdError(3,
              "Fail to load custom banner ad in requestBannerAd in APSAdMobCustomBannerSingleEvent class",
              "com.amazon.device.ads"));
    }
  }

  /**
   * This method is responsible for loading the banner
   */
  private void loadBanner(final Context context,
                          final CustomEventBannerListener bannerListener,
                          final AdSize adSize,
                          final Bundle customEventExtra,
                          final String label) {
    String slotGroup;
    String slotUUID;
    int width;
    int height;
    final String requestId;

    // Reported when the loader throws or when the extras name neither a slot group nor a slot UUID
    // with a positive width and height.
    final AdError GENERAL_ERROR = new AdError(3,
            "Fail to load custom banner ad in requestBannerAd in APSAdMobCustomBannerSingleEvent class",
            "com.amazon.device.ads");
    slotGroup = customEventExtra.getString("amazon_custom_event_slot_group");
    slotUUID = customEventExtra.getString("amazon_custom_event_slot_uuid");
    // Bundle.getInt yields 0 for a missing key, which then fails the width > 0 and height > 0
    // check below.
    width = customEventExtra.getInt("amazon_custom_event_width");
    height = customEventExtra.getInt("amazon_custom_event_height");

    requestId = customEventExtra.getString("amazon_custom_event_request_id");
    // Without a request id nothing can be cached, so the request fails before any loader is built.
    if (DtbCommonUtils.isNullOrEmpty(customEventExtra
            .getString("amazon_custom_event_request_id"))) {
      bannerListener.onAdFailedToLoad(new AdError(3,
              "Fail to load custom banner ad in requestBannerAd in APSAdMobCustomBannerSingleEvent class because no request id found",
              "com.amazon.device.ads"));
      return;
    }

    // A slot group wins over a slot UUID: with both present a smart banner is requested and the
    // UUID, width and height are ignored.
    if (!DtbCommonUtils.isNullOrEmpty(slotGroup)) {
      DTBAdRequest loader = new DTBAdRequest();
      loader.setSlotGroup(slotGroup);

      // The entry is cached before loading so a repeat requestBannerAd with this id finds it and
      // the callback records its response or failure flag on the same object.
      DTBCacheData dtbCacheData = new DTBCacheData(requestId, loader);
      AdRegistration.addAdMobCache(requestId, dtbCacheData);
      try {
        loader.loadSmartBanner(getBannerAdCallback(context, bannerListener,
                adSize, label, dtbCacheData, requestId, true));
      } catch (DTBLoadException exception) {
        bannerListener.onAdFailedToLoad(GENERAL_ERROR);
      }

    } else if (!DtbCommonUtils.isNullOrEmpty(slotUUID) && width > 0 && height > 0) {
      DTBAdRequest loader = new DTBAdRequest();
      DTBAdSize dtbAdSize = new DTBAdSize(width, height, slotUUID);
      loader.setSizes(dtbAdSize);

      DTBCacheData dtbCacheData = new DTBCacheData(requestId, loader);
      AdRegistration.addAdMobCache(requestId, dtbCacheData);
      getBannerAdCallback(context, bannerListener,
              adSize, label, dtbCacheData, requestId, false);
      PinkiePie.DianePie();
    } else {
      bannerListener.onAdFailedToLoad(GENERAL_ERROR);
    }
  }

  /**
   * This method is responsible for creating a DtbAdCallback for rendering the bid for banner
   */
  private DTBAdCallback getBannerAdCallback(final Context context,
                                            final CustomEventBannerListener bannerListener,
                                            final AdSize adSize,
                                            final String label,
                                            final DTBCacheData dtbCacheData,
                                            final String requestId,
                                            final boolean isSmartBanner) {
    // Captures the render arguments so the asynchronous bid result can finish this mediation
    // request; isSmartBanner picks both the failure text and the rendering bundle variant.
    return new DTBAdCallback() {
      @Override
      public void onFailure(com.amazon.device.ads.AdError adError) {
        getTag();
        // The failure message is built but not logged
        new StringBuilder()
                .append(isSmartBanner
                        ? "Failed to load the smart ad in APSAdMobCustomBannerSingleEvent class; "
                        : "Failed to load the ad in APSAdMobCustomBannerSingleEvent class; ")
                .append(adError.getMessage());
        // Flagging the entry makes later requestBannerAd calls with this id fail at once instead
        // of waiting for a new bid.
        dtbCacheData.setBidRequestFailed(true);

        bannerListener.onAdFailedToLoad(new AdError(3,
                "Fail to load custom banner ad in requestBannerAd in APSAdMobCustomBannerSingleEvent class",
                "com.amazon.device.ads"));
      }

      @Override
      public void onSuccess(DTBAdResponse dtbAdResponse) {
        getTag();
        // The response is stored on the cache entry before rendering; renderBanner removes the
        // entry only when validation passes, so a rejected response stays cached under this id.
        dtbCacheData.addResponse(dtbAdResponse);
        Bundle targetingBundle = dtbAdResponse.getRenderingBundle(isSmartBanner);

        renderBanner(context, bannerListener, adSize, label, targetingBundle, requestId);
      }
    };
  }

  /**
   * This method is responsible for rendering amazon custom banner ad
   */
  private void renderBanner(final Context context,
                                  final CustomEventBannerListener bannerListener,
                                  final AdSize adSize,
                                  final String label,
                                  Bundle targetingBundle,
                                  final String requestId) {
    // Only a label and bundle accepted by validateSinglePriceAdMobCustomEvent store the listener
    // and size that the DTBAdBannerListener callbacks depend on.
    if (DTBAdUtil.validateSinglePriceAdMobCustomEvent(label, targetingBundle)) {
      this.listener = bannerListener;
      this.adSize = adSize;
      // Passing this object as the view's listener routes the view's load, failure, click,
      // impression, open and close events to the methods below.
      new DTBAdView(context, this);
      PinkiePie.DianePie();
      // Remove cache
      AdRegistration.removeAdMobCache(requestId);
    } else {
      // On a validation failure the cache entry is left in place, keeping its stored response
      // available under the request id.
      bannerListener.onAdFailedToLoad(new AdError(3,
              "Fail to load custom banner ad in requestBannerAd in APSAdMobCustomBannerSingleEvent class",
              "com.amazon.device.ads"));
    }
  }

  /* DTBAdBannerListener */

  /**
   * This method is invoked when the ad fails to load for banner.
   */
  @Override
  public void onAdFailed(View view) {
    // Skips reporting when renderBanner never stored a listener; exceptions from the listener are
    // logged, not passed back into the DTB view.
    try {
      if (this.listener != null) {
        this.listener.onAdFailedToLoad(new AdError(3,
                "Custom banner ad failed to load for single price custom event",
                "com.amazon.device.ads"));
      }
    } catch (RuntimeException e) {
      AprLog.logEvent(LogLevel.ERROR, ErrorCode.EXCEPTION,
              "Fail to execute onAdFailed method during runtime in APSAdMobCustomBannerSingleEvent", e);
    }
  }

  /**
   * This method is invoked when an ad is clicked for banner.
   */
  @Override
  public void onAdClicked(View view) {
    try {
      // Clicks, impressions, opens and closes go through the AdListener of the nearest enclosing
      // AdView rather than the stored mediation listener; with no such AdView or no AdListener the
      // event is dropped.
      view = DTBAdUtil.findAncestorOfType(view, AdView.class);
      if (view != null) {
        AdListener adListener = ((AdView) view).getAdListener();
        if (adListener != null) {
          adListener.onAdClicked();
        }
      }
    } catch (RuntimeException e) {
      AprLog.logEvent(LogLevel.ERROR, ErrorCode.EXCEPTION,
              "Fail to execute onAdClicked method during runtime in APSAdMobCustomBannerSingleEvent", e);
    }
  }

  /**
   * This method is invoked when amazon banner ad fired impression
   */
  @Override
  public void onImpressionFired(View view) {
    try {
      // Same ancestor lookup as onAdClicked, passing the event on as onAdImpression.
      view = DTBAdUtil.findAncestorOfType(view, AdView.class);
      if (view != null) {
        AdListener adListener = ((AdView) view).getAdListener();
        if (adListener != null) {
          adListener.onAdImpression();
        }
      }
    } catch (RuntimeException e) {
      AprLog.logEvent(LogLevel.ERROR, ErrorCode.EXCEPTION,
              "Fail to execute onImpressionFired method during runtime in APSAdMobCustomBannerSingleEvent",
              e);
    }
  }

  /**
   * This method is invoked when the user leaves the app for banner.
   */
  @Deprecated
  @Override
  public void onAdLeftApplication(View view) {
    // do nothing
  }

  /**
   * This method is invoked when amazon banner ad was loaded
   */
  @Override
  public void onAdLoaded(View view) {
    try {
      // Wraps the loaded view using the requested AdMob size and the expected size, e.g. a 320x50
      // adSize with no expected size set passes 320, 50, 0, 0.
      DTBAdUtil.getAdViewWrapper(
              view, adSize.getWidth(), adSize.getHeight(), expectedWidth, expectedHeight);
      // The call below runs only for a request that reached renderBanner and stored a listener.
      if (this.listener != null) {
        PinkiePie.DianePie();
      }
    } catch (RuntimeException e) {
      AprLog.logEvent(LogLevel.ERROR, ErrorCode.EXCEPTION,
              "Fail to execute requestBannerAd method during runtime in APSAdMobCustomBannerSingleEvent", e);
    }
  }

  /**
   * This method is invoked when an ad is about to be open for banner.
   */
  @Override
  public void onAdOpen(View view) {
    try {
      // Same ancestor lookup as onAdClicked, passing the event on as onAdOpened.
      view = DTBAdUtil.findAncestorOfType(view, AdView.class);
      if (view != null) {
        AdListener adListener = ((AdView) view).getAdListener();
        if (adListener != null) {
          adListener.onAdOpened();
        }
      }
    } catch (RuntimeException e) {
      AprLog.logEvent(LogLevel.ERROR, ErrorCode.EXCEPTION,
              "Fail to execute onAdOpen method during runtime in APSAdMobCustomBannerSingleEvent", e);
    }
  }

  /**
   * This method is invoked when for banner ad is closed.
   */
  @Override
  public void onAdClosed(View view) {
    try {
      // Same ancestor lookup as onAdClicked, passing the event on as onAdClosed.
      view = DTBAdUtil.findAncestorOfType(view, AdView.class);
      if (view != null) {
        AdListener adListener = ((AdView) view).getAdListener();
        if (adListener != null) {
          adListener.onAdClosed();
        }
      }
    } catch (RuntimeException e) {
      AprLog.logEvent(LogLevel.ERROR, ErrorCode.EXCEPTION,
              "Fail to execute onAdClosed method during runtime in APSAdMobCustomBannerSingleEvent", e);
    }
  }

  /**
   * The lifecycle hooks do nothing, so the stored listener and size stay set after pause or
   * destroy.
   */
  @Deprecated
  @Override
  public void onPause() {

  }

  @Deprecated
  @Override
  public void onDestroy() {

  }

  @Deprecated
  @Override
  public void onResume() {
  }

  /* DTBExpectedSizeProvider implementation */

  @Override
  public void setExpectedWidth(int px) { this.expectedWidth = px; }

  /**
   * Both setters store the value as given with no range check, so a zero or negative size reaches
   * getAdViewWrapper unchanged.
   */
  @Override
  public void setExpectedHeight(int px) { this.expectedHeight = px; }

  @Override
  public int getExpectedWidth() {
    return this.expectedWidth;
  }

  @Override
  public int getExpectedHeight() {
    return  this.expectedHeight;
  }
}
