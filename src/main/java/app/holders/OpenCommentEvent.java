package app.holders;

/**
 * Asks the comment list to show the comment of the given name.
 */
public class OpenCommentEvent {
    private final String name;

    public OpenCommentEvent(String name) {
        this.name = name;
    }
}
