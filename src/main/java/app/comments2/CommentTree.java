/*
 * Collects, from one comment subtree, the chains that lead from the subtree's root down to each
 * comment whose author is in targetIds. The constructor walks the whole subtree once, recording
 * every node and every match, then builds chains from the matches in reverse order. Each chain is
 * wrapped as a CommentList and its ids are indexed, so contains() answers membership and later
 * matches already covered are skipped. Two trees are equal when their roots have the same comment
 * id.
 */
package app.comments2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.dean.jraw.models.CommentNode;

public class CommentTree {
    ArrayList<CommentList> threads = new ArrayList<>();
    Map<String, CommentNode> commentsById = new HashMap<>();
    ArrayList<CommentNode> matchingNodes = new ArrayList<>();
    ArrayList<ArrayList<CommentNode>> chains = new ArrayList<>();
    ArrayList<CommentNode> allNodes = new ArrayList<>();
    CommentNode root;
    Set<String> targetIds;

    /**
     * Chain building stops when it climbs to this node, compared by reference, so every chain ends
     * at root.
     */
    CommentNode rootParent;

    public CommentTree(CommentNode root, Set<String> targetIds) {
        this.root = root;
        this.targetIds = targetIds;
        rootParent = root.getParent();
        buildTree();
    }

    private void buildTree() {
        for (CommentNode node : root.walkTree()) {
            allNodes.add(node);
            String id = node.getComment().getAuthor();
            if (targetIds.contains(id)) {
                matchingNodes.add(node);
            }
        }

        // Matches are walked in reverse; a match already inside an earlier chain is skipped by addChain
        for (int i = matchingNodes.size() - 1; i >= 0; i--) {
            CommentNode node = matchingNodes.get(i);
            addChain(node);
        }
    }

    private void addChain(CommentNode node) {
        if (commentsById.containsKey(node.getComment().getId())) {
            return;
        }

        ArrayList<CommentNode> chain = new ArrayList<>();
        // If any node between the match and root is removed, the whole chain is dropped and
        // nothing from it is indexed.
        while (node != rootParent) {
            if (CommentTree2.isRemoved(node)) {
                return;
            }
            chain.add(node);
            node = node.getParent();
        }

        // Nodes were collected from the match upward; reversing puts root first and the match
        // last.
        Collections.reverse(chain);
        CommentList thread = new CommentList(chain, this, targetIds);
        indexChain(chain);
        threads.add(thread);
    }

    private void indexChain(ArrayList<CommentNode> chain) {
        for (CommentNode node : chain) {
            commentsById.put(node.getComment().getId(), node);
        }
    }

    public boolean contains(CommentNode node) {
        return commentsById.containsKey(node.getComment().getId());
    }


    public CommentList getThread(int index) {
        return threads.get(index);
    }

    /**
     * Counts every match, including ones skipped or dropped, so it can exceed getThreadCount().
     */
    public int getMatchCount() {
        return matchingNodes.size();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CommentTree)) {
            return false;
        }
        String id = ((CommentTree) obj).root.getComment().getId();
        if (id.equals(root.getComment().getId())) {
            return true;
        }
        return false;
    }

    public int getThreadCount() {
        return threads.size();
    }

    @Override
    public int hashCode() {
        String id = root.getComment().getId();
        return id.hashCode();
    }
}
