// Stand-in for Amazon Publisher Services' DTBAdView.
package com.amazon.device.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view that would render a won banner bid; with no bids here, it stays empty.
 */
public class DTBAdView extends FrameLayout {
    private final DTBAdBannerListener listener;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
    }
}
