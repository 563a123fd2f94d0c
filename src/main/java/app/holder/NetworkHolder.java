/*
 * Wraps one CommentTreeNode in a field named source, returned unchanged by getSource.
 */
package app.holder;

import app.comments.CommentTreeNode;

public class NetworkHolder {
    CommentTreeNode source;

    public CommentTreeNode getSource() {
        return source;
    }

    public NetworkHolder(CommentTreeNode source) {
        this.source = source;
    }

}
