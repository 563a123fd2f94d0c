/*
 * Runs a visitor over a view tree depth first, each view before its children, with children taken
 * in index order.
 */
package utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Visits a view and all its descendants, parents before children.
 */
public class ViewTreeWalker {
    private final ViewVisitor visitor;

    private ViewTreeWalker(ViewVisitor visitor) {
        this.visitor = visitor;
    }

    public static ViewTreeWalker of(ViewVisitor visitor) {
        return new ViewTreeWalker(visitor);
    }

    /**
     * Recursive, so the call depth follows the tree depth; a null view, including a null child, is
     * skipped.
     */
    public void apply(View view) {
        if (view == null) {
            return;
        }
        visitor.visit(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i));
            }
        }
    }

    public interface ViewVisitor {
        void visit(View view);
    }
}
