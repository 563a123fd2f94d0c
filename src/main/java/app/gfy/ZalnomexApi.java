package app.gfy;

/**
 * The GIF host's web API, as the REST builder creates it.
 */
public interface ZalnomexApi {
}
