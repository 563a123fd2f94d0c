/*
 * Says whether caching is enabled and maps a URL to its file.
 */
package download;

import java.io.File;

public interface CacheConfig {
    boolean isEnabled();

    File fileFor(String url);
}
