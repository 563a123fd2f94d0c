/*
 * Wraps a TreeCursor, forwarding every call to the source while reporting moves, lookups and
 * removals to a TreeListener. Nodes at indices below the source's index are reported as onRoot
 * once, on the first nodeAt, advance or sibling call.
 */
package app.tree;

import base.TreeCursor;
import base.TreeElement;
import base.TreeNode;

public class TreeWrapper implements TreeCursor {
    public TreeCursor source;

    protected TreeListener listener;

    /**
     * Last value returned by removeCurrent, used as the exit limit in rewind; 0 until a removal.
     */
    protected int count;

    protected boolean pending = true;


    public TreeWrapper(TreeCursor source, TreeListener listener) {
        this.source = source;

        this.setListener(listener);

        // Called on the source directly, so the listener hears nothing during construction.
        source.nodeAt(1);
    }

    @Override
    public void rewind() {

        listener.onStart();

        source.exit(count);
    }

    @Override
    public String getName() {

        return element().getName();
    }

    @Override
    public void exit(int limit) {
        listener.onExit(limit);

        source.exit(limit);
    }

    @Override
    public TreeNode nodeAt(int key) {
        if (pending) {
            flushPending();
        }

        listener.onInsert(key, source.nodeAt(key));

        return source.nodeAt(key);
    }

    @Override
    public TreeNode get(int k) {

        return source.get(k);
    }

    @Override
    public String diff(TreeNode perspective, TreeNode ancestor) {

        return source.diff(perspective, ancestor);
    }

    @Override
    public String slice(int lowIndex, int highIndex) {

        return source.slice(lowIndex, highIndex);
    }


    @Override
    public int index() {

        return source.index();
    }

    @Override
    public void begin(int edge) {

        source.begin(edge);
    }

    @Override
    public int advance(int index) {

        if (pending) {
            flushPending();
        }

        // Reports the node at index before the source advances.
        listener.onInsert(index, source.nodeAt(index));

        return source.advance(index);
    }


    /**
     * Reports nodes 0 to index()-1 as onRoot and clears pending, so this runs at most once.
     */
    protected void flushPending() {
        int l = source.index();

        for (int i = 0; i < l; i++) {
            listener.onRoot(source.get(i));
        }

        pending = false;
    }


    @Override
    public int removeCurrent() {

        count = source.removeCurrent();

        listener.onRemove(count);

        return count;
    }

    @Override
    public TreeElement element() {

        return source.element();
    }


    @Override
    public void sibling() {

        if (pending) {
            flushPending();
        }

        int i = this.source.index();

        // The node at key 1 is read before moving, so onSibling reports the node from before the
        // move.
        TreeNode n = source.nodeAt(1);

        source.sibling();

        int r = this.source.index();

        listener.onSibling(n);

        // Nodes strictly between the old and new index are reported: from index 3 to 6, onRoot
        // fires for 4 and 5; a move of one or less, or backwards, reports none.
        i++;

        // Report the nodes passed over by the move
        if (r > i) {
            for (int j = i; j < r; j++) {
                listener.onRoot(source.get(j));
            }
        }
    }

    @Override
    public int size() {

        return source.size();
    }

    public void setListener(TreeListener listener) {

        this.listener = listener;
    }

    @Override
    public String toString() {

        return source.toString();
    }
}
