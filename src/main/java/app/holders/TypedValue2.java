package app.holders;

import app.comments.CommentAdapter;

/**
 * Pairs a TtsHighlightable with a value of any type.
 */
public class TypedValue2 {

    CommentAdapter.TtsHighlightable type;
    Object value;

    public TypedValue2(CommentAdapter.TtsHighlightable type, Object value) {
        this.type = type;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public CommentAdapter.TtsHighlightable getType() {
        return type;
    }
}
