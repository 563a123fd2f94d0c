/*
 * Contract for anything that produces its URL as a string.
 */
package zalnomex.api;

public interface UrlSource {
    String getUrl();
}
