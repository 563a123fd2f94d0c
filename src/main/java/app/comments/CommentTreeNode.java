/*
 * Base for rows in the comment list. It holds the row's CommentState and a stack of earlier
 * states, plus selection, collapse, depth, cache and removal flags, and reports changes to a
 * single TreeListener. States change through applyState, which seeds an initial state when there
 * is none and then lets the current state's transition choose the next one. setState pushes the
 * state it replaces, so restoreState can go back to it. A state change for a row that is not
 * visible, or is in the active state, is also posted on the default EventBus as a ThreadHolder.
 * Subclasses supply the id.
 */
package app.comments;

import app.commentstate.ActiveStateFactory;
import app.commentstate.CommentState;
import app.commentstate.DefaultStateFactory;
import app.commentstate.HiddenStateFactory;
import app.commentstate.NoneStateFactory;
import app.holder.ThreadHolder;

import java.util.Stack;

import net.dean.jraw.models.CommentNode;

public abstract class CommentTreeNode {
    public interface TreeListener {
        void onRefreshed(CommentTreeNode node);
        void onStateChanged(CommentTreeNode node);
        void onCollapsed(CommentTreeNode node);
        void onInserted(CommentTreeNode node);
        void onMoreChildrenChanged(MoreChildrenNode node);
    }

    CommentState state;
    /**
     * The stack grows on every setState that replaces a non-null state; restoreState only peeks,
     * so entries are never removed.
     */
    Stack<CommentState> stateStack = new Stack<>();
    private boolean selected;
    boolean collapsed;
    protected CommentNode comment;
    protected TreeListener listener;
    /**
     * Null means the depth has not been set.
     */
    private Integer depth;
    private Object cache;
    private boolean removed;

    public void setListener(TreeListener listener) {
        this.listener = listener;
    }

    private void dispatchInserted(CommentTreeNode node) {
        if (listener != null) {
            listener.onInserted(node);
        }
    }

    private void dispatchRefreshed(CommentTreeNode node) {
        if (listener != null) {
            listener.onRefreshed(node);
        }
    }

    private void dispatchCollapsed(CommentTreeNode node) {
        if (listener != null) {
            listener.onCollapsed(node);
        }
    }

    private void dispatchStateChanged(CommentTreeNode node) {
        if (listener != null) {
            listener.onStateChanged(node);
        }
        // Hidden or active nodes are also announced on the event bus
        if (!node.isVisible() || node.isSelfState()) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ThreadHolder(this));
        }
    }

    public void notifyInserted() {
        dispatchInserted(this);
    }

    public void notifyRefreshed() {
        dispatchRefreshed(this);
    }

    public Integer getDepth() {
        return depth;
    }

    public CommentNode getCommentNode() {
        return this.comment;
    }

    public CommentState getState() {
        return state;
    }

    public CommentState getPreviousState() {
        if (stateStack.isEmpty()) {
            return null;
        } else {
            return stateStack.peek();
        }
    }

    /**
     * Identifies the underlying comment or more-children item.
     *
     * @return The id
     */
    public abstract String getId();

    public boolean isTerminal() {
        if (state == null) {
            return false;
        } else {
            // This compares by identity against the factory singletons, so only those exact
            // instances count.
            return state == DefaultStateFactory.instance() || state == ActiveStateFactory.instance();
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public boolean isSelfState() {
        if (state == null) {
            return false;
        } else {
            return state == ActiveStateFactory.instance();
        }
    }

    public boolean isHidden() {
        if (state == null) {
            return false;
        } else {
            return state == HiddenStateFactory.instance();
        }
    }

    public boolean isVisible() {
        if (state == null) {
            return false;
        }
        else {
            return state.isVisible();
        }
    }

    public void refresh() {
        if (state != null) {
            state.refresh(this);
        }
    }

    public void setState(CommentState state) {
        if (state == null) {
            return;
        }
        // A hidden node keeps its state
        if (HiddenStateFactory.instance().equals(this.state)) {
            return;
        }

        //push the previous state
        if (this.state != null) {
            stateStack.push(this.state);
        }

        this.state = state;
        dispatchStateChanged(this);
    }

    public void applyState(CommentState state) {
        if (state == null) {
            return;
        }
        if (this.state == null) {
            // This seeds the target's initial state first, so transition always runs on a non-null
            // current state.
            setState(state.initialState());
        }
        this.state.transition(this, state);
    }

    public void restoreState() {
        // Example: stack [A], state B. restoreState sets A and pushes B, giving [A, B]. Calling it
        // again peeks B and sets it, so repeated calls switch back and forth. With an empty stack
        // the state becomes None.
        setState(!stateStack.isEmpty() ? stateStack.peek() : NoneStateFactory.instance());
    }

    public void setDepth(Integer depth) {
        Integer prevDepth = this.depth;
        this.depth = depth;
        // Only clearing a depth that was set dispatches; setting or changing a value does not
        // notify.
        if (depth == null && prevDepth != null) {
            dispatchStateChanged(this);
        }
    }

    /**
     * Data derived from the node's replies; cleared when a reply is added below it.
     */
    public Object getCache() {
        return cache;
    }

    public void setCache(Object cache) {
        this.cache = cache;
    }

    /**
     * True once the comment has been deleted; the node then leaves the listed rows.
     */
    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public void notifyChanged() {
        dispatchStateChanged(this);
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        // The listener is told even when the flag did not change.
        dispatchCollapsed(this);
    }

}
