package app.feed;

import java.util.ArrayList;
import java.util.Set;

import net.dean.jraw.models.CommentNode;

/**
 * Each comment in this list has a bit flag at the same index: chainFlag marks a node already
 * indexed by the owning CommentChains, and matchFlag marks a node whose full name is in the match
 * set.
 */
public class CommentList{
    public static int chainFlag =1;
    /**
     * 2<<1 is 4, so matchFlag and chainFlag (1) use separate bits and one node can carry both.
     */
    public static int matchFlag=2<<1;


    Set<String> filterIds;
    ArrayList<CommentNode> comments = new ArrayList<>();
    ArrayList<Integer> flags = new ArrayList<>();
    CommentChains chains;


    public CommentList(ArrayList<CommentNode> comments, CommentChains chains, Set<String> matchIds) {
        this.chains = chains;
        this.comments.addAll(comments);
        filterIds = matchIds;
        computeFlags();
    }


    private boolean isFiltered(CommentNode node) {
        return filterIds.contains(node.getComment().getFullName());
    }

    /**
     * Runs once, from the constructor, and adds exactly one flag per comment in order, so
     * getFlags(i) always pairs with getComment(i).
     */
    private void computeFlags() {
        for (CommentNode node : comments) {
            int flag = 0;
            if (chains.isIndexed(node)) {
                flag |= chainFlag;
            }
            if (isFiltered(node)) {
                flag |= matchFlag;
            }
            flags.add(flag);
        }
    }

    public CommentNode getComment(int i) {
        return comments.get(i);
    }

    public String lastName() {
        if(getCount()>0&&comments!=null)return comments.get(getCount()-1).getComment().getFullName();
        else return "emptyQAObect";
    }

    public int getFlags(int i) {
        return flags.get(i);
    }

    public int getCount() {
        return comments.size();
    }

}
