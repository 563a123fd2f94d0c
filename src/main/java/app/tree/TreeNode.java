/*
 * Holds a tree as linked nodes, where each node keeps a list of its children and a link back to
 * its parent. insertChild keeps both sides in step by detaching the child from any former parent
 * before attaching it here.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree: its data, its parent and its children in order.
 */
public class TreeNode<T> {

    private final T data;
    private TreeNode<T> parent;
    private final List<TreeNode<T>> children = new ArrayList<>();

    public TreeNode(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public TreeNode<T> getParent() {
        return parent;
    }

    public List<TreeNode<T>> getChildren() {
        return children;
    }

    public void addChild(TreeNode<T> child) {
        // Re-adding a current child moves it to the end. insertChild removes it first, which makes
        // the list one shorter, so with three children a re-added child lands at index 2, not 3.
        insertChild(child.parent == this ? children.size() - 1 : children.size(), child);
    }

    public void insertChild(int index, TreeNode<T> child) {
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(index, child);
    }
}
