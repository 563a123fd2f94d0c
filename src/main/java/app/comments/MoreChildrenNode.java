/*
 * Tree node for a batch of replies that have not been loaded yet. It pairs the parent CommentNode
 * with its MoreChildren and a load state that starts at NOTLOADING. Every setLoadState is reported
 * to the listener held in the base class.
 */
package app.comments;

import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.MoreChildren;

/**
 * Node for comments that are still to be loaded.
 */
public class MoreChildrenNode extends CommentTreeNode {
    /**
     * This may be null, and getId then returns null.
     */
    MoreChildren children;
    LoadState loadState;

    /**
     * The enum is package-private, so only classes in app.comments, such as MoreChildrenBinder,
     * can read or set these values.
     */
    enum LoadState {
        LOADING, NOTLOADING, ERROR
    }

    public MoreChildrenNode(CommentNode comment, MoreChildren children) {
        this.comment = comment;
        this.children = children;
        this.loadState = LoadState.NOTLOADING;
    }

    @Override
    public String getId() {
        if (children == null) {
            return null;
        }
        return children.getId();
    }

    public LoadState getLoadState() {
        return loadState;
    }

    public MoreChildren getChildren() {
        return children;
    }

    public void setLoadState(LoadState loadState) {
        // The listener is told even when the new state equals the old one.
        this.loadState = loadState;
        if (listener != null) {
            listener.onMoreChildrenChanged(this);
        }
    }
}
