package cysatix;

/**
 * Hears which post style was picked in the style list, by its position.
 */
public interface CysaTixListener {
    void onStyleSelected(int index);
}
