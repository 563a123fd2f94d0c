package app.commentstate;

import app.comments.CommentTreeNode;

/**
 * The state of a row of the comment tree: whether it shows, and whether it is a collapse state
 * that hides the row's replies. Each state is a single instance handed out by its factory.
 */
public class CommentState {

    private final boolean visible;
    private final boolean collapsible;

    CommentState(boolean visible, boolean collapsible) {
        this.visible = visible;
        this.collapsible = collapsible;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isCollapsible() {
        return collapsible;
    }

    /**
     * The state a row has before its first change.
     */
    public CommentState initialState() {
        return NoneStateFactory.instance();
    }

    /**
     * Moves the row from this state to the target state.
     */
    public void transition(CommentTreeNode node, CommentState target) {
        node.setState(target);
    }

    /**
     * States hold no changing data, so a copy is the state itself.
     */
    public CommentState copy() {
        return this;
    }

    public void refresh(CommentTreeNode node) {
        node.notifyRefreshed();
    }
}
