/*
 * Wraps one CommentTreeNode as source, returned unchanged by getSource.
 */
package app.holder;

import app.comments.CommentTreeNode;

public class SourceHolder {
    CommentTreeNode source;

    public CommentTreeNode getSource() {
        return source;
    }

    public SourceHolder(CommentTreeNode source) {
        this.source = source;
    }
}
