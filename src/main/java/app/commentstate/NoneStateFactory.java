package app.commentstate;

/**
 * A row shown as it is, with no state applied.
 */
public class NoneStateFactory {

    private static final CommentState INSTANCE = new CommentState(true, false);

    public static CommentState instance() {
        return INSTANCE;
    }
}
