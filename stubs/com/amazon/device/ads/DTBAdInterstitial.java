// Stand-in for Amazon Publisher Services' DTBAdInterstitial.
package com.amazon.device.ads;

import android.content.Context;

/**
 * With no bid rendered, showing it fails.
 */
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
