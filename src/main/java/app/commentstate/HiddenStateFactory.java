package app.commentstate;

/**
 * A row that does not show, as under a collapsed parent.
 */
public class HiddenStateFactory {

    private static final CommentState INSTANCE = new CommentState(false, false);

    public static CommentState instance() {
        return INSTANCE;
    }
}
