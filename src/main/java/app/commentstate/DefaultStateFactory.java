package app.commentstate;

/**
 * A collapsed row whose header still shows.
 */
public class DefaultStateFactory {

    private static final CommentState INSTANCE = new CommentState(true, true);

    public static CommentState instance() {
        return INSTANCE;
    }
}
