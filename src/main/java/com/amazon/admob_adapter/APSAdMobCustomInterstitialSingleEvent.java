/*
 * Serves a Google Mobile Ads custom interstitial request from an Amazon DTB bid using the same
 * cache-first flow as the banner adapter. requestInterstitialAd reuses a cached response or
 * failure for the request id from the extras. Otherwise loadInterstitial caches a new DTBAdRequest
 * for the slot UUID. Rendering validates the bundle against the label, stores the mediation
 * listener and creates a DTBAdInterstitial with this object as its listener. The
 * DTBAdInterstitialListener callbacks pass failure, open, close and click straight to that stored
 * listener, showInterstitial displays the stored interstitial, and onDestroy clears the listener
 * so later events are dropped.
 */
package com.amazon.admob_adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.PinkiePie;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdInterstitial;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.amazon.device.ads.DTBCacheData;
import com.amazon.device.ads.DtbCommonUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import eventlog.AprLog;

import eventlogtypes.ErrorCode;
import eventlogtypes.LogLevel;

public class APSAdMobCustomInterstitialSingleEvent implements CustomEventInterstitial, DTBAdInterstitialListener {
    private static final String TAG = APSAdMobCustomInterstitialSingleEvent.class.getSimpleName();

    /**
     * Set in renderInterstitial and cleared in onDestroy; each forwarding callback checks it for
     * null, so events before rendering or after destroy are ignored.
     */
    private CustomEventInterstitialListener listener;
    /**
     * Created only in renderInterstitial; showInterstitial does nothing while it is null, that is,
     * before a valid bid has been rendered.
     */
    private DTBAdInterstitial interstitial;

    static String getTag() {
        return TAG;
    }

    /**
     * This method is responsible for requesting amazon interstitial ad and render it
     */
    @Override
    public void requestInterstitialAd(final Context context,
                                      final CustomEventInterstitialListener interstitialListener,
                                      final String labal,
                                      MediationAdRequest request,
                                      final Bundle customEventExtra) {
        try {
            String requestId;
            DTBCacheData dtbCacheData;

            // The request id keys the shared AdRegistration cache, so a bid cached earlier for
            // this id is used without a new request.
            requestId = customEventExtra.getString("amazon_custom_event_request_id");
            dtbCacheData = AdRegistration.getAdMobCache(requestId);
            if (dtbCacheData != null) {
                DTBAdResponse response = dtbCacheData.getAdResponse();
                // A cached failure ends the request at once with code 3 rather than bidding again
                // for the same id.
                if (dtbCacheData.isBidRequestFailed()) {
                    interstitialListener.onAdFailedToLoad(new AdError(3,
                            "Fail to load custom banner ad in requestInterstitialAd in APSAdMobCustomInterstitialSingleEvent class because previous bid requests failure",
                            "com.amazon.device.ads"));
                    return;
                }
                if (response != null) {
                    // Unlike the banner, no slot group is read; the no-argument getRenderingBundle
                    // is used both here and in the callback.
                    Bundle targetingBundle = response.getRenderingBundle();
                    renderInterstitial(context, interstitialListener, labal, targetingBundle, requestId);
                    return;
                }
            }
            // Reached when no entry exists or it holds neither a failure flag nor a response, so a
            // fresh bid is requested.
            loadInterstitial(context, interstitialListener, customEventExtra, labal);
        } catch (RuntimeException e) {
            // Runtime errors, such as a null extras bundle, are logged at FATAL and turned into a
            // load failure so mediation still gets an answer.
            AprLog.logEvent(LogLevel.FATAL, ErrorCode.EXCEPTION,
                    "Fail to execute requestInterstitialAd method during runtime in APSAdMobCustomInterstitialSingleEvent",
                    e);
            interstitialListener.onAdFailedToLoad(new AdError(3,
                    "Fail to load custom interstitial ad in requestInterstitialAd method in APSAdMobCustomBannerSingleEvent class",
                    "com.amazon.device.ads"));
        }
    }

    /**
     * This method is responsible for loading the interstitial
     */
    private void loadInterstitial(final Context context,
                                  final CustomEventInterstitialListener interstitialListener,
                                  final Bundle customEventExtra,
                                  final String label) {
        String slotUUID;
        final String requestId;

        // Reported when the extras carry no slot UUID.
        final AdError GENERAL_ERROR = new AdError(3,
                "Fail to load custom interstitial ad in requestInterstitialAd in APSAdMobCustomInterstitialSingleEvent class",
                "com.amazon.device.ads");

        slotUUID = customEventExtra.getString("amazon_custom_event_slot_uuid");
        requestId = customEventExtra.getString("amazon_custom_event_request_id");
        // An absent or empty request id ends the request before anything is cached or any loader
        // is built.
        if (DtbCommonUtils.isNullOrEmpty(customEventExtra
                .getString("amazon_custom_event_request_id"))) {
            interstitialListener.onAdFailedToLoad(new AdError(3,
                    "Fail to load custom banner ad in requestInterstitialAd in APSAdMobCustomInterstitialSingleEvent class because previous bid requests failure",
                    "com.amazon.device.ads"));
            return;
        }

        // Only a slot UUID is needed here; the interstitial size is built from the UUID alone,
        // with no width or height as in the banner branch.
        if (!DtbCommonUtils.isNullOrEmpty(slotUUID)) {
            DTBAdRequest loader = new DTBAdRequest();
            DTBAdSize size = new DTBAdSize.DTBInterstitialAdSize(slotUUID);
            loader.setSizes(size);

            // Cached before loading so the callback updates this same entry and a repeat request
            // with this id can reuse it.
            DTBCacheData dtbCacheData = new DTBCacheData(requestId, loader);
            AdRegistration.addAdMobCache(requestId, dtbCacheData);
            getInterstitialAdCallback
                    (context, interstitialListener, label, dtbCacheData, requestId);
            PinkiePie.DianePie();
        } else {
            interstitialListener.onAdFailedToLoad(GENERAL_ERROR);
        }
    }

    /**
     * This method is responsible for creating a DtbAdCallback for rendering the bid for interstitial
     */
    private DTBAdCallback getInterstitialAdCallback(final Context context,
                                   final CustomEventInterstitialListener interstitialListener,
                                   final String label,
                                   final DTBCacheData dtbCacheData,
                                   final String requestId) {
        // Bridges the asynchronous bid result back to this request using the captured listener,
        // label, cache entry and request id.
        return new DTBAdCallback() {
            @Override
            public void onFailure(com.amazon.device.ads.AdError adError) {
                getTag();
                // The failure message is built but not logged
                new StringBuilder()
                        .append("Failed to load the ad in APSAdMobCustomInterstitialSingleEvent class; ")
                        .append(adError.getMessage());
                // Flagging the entry makes later requestInterstitialAd calls with this id fail
                // immediately.
                dtbCacheData.setBidRequestFailed(true);

                interstitialListener.onAdFailedToLoad(new AdError(3,
                        "Fail to load custom interstitial ad in requestInterstitialAd in APSAdMobCustomInterstitialSingleEvent class",
                        "com.amazon.device.ads"));
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                getTag();
                // Stored on the entry before rendering; renderInterstitial removes the entry only
                // when validation passes, so a rejected response stays cached.
                dtbCacheData.addResponse(dtbAdResponse);
                Bundle targetingBundle = dtbAdResponse.getRenderingBundle();

                renderInterstitial(context, interstitialListener, label, targetingBundle, requestId);
            }
        };
    }

    /**
     * This method is responsible for rendering amazon custom interstitial ad
     */
    private void renderInterstitial(final Context context,
                                    final CustomEventInterstitialListener interstitialListener,
                                    final String label,
                                    Bundle targetingBundle,
                                    final String requestId) {
        // Validation gates everything: only a bundle accepted for this label stores the listener
        // and interstitial that the callbacks and showInterstitial rely on.
        if (DTBAdUtil.validateSinglePriceAdMobCustomEvent(label, targetingBundle)) {
            this.listener = interstitialListener;
            // Passing this object as the listener routes the interstitial's load, open, close,
            // click and failure events to the methods below.
            interstitial = new DTBAdInterstitial(context, this);
            PinkiePie.DianePie();
            // The cache entry is dropped once rendering starts, so a later request with this id no
            // longer finds the cached response.
            AdRegistration.removeAdMobCache(requestId);
        } else {
           interstitialListener.onAdFailedToLoad(new AdError(3,
                   "Fail to load custom interstitial ad in requestInterstitialAd method in APSAdMobCustomInterstitialSingleEvent class",
                   "com.amazon.device.ads"));
        }
    }

    /**
     * This method is invoked when the ad fails to load for interstitial.
     */
    @Override
    public void onAdFailed(View adView) {
        // Reports a render-time failure to mediation; does nothing if no listener is stored, and
        // listener exceptions are only logged.
        try {
            if (this.listener != null) {
                this.listener.onAdFailedToLoad(new AdError(3,
                        "Custom interstitial ad failed to load",
                        "com.amazon.device.ads"));
            }
        } catch (RuntimeException e) {
            AprLog.logEvent(LogLevel.ERROR, ErrorCode.EXCEPTION,
                    "Fail to execute onAdFailed method during runtime in APSAdMobCustomInterstitialSingleEvent", e);
        }
    }

    /**
     * This method is invoked when for interstitial ad is closed.
     */
    @Override
    public void onAdClosed(View adView) {
        // Forwarded directly to the stored listener, unlike the banner adapter, which goes through
        // the enclosing AdView.
        try {
            if (this.listener != null) {
                this.listener.onAdClosed();
            }
        } catch (RuntimeException e) {
            AprLog.logEvent(LogLevel.ERROR, ErrorCode.EXCEPTION,
                    "Fail to execute onAdClosed method during runtime in APSAdMobCustomInterstitialSingleEvent", e);
        }
    }

    /**
     * This method is invoked when interstitial ad is loaded
     */
    @Override
    public void onAdLoaded(View adView) {
        try {
            // The call below runs only while a listener stored by renderInterstitial is present.
            if (this.listener != null) {
                PinkiePie.DianePie();
            }
        } catch (RuntimeException e) {
            AprLog.logEvent(LogLevel.ERROR, ErrorCode.EXCEPTION,
                    "Fail to execute onAdLoaded method during runtime in APSAdMobCustomInterstitialSingleEvent", e);
        }
    }

    /**
     * This method is invoked when interstitial ad is open.
     */
    @Override
    public void onAdOpen(View adView) {
        try {
            if (this.listener != null) {
                this.listener.onAdOpened();
            }
        } catch (RuntimeException e) {
            AprLog.logEvent(LogLevel.ERROR, ErrorCode.EXCEPTION,
                    "Fail to execute onAdOpen method during runtime in APSAdMobCustomInterstitialSingleEvent", e);
        }
    }

    /**
     * This method is invoked when an ad is clicked
     */
    @Override
    public void onAdClicked(View adView) {
        try {
            if (this.listener != null) {
                this.listener.onAdClicked();
            }
        } catch (RuntimeException e) {
            AprLog.logEvent(LogLevel.ERROR, ErrorCode.EXCEPTION,
                    "Fail to execute onAdClicked method during runtime in APSAdMobCustomInterstitialSingleEvent", e);
        }
    }

    /**
     * Impressions and leaving the app are not passed on to the mediation listener.
     */
    @Deprecated
    @Override
    public void onImpressionFired(View adView) {
        // do nothing
    }

    @Deprecated
    @Override
    public void onAdLeftApplication(View adView) {
        // do nothing
    }

    /**
     * This method is responsible for displaying interstitial ad
     */
    @Override
    public void showInterstitial() {
        // Does nothing if no interstitial was rendered; exceptions from show are logged rather
        // than rethrown, so the host app's call returns normally.
        try {
            if (this.interstitial != null) {
                this.interstitial.show();
            }
        } catch (RuntimeException e) {
            AprLog.logEvent(LogLevel.ERROR, ErrorCode.EXCEPTION,
                    "Fail to execute showInterstitial method during runtime in APSAdMobCustomInterstitialSingleEvent",
                    e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The listener is dropped here, so onAdClosed comes only from the DTB close callback.
            if (this.listener != null) {
                this.listener = null;
            }
        } catch (RuntimeException e) {
            AprLog.logEvent(LogLevel.ERROR, ErrorCode.EXCEPTION,
                    "Fail to execute onDestroy method during runtime in APSAdMobCustomInterstitialSingleEvent", e);
        }
    }

    /**
     * Pause and resume are no-ops and leave the interstitial and listener unchanged.
     */
    @Deprecated
    @Override
    public void onPause() {
        // do nothing
    }

    @Deprecated
    @Override
    public void onResume() {
        // do nothing
    }
}
