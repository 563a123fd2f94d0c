package app.providers;

/**
 * Loads the GIF host's user details; a LoaderRegistry passes on the one registered.
 */
public interface Loader {
}
