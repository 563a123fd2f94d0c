// Stand-in for Google Mobile Ads' mediation CustomEventBannerListener.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.AdError;

/**
 * Lacks the library's onAdLoaded, so a custom event here cannot report a loaded banner.
 */
public interface CustomEventBannerListener {

    void onAdFailedToLoad(int errorCode);

    void onAdFailedToLoad(AdError adError);

    void onAdClicked();

    void onAdClosed();

    void onAdLeftApplication();

    void onAdOpened();
}
