/*
 * Supplies banner ads to a mediation layer by wrapping an AppLovin ad view. requestBannerAd either
 * builds and loads a view, or reports failure at once through the same listener type. The SDK
 * handle is static and shared by every instance, so the key from the first request is the one
 * used. adView belongs to one instance and is then driven by onPause, onResume and onDestroy.
 */
package o.o.joey.customevent.Applovin;

import android.content.Context;
import android.os.Bundle;

import androidx.core.view.ViewCompat;

import app.ads4.AdGate;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import o.o.joey.MyApplication;

import app.ads.AppLovinBannerListener;

import org.apache.commons.lang3.StringUtils;

public class ApplovinCustomEvent implements CustomEventBanner {
    private static AppLovinSdk appLovinSdk;
    private AppLovinAdView adView;

    /** Creates the SDK instance on first use and reuses it afterwards.
     * */
    private static AppLovinSdk getOrCreateSdk(String sdkKey){
        if(appLovinSdk == null){
            MyApplication context = MyApplication.getInstance();
            appLovinSdk = AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(context), context);
        }
        return appLovinSdk;
    }

    @Override
    public void onDestroy() {
        if(adView != null) {
            adView.destroy();
            // Clearing the field turns later pause, resume and destroy calls into no-ops,
            // including a second onDestroy.
            adView = null;
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        if(AdGate.shouldShowAd()){
            // A null separator splits on whitespace, so "KEY ZONE" gives sdid "KEY" and zoneid
            // "ZONE". Fewer than two tokens throws an index exception, and a null parameter throws
            // a NullPointerException.
            String[] sids = StringUtils.split(serverParameter, null);
            String sdid = sids[0];
            String zoneid = sids[1];

            AppLovinSdk appLovinSdk = getOrCreateSdk(sdid);
            adView = new AppLovinAdView(appLovinSdk, AppLovinAdSize.BANNER, zoneid, context);
            adView.setId(ViewCompat.generateViewId());
            // One listener object receives the click, load, view-event and display callbacks for
            // this view.
            AppLovinBannerListener appLovinListener = new AppLovinBannerListener(listener, adView);
            adView.setAdClickListener(appLovinListener);
            adView.setAdLoadListener(appLovinListener);
            adView.setAdViewEventListener(appLovinListener);
            adView.setAdDisplayListener(appLovinListener);
            adView.loadNextAd();
        }else{
            // When AdGate declines, no view is made; a listener with a null view reports -22 to
            // the mediation listener.
            AppLovinBannerListener appLovinListener = new AppLovinBannerListener(listener, null);
            appLovinListener.failedToReceiveAd(-22);
        }
    }
}
