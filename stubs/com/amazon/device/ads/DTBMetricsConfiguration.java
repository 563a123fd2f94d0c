// Stand-in for Amazon Publisher Services' DTBMetricsConfiguration.
package com.amazon.device.ads;

/**
 * No metrics configuration is received from a server, so no metric type is enabled.
 */
public class DTBMetricsConfiguration {
    private static final DTBMetricsConfiguration INSTANCE = new DTBMetricsConfiguration();

    public static DTBMetricsConfiguration getInstance() {
        return INSTANCE;
    }

    public boolean isTypeEnabled(String type) {
        return false;
    }
}
