package app.holders;

import app.comments.CommentTreeNode;

/**
 * Holds a single CommentTreeNode, returned by getContent.
 */
public class ContentRef {

    CommentTreeNode content;

    public ContentRef(CommentTreeNode content) {
        this.content = content;
    }

    public CommentTreeNode getContent() {
        return content;
    }
}
