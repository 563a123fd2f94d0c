package app.tree;

/**
 * The order in which a tree's nodes are listed.
 */
public enum TraversalOrder {
    /**
     * Each node before its children, the children in order.
     */
    PRE_ORDER
}
