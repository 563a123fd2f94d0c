package app.playback;

/**
 * Where comment playback stands. Each state is a single shared instance, so states compare by
 * identity.
 */
public abstract class PlayState {
}
