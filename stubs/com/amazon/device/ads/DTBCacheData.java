// Stand-in for Amazon Publisher Services' DTBCacheData.
package com.amazon.device.ads;

/**
 * The state of one bid request kept for an AdMob custom event.
 */
public class DTBCacheData {
    private final String requestId;
    private final DTBAdRequest adRequest;
    private volatile DTBAdResponse adResponse;
    private volatile boolean bidRequestFailed;

    public DTBCacheData(String requestId, DTBAdRequest adRequest) {
        this.requestId = requestId;
        this.adRequest = adRequest;
    }

    public DTBAdResponse getAdResponse() {
        return adResponse;
    }

    public void addResponse(DTBAdResponse response) {
        this.adResponse = response;
    }

    public boolean isBidRequestFailed() {
        return bidRequestFailed;
    }

    public void setBidRequestFailed(boolean failed) {
        this.bidRequestFailed = failed;
    }
}
