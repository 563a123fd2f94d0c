package app.commentstate;

import app.comments.CommentTreeNode;

/**
 * The state of a row of the comment tree: whether it shows, and whether it is a collapse state
 * that hides the row's replies. Each state is a single instance handed out by its factory.
 */
public class CommentState {

    /**
     * A row under a collapsed row: it does not show until the rows above it expand again.
     */
    private static final CommentState UNDER_COLLAPSED = new CommentState(false, false);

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
     * Follows the state of the row's parent: a collapsed parent, or one under a collapsed row,
     * hides the row; any other parent shows it again in the state it had before.
     */
    public void transition(CommentTreeNode node, CommentState parent) {
        boolean hide = parent.isCollapsible() || parent == UNDER_COLLAPSED;
        if (hide && this != UNDER_COLLAPSED) {
            node.setState(UNDER_COLLAPSED);
        } else if (!hide && this == UNDER_COLLAPSED) {
            node.restoreState();
        }
    }

    /**
     * States hold no changing data, so a copy is the state itself. The hidden state hides only
     * the row that has it, so its copy is the initial state.
     */
    public CommentState copy() {
        return this == HiddenStateFactory.instance() ? initialState() : this;
    }

    public void refresh(CommentTreeNode node) {
        node.notifyRefreshed();
    }
}
