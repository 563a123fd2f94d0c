/*
 * Pairs a CommentAdapter.TtsHighlightable key with an arbitrary value; because getValue returns
 * Object, callers must cast the value themselves.
 */
package app.holder;

import app.comments.CommentAdapter;

public class ObjectTagHolder {
    CommentAdapter.TtsHighlightable key;

    public Object getValue() {
        return value;
    }

    public CommentAdapter.TtsHighlightable getKey() {
        return key;
    }

    Object value;

    public ObjectTagHolder(CommentAdapter.TtsHighlightable key, Object value) {
        this.key = key;
        this.value = value;
    }
}
