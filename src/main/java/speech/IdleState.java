/*
 * Eagerly created singleton marking the idle reader mode, compared by identity.
 */
package speech;

public class IdleState extends ReaderState {
    private static IdleState instance = new IdleState();

    private IdleState() {
    }

    public static IdleState getInstance() {
        return instance;
    }
}
