// Stand-in for the Audience Network SDK's AdOptionsView: the ad choices icon of a native ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    private int iconColor;

    public AdOptionsView(Context context, NativeBannerAd ad, NativeAdLayout adLayout, Orientation orientation, int iconSizeDp) {
        super(context);
        setOrientation(orientation == Orientation.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }

    public void setIconColor(int color) {
        iconColor = color;
    }

    public enum Orientation {
        HORIZONTAL
    }
}
