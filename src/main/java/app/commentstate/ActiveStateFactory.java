package app.commentstate;

/**
 * A row collapsed completely, or the selected row.
 */
public class ActiveStateFactory {

    private static final CommentState INSTANCE = new CommentState(true, true);

    public static CommentState instance() {
        return INSTANCE;
    }
}
