// Stand-in for Amazon Publisher Services' DTBFetchFactory: the fetch managers by label.
package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * One fetch manager per label: creating replaces the entry, removing also stops it.
 */
public class DTBFetchFactory {
    private static final DTBFetchFactory INSTANCE = new DTBFetchFactory();
    private final Map<String, DTBFetchManager> managers = new HashMap<>();

    public static DTBFetchFactory getInstance() {
        return INSTANCE;
    }

    public synchronized DTBFetchManager createFetchManager(String label, DTBAdRequest adRequest) {
        DTBFetchManager manager = new DTBFetchManager(adRequest);
        managers.put(label, manager);
        return manager;
    }

    public synchronized void removeFetchManager(String label) {
        DTBFetchManager manager = managers.remove(label);
        if (manager != null) {
            manager.stop();
        }
    }
}
