/*
 * Eagerly created singleton marking the playing mode, exposed through the ReaderState base type.
 */
package speech;

public class PlayingState extends ReaderState {
    private static ReaderState instance = new PlayingState();

    private PlayingState() {
    }

    public static ReaderState getInstance() {
        return instance;
    }

}
