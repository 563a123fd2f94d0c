package app.auth;

/**
 * Hears about the GIF host's token; a TokenPublisher passes on the one registered.
 */
public interface TokenListener {
}
