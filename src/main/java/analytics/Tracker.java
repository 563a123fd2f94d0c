package analytics;

/**
 * Where tracked cookies and events go; a TrackerRelay forwards to the one installed.
 */
public interface Tracker {
}
