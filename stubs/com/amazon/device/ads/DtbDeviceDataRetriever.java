// Stand-in for Amazon Publisher Services' DtbDeviceDataRetriever.
package com.amazon.device.ads;

import android.content.Context;

public class DtbDeviceDataRetriever {

    /**
     * True when the registered app's screen is at least 600 dp on its shorter side; false before
     * AdRegistration is set up.
     */
    public static boolean isTablet() {
        Context context = AdRegistration.getContext();
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
