/*
 * Eagerly created singleton marking the stepping-backward reader mode, compared by identity.
 */
package speech;

public class BackwardState extends ReaderState {
    private static BackwardState instance = new BackwardState();

    private BackwardState() {
    }

    public static BackwardState getInstance() {
        return instance;
    }
}
