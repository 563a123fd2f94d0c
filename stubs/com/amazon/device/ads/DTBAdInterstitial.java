// Stand-in for Amazon Publisher Services' DTBAdInterstitial: with no bid rendered, showing it
// fails.
package com.amazon.device.ads;

import android.content.Context;

public class DTBAdInterstitial {
    private final DTBAdInterstitialListener listener;

    public DTBAdInterstitial(Context context, DTBAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (listener != null) {
            listener.onAdFailed(null);
        }
    }
}
