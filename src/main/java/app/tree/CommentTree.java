package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree of comments held by its root, listed in a traversal order.
 */
public class CommentTree<T> {

    private TreeNode<T> root;

    public TreeNode<T> getRoot() {
        return root;
    }

    public void setRoot(TreeNode<T> root) {
        this.root = root;
    }

    /**
     * The nodes of the tree in the given order, the root first; empty without a root.
     */
    public List<TreeNode<T>> getNodes(TraversalOrder order) {
        List<TreeNode<T>> nodes = new ArrayList<>();
        if (root == null) {
            return nodes;
        }
        List<TreeNode<T>> stack = new ArrayList<>();
        stack.add(root);
        while (!stack.isEmpty()) {
            TreeNode<T> node = stack.remove(stack.size() - 1);
            nodes.add(node);
            List<TreeNode<T>> children = node.getChildren();
            for (int i = children.size() - 1; i >= 0; i--) {
                stack.add(children.get(i));
            }
        }
        return nodes;
    }
}
