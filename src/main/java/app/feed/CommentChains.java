package app.feed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.dean.jraw.models.CommentNode;

/**
 * Builds one CommentList per matching node, running from the root down to that node, and skips
 * nodes already covered by an earlier chain.
 */
public class CommentChains {


    Set<String> filter;

    ArrayList<ArrayList<CommentNode>> groups = new ArrayList<>();
    CommentNode root;

    ArrayList<CommentList> chains = new ArrayList<>();
    Map<String, CommentNode> nodesByName = new HashMap<>();
    ArrayList<CommentNode> filtered = new ArrayList<>();
    ArrayList<CommentNode> allNodes = new ArrayList<>();

    CommentNode parent;


    public CommentChains(CommentNode root, Set<String> matchIds) {
        this.root = root;
        filter = matchIds;
        parent = root.getParent();
        build();
    }

    /**
     * First collects root.getChildren() in order and keeps those whose full name is in the
     * filter.
     */
    private void build() {
        for (CommentNode node : this.root.getChildren()) {
            allNodes.add(node);
            if (filter.contains(node.getComment().getFullName())) {
                filtered.add(node);
            }
        }
        // Chains are built from the last match to the first. If a later match has an earlier match
        // as an ancestor, the later chain indexes that ancestor, and the ancestor then gets no
        // chain of its own.
        for (int i = filtered.size() - 1; i >= 0; i--) {
            addChain(filtered.get(i));
        }
    }

    private void addChain(CommentNode node) {
        if (nodesByName.containsKey(node.getComment().getFullName())) {
            return;
        }
        // Walk up to the root's parent; drop the chain if any ancestor is removed
        ArrayList<CommentNode> chain = new ArrayList<>();
        // The walk stops at root.getParent(), so root is the first element of every chain. If a
        // removed ancestor aborts the walk, nothing is indexed, and those nodes stay free for
        // other chains.
        while (node != parent) {
            if (CommentTree.isRemoved(node)) {
                return;
            } else {
                chain.add(node);
            }
            node = node.getParent();
        }
        // The nodes were gathered leaf-first, so reversing them puts the chain in root-to-match
        // order.
        Collections.reverse(chain);
        // The list is created before this chain's nodes are indexed, so its chain flags mark only
        // nodes already covered by earlier chains.
        CommentList chains = new CommentList(chain, this, filter);
        indexNodes(chain);
        this.chains.add(chains);
    }

    private void indexNodes(ArrayList<CommentNode> chain) {
        for (CommentNode node : chain) {
            nodesByName.put(node.getComment().getFullName(), node);
        }
    }

    public boolean isIndexed(CommentNode node) {
        return nodesByName.containsKey(node.getComment().getFullName());
    }

    public CommentList getChain(int i) {
        return chains.get(i);
    }

    public int getFilteredCount() {
        return filtered.size();
    }

    /**
     * Equality depends only on the root's full name, matching hashCode below.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        if (obj != this) {
            if (!(obj instanceof CommentChains)) {
                return false;
            }
            CommentChains objAsCommentChains = (CommentChains) obj;
            if (!objAsCommentChains.root.getComment().getFullName().equals(root.getComment().getFullName())) {
                return false;
            }
        }
        return true;
    }

    public int getChainCount() {
        return chains.size();
    }

    @Override
    public int hashCode() {
        return root.getComment().getFullName().hashCode();
    }

}
