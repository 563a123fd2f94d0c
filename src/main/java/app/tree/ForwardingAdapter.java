/*
 * Wraps a TreeVisitor so every call runs on the delegate, and structural changes are also reported
 * to a TreeListener once the delegate has made them. Reads, replace and setChild pass straight
 * through without notice.
 */
package app.tree;

import base.TreeCursor;
import base.TreeEvent;
import base.TreeNode;
import visit.TreeVisitor;

public class ForwardingAdapter implements TreeVisitor {

    protected TreeListener listener;

    protected TreeVisitor delegate;

    public ForwardingAdapter(TreeListener listener, TreeVisitor delegate) {
        this.listener = listener;

        this.delegate = delegate;
    }

    @Override
    public void link(Object parent, Object child) {
        // A null parent or child makes the link a silent no-op: neither the delegate nor the
        // listener is called.
        if (parent == null) {
            return;
        }

        if (child == null) {
            return;
        }

        delegate.link(parent, child);

        listener.onLink(parent, child);
    }

    @Override
    public Object unlink(Object parent, Object target) {
        Object t = delegate.unlink(parent, target);

        // Reports the target passed in, not the object the delegate returned.
        listener.onUnlink(parent, target);

        return t;
    }


    /**
     * Replays a subtree to the listener depth-first: onDetach for a node, then for each child its
     * whole subtree followed by onLink(node, child). For A with children B and C the order is
     * onDetach A, onDetach B, onLink A-B, onDetach C, onLink A-C.
     */
    protected void visitTree(Object t) {
        listener.onDetach(t);

        int l = childCount(t);

        for (int i = 0; i < l; i++) {
            Object s = childOf(t, i);

            visitTree(s);

            listener.onLink(t, s);
        }
    }

    @Override
    public void replace(Object parent, int i, int j, Object child) {
        delegate.replace(parent, i, j, child);
    }

    @Override
    public Object build(TreeCursor cursor, TreeNode perspective, TreeNode ancestor, TreeEvent event) {
        Object t = delegate.build(cursor, perspective, ancestor, event);

        // A null result from the delegate is returned without notice.
        if (t != null) {
            listener.onNodeReady(t);
        }

        return t;
    }

    @Override
    public Object createRoot() {
        Object t = delegate.createRoot();

        listener.onClear(t);

        return t;
    }


    @Override
    public Object newNode(int type, String value) {
        Object t = delegate.newNode(type, value);

        listener.onDetach(t);

        return t;
    }


    @Override
    public int count(Object parent) {

        return delegate.count(parent);
    }


    @Override
    public Object childOf(Object parent, int n) {

        return delegate.childOf(parent, n);
    }


    @Override
    public void setChild(Object parent, int k, Object child) {

        delegate.setChild(parent, k, child);
    }

    @Override
    public Object resolve(TreeNode node) {
        int index = node.getIndex();

        // A negative index builds a fresh node through newNode, so the listener gets onDetach
        // instead of onChild and the delegate's resolve is skipped.
        if (index < 0) {
            return newNode(node.getType(), node.getValue());
        }

        Object t = delegate.resolve(node);

        listener.onChild(t, node);

        return t;
    }


    @Override
    public TreeNode nodeOf(Object r) {

        return delegate.nodeOf(r);
    }



    @Override
    public String textOf(Object r) {

        return delegate.textOf(r);
    }


    @Override
    public boolean isLeaf(Object r) {

        return delegate.isLeaf(r);
    }


    @Override
    public Object detach(Object r) {
        Object t = delegate.detach(r);

        listener.onDetach(t);

        return t;
    }



    @Override
    public int indexOf(Object r) {

        return delegate.indexOf(r);
    }



    @Override
    public Object copyOf(Object r) {

        Object t = delegate.copyOf(r);

        // The copy is announced node by node, as though each were new.
        visitTree(t);

        return t;
    }



    @Override
    public void move(Object r, TreeNode oldPosition, TreeNode newPosition) {

        delegate.move(r, oldPosition, newPosition);

        // The delegate always moves, but the listener hears only when the node and both positions
        // are non-null, and it gets the positions' indexes.
        if (r != null && oldPosition != null && newPosition != null) {
            listener.onMove(r, oldPosition.getIndex(), newPosition.getIndex());
        }
    }


    @Override
    public Object parentOf(Object child) {

        return delegate.parentOf(child);
    }



    @Override
    public int childCount(Object child) {

        return delegate.childCount(child);
    }


    @Override
    public Object siblingOf(Object child) {

        return delegate.siblingOf(child);
    }
}
