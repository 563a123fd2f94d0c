package sources;

import w5.o_2;

/**
 * Exposes a primary and a secondary o_2 value.
 */
public interface SourceProvider {
    o_2 getPrimary();
    o_2 getSecondary();
}
