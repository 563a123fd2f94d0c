package download;

/**
 * The file host's web API, as the REST builder creates it.
 */
public interface ImageLoader {
}
