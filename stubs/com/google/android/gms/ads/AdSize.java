// Stand-in for Google Mobile Ads' AdSize: a banner size in density-independent pixels.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A banner as wide as asked, about a 6.4:1 strip, between 50 and 90 dp high and never more
     * than 15% of the screen's current height.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeight = (int) (metrics.heightPixels / metrics.density);
        int height = Math.round(width / 6.4f);
        height = Math.min(height, Math.min(90, (int) (screenHeight * 0.15f)));
        return new AdSize(width, Math.max(50, height));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
