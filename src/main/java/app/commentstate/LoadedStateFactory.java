package app.commentstate;

/**
 * A row of more replies whose replies have been loaded.
 */
public class LoadedStateFactory {

    private static final CommentState INSTANCE = new CommentState(true, false);

    public static CommentState instance() {
        return INSTANCE;
    }
}
