// Stand-in for Amazon Publisher Services' DTBAdResponse: the targeting of a won bid.
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdResponse {
    private final Bundle renderingBundle;

    public DTBAdResponse(Bundle renderingBundle) {
        this.renderingBundle = renderingBundle;
    }

    public Bundle getRenderingBundle() {
        return new Bundle(renderingBundle);
    }

    public Bundle getRenderingBundle(boolean smartBanner) {
        return new Bundle(renderingBundle);
    }
}
