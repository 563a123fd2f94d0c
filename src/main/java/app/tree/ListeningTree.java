/*
 * A TreeBase that wraps its cursor in a TreeWrapper sharing its listener, so cursor moves and the
 * tree's own end, done and dispatch calls all reach one TreeListener.
 */
package app.tree;

import base.TreeBase;
import base.TreeCursor;
import base.TreeEvent;
import base.TreeOptions;

public class ListeningTree extends TreeBase {

    protected TreeListener listener = null;

    public boolean ready = false;

    public ListeningTree(TreeCursor cursor, TreeListener listener, TreeOptions options) {
        // An existing TreeWrapper is reused rather than wrapped again, which also keeps the second
        // constructor from wrapping twice.
        super((!(cursor instanceof TreeWrapper)) ? new TreeWrapper(cursor, listener) : cursor, options);

        this.setListener(listener);
    }


    public void setListener(TreeListener listener2) {

        if (cursor instanceof TreeWrapper)
        {
             ((TreeWrapper)cursor).setListener(listener2);
        }

        this.listener = listener2;
    }


    @Override
    public void end() {
        listener.onEnd();
    }

    @Override
    public void done() {
        listener.onDone();
    }

    @Override
    public void dispatch(TreeEvent event)
    {
        // The base handles the event before the listener hears of it.
        super.dispatch(event);

        listener.onEvent(event);
    }

    public ListeningTree(TreeCursor cursor, TreeListener listener) {
        this((!(cursor instanceof TreeWrapper)) ? new TreeWrapper(cursor, listener) : cursor, listener, null);
    }
}
