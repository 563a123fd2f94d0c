// Stand-in for Amazon Publisher Services' DTBAdBannerListener.
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdBannerListener {

    void onAdLoaded(View view);

    void onAdFailed(View view);

    void onAdClicked(View view);

    void onAdLeftApplication(View view);

    void onAdOpen(View view);

    void onAdClosed(View view);

    void onImpressionFired(View view);
}
