// Stand-in for Amazon Publisher Services' AdMob banner custom event.
package com.amazon.admob_adapter;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

/**
 * It serves bids from a fetch manager; with no bids fetched, every request reports no fill.
 */
public class APSAdMobCustomBannerEvent implements CustomEventBanner {

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter,
                                AdSize size, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        listener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_NO_FILL, "No bid fetched", "com.amazon.device.ads"));
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
