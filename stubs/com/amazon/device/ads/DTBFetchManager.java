// Stand-in for Amazon Publisher Services' DTBFetchManager.
package com.amazon.device.ads;

/**
 * It would keep bids for one slot fetched ahead of time; with no bid server, it never holds one.
 */
public class DTBFetchManager {
    private final DTBAdRequest adRequest;
    private volatile boolean started;

    DTBFetchManager(DTBAdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * Hands out the next fetched bid: always null, as no bid is ever fetched.
     */
    public DTBAdResponse dispense() {
        return null;
    }
}
