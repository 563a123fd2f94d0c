/*
 * Callbacks that ForwardingAdapter, ListeningTree and TreeWrapper fire to report tree changes and
 * cursor movement; NoOpTreeListener implements each one with an empty body.
 */
package app.tree;

import base.TreeNode;
import base.TreeEvent;

public interface TreeListener {

        /**
         * Fired by TreeWrapper for each node it passes over, before the first lookup and when
         * sibling skips ahead.
         */
        public void onRoot(TreeNode node);

        public void onLink(Object parent, Object child);

        public void onUnlink(Object parent, Object child);

        public void onStart();

        public void onEnter(int index);

        public void onFlag(int index, boolean value);

        public void onExit(int index);

        public void onAttribute(String attrName, String attrValue);

        public void onNodeReady(Object elem);

        public void onEnd();

        public void onIndex(int newIndex);

        public void onDone();

        /**
         * ForwardingAdapter fires this for new, detached and copied nodes, not only removals.
         */
        public void onDetach(Object child);

        public void onSkip(int windowEnd);

        public void onBegin(int outOfBounds);

        /**
         * Receives the value removeCurrent returned, which TreeWrapper also keeps for rewind.
         */
        public void onRemove(int count);

        public void onRange(int start, int end);

        public void onChild(Object child, TreeNode parent);

        public void onCount(int newCount);

        public void terminate();

        public void onMove(Object element, int oldIndex, int newIndex);

        public void onReset();

        public void onClear(Object parent);

        public void onInsert(int index, TreeNode node);

        public void onSibling(TreeNode sibling);

        public void onToggle(int nodeIndex, boolean enabled);

        public void onProperty(String property, String value);

        public void onEvent(TreeEvent event);
    }
