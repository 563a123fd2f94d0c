package app.providers;

/**
 * Where the GIF host's session comes from; a SessionRegistry passes on the one registered.
 */
public interface SessionSource {
}
