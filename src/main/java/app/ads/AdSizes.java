package app.ads;

import com.amazon.device.ads.DtbDeviceDataRetriever;
import adformat.AdSize2;

public class AdSizes {

    /**
     * Returns the maximum banner width for a specific ad size.
     *
     * @param adsize the requested ad size
     * @return int representing maximum width, or 9999 for sizes without a fixed width
     */
    public static int getWidth(AdSize2 adsize) {

        // Smart banners resolve to the leaderboard size on tablets and to the banner size elsewhere.
        if (adsize == AdSize2.BANNER_SMART) {
            // isTablet is queried on every call; the result is not cached here.
            if (DtbDeviceDataRetriever.isTablet()) {
                adsize = AdSize2.LEADERBOARD;
            } else {
                adsize = AdSize2.BANNER;
            }
        }

        // Sizes are matched by their declaration position in the enum.
        switch (adsize.ordinal()) {
            // Adding, removing or reordering AdSize2 constants shifts these cases. Each ordinal
            // pairs with the same case in getHeight: 0 gives 320x50, 1 gives 300x250, 2 gives
            // 728x90 and 5 gives 320x480.
            case 0:
                return 320;
            case 1:
                return 300;
            case 2:
                return 728;
            case 5:
                return 320;
        }

        // Ordinals 3, 4 and any above 5 land here. BANNER_SMART never does, because it is replaced
        // above.
        return 9999;
    }

    /**
     * Returns the maximum banner height for a specific ad size.
     *
     * @param adsize the requested ad size
     * @return int representing maximum height, or 9999 for sizes without a fixed height
     */
    public static int getHeight(AdSize2 adsize) {

        // Smart banners resolve to the leaderboard size on tablets and to the banner size elsewhere.
        if (adsize == AdSize2.BANNER_SMART) {
            if (DtbDeviceDataRetriever.isTablet()) {
                adsize = AdSize2.LEADERBOARD;
            } else {
                adsize = AdSize2.BANNER;
            }
        }

        // Sizes are matched by their declaration position in the enum.
        switch (adsize.ordinal()) {
            // Must stay in step with the cases in getWidth, or one size gets its width and height
            // from different ordinals.
            case 0:
                return 50;
            case 1:
                return 250;
            case 2:
                return 90;
            case 5:
                return 480;
            default:
                break;
        }

        return 9999;
    }
}
