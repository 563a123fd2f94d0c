package sources;

import io.reactivex.Scheduler;

/**
 * Exposes a primary and a secondary Scheduler value.
 */
public interface SourceProvider {
    Scheduler getPrimary();
    Scheduler getSecondary();
}
