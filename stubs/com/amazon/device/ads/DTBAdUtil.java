// Stand-in for Amazon Publisher Services' DTBAdUtil.
package com.amazon.device.ads;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class DTBAdUtil {

    /**
     * The nearest view above the given one (or the view itself) of the given type, or null.
     */
    public static View findAncestorOfType(View view, Class<?> type) {
        Object current = view;
        while (current instanceof View) {
            if (type.isInstance(current)) {
                return (View) current;
            }
            ViewParent parent = ((View) current).getParent();
            current = parent;
        }
        return null;
    }

    /**
     * True when the bid's targeting is present for a custom event with a label.
     */
    public static boolean validateSinglePriceAdMobCustomEvent(String label, Bundle targeting) {
        return !DtbCommonUtils.isNullOrEmpty(label) && targeting != null && !targeting.isEmpty();
    }

    /**
     * Wraps the ad view in a frame of the ad's size, the ad centred at its expected size when one
     * is known.
     */
    public static View getAdViewWrapper(View adView, int adWidth, int adHeight, int expectedWidth, int expectedHeight) {
        float density = adView.getResources().getDisplayMetrics().density;
        FrameLayout wrapper = new FrameLayout(adView.getContext());
        wrapper.setLayoutParams(new FrameLayout.LayoutParams(Math.round(adWidth * density), Math.round(adHeight * density)));
        int width = expectedWidth > 0 ? expectedWidth : Math.round(adWidth * density);
        int height = expectedHeight > 0 ? expectedHeight : Math.round(adHeight * density);
        wrapper.addView(adView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        return wrapper;
    }
}
