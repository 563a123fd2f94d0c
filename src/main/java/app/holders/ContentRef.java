package app.holders;

import comment.ui.CommentBlock;

/**
 * Holds a single CommentBlock, returned by getContent.
 */
public class ContentRef {

    CommentBlock content;

    public ContentRef(CommentBlock content) {
        this.content = content;
    }

    public CommentBlock getContent() {
        return content;
    }
}
