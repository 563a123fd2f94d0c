package analytics;

/**
 * Where analytics events go; a AnalyticsRelay forwards to the one installed.
 */
public interface Analytics {
}
