/*
 * Implements every TreeListener callback with an empty body, so it can stand in where events
 * should be ignored or serve as a base whose subclasses override only the callbacks they need.
 */
package app.tree;

import base.TreeNode;
import base.TreeEvent;


public class NoOpTreeListener implements TreeListener {

    public void onRoot(TreeNode node) {


    }

    /**
     * Ignores the links ForwardingAdapter reports after link and while replaying copied subtrees.
     */
    public void onLink(Object parent, Object child) {


    }

    public void onUnlink(Object parent, Object child) {


    }

    public void onStart() {


    }

    public void onEnter(int index) {


    }

    public void onFlag(int index, boolean value) {


    }

    public void onExit(int index) {


    }

    public void onAttribute(String attrName, String attrValue) {


    }

    public void onNodeReady(Object elem) {

    }

    public void onEnd() {

    }

    public void onIndex(int newIndex) {
    }

    public void onDone() {

    }

    public void onDetach(Object child) {

    }

    public void onSkip(int windowEnd) {

    }

    @Override
    public void onBegin(int outOfBounds) {

    }

    @Override
    public void onRemove(int count) {

    }

    @Override
    public void onRange(int start, int end) {

    }

    @Override
    public void onChild(Object child, TreeNode parent) {

    }

    @Override
    public void onCount(int newCount) {

    }

    @Override
    public void terminate() {


    }

    /**
     * Ignores moves, which ForwardingAdapter reports only with a non-null node and positions.
     */
    @Override
    public void onMove(Object element, int oldIndex, int newIndex) {


    }

    @Override
    public void onReset() {

    }

    @Override
    public void onClear(Object parent) {
    }


    /**
     * Ignores the key and node that TreeWrapper reports on nodeAt and advance calls.
     */
    @Override
    public void onInsert(int index, TreeNode node) {

    }


    public void onSibling(TreeNode sibling) {


    }

    @Override
    public void onToggle(int nodeIndex, boolean enabled) {

    }

    @Override
    public void onProperty(String property, String value) {

    }

    /**
     * Ignores events ListeningTree forwards after its base has dispatched them.
     */
    @Override
    public void onEvent(TreeEvent event) {

    }
}
