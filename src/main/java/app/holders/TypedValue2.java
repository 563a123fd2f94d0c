package app.holders;

import comment.ui.CommentAdapter;

/**
 * Pairs a SelectableHolder with a value of any type.
 */
public class TypedValue2 {

    CommentAdapter.SelectableHolder type;
    Object value;

    public TypedValue2(CommentAdapter.SelectableHolder type, Object value) {
        this.type = type;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public CommentAdapter.SelectableHolder getType() {
        return type;
    }
}
