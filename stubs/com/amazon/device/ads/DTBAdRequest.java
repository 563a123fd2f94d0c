// Stand-in for Amazon Publisher Services' DTBAdRequest.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * There is no bid server here, so every bid request fails, reported on the main thread.
 */
public class DTBAdRequest {
    private final List<DTBAdSize> sizes = new ArrayList<>();
    private String slotGroup;

    public void setSizes(DTBAdSize... sizes) {
        this.sizes.clear();
        this.sizes.addAll(Arrays.asList(sizes));
    }

    public void setSlotGroup(String slotGroup) {
        this.slotGroup = slotGroup;
    }

    public void loadSmartBanner(final DTBAdCallback callback) throws DTBLoadException {
        if (slotGroup == null) {
            throw new DTBLoadException("No slot group set");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new AdError("No bid"));
            }
        });
    }
}
