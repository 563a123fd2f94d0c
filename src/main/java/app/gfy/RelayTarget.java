package app.gfy;

import download.Source;

/**
 * What a ResultRelay passes on once it is registered.
 */
public interface RelayTarget extends Source {
}
