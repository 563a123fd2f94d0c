// Stand-in for Google Mobile Ads' mediation CustomEventInterstitialListener.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.AdError;

public interface CustomEventInterstitialListener {

    void onAdFailedToLoad(AdError adError);

    void onAdClicked();

    void onAdClosed();

    void onAdOpened();
}
