package app.markers;

/**
 * A collection that knows its size.
 */
public interface CollectionMarker {

    int size();
}
