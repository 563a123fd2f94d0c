/*
 * Wraps a copy of a list of comment nodes together with a parallel list of bit flags that the
 * constructor computes once. A node's flag gets FLAG_MATCHED when the classifier tree contains it,
 * and FLAG_SELECTED when its author is in the given name set. Callers read a node and its flags
 * through the same index.
 */
package app.comments2;

import java.util.ArrayList;
import java.util.Set;

import net.dean.jraw.models.CommentNode;

public class CommentList {
    ArrayList<CommentNode> comments = new ArrayList<>();
    /**
     * Entry i holds the flags for comments.get(i). The values 1 and 4 are separate bits, so a node
     * that both matches and has a selected author gets 5.
     */
    ArrayList<Integer> flags = new ArrayList<>();
    CommentTree classifier;

    Set<String> names;

    public static int FLAG_MATCHED = 1;
    public static int FLAG_SELECTED = 4;

    public CommentList(ArrayList<CommentNode> list, CommentTree qGroup, Set<String> names) {
        this.classifier = qGroup;
        comments = new ArrayList<>(list);
        this.names = names;
        computeFlags();
    }

    private boolean matchesName(CommentNode cn) {
        return names.contains(cn.getComment().getAuthor());
    }

    private void computeFlags() {
        for(CommentNode cn : comments) {
            int forThisComment = 0;
            if(classifier.contains(cn)) forThisComment = forThisComment | FLAG_MATCHED;
            if(matchesName(cn)) forThisComment = forThisComment | FLAG_SELECTED;
            flags.add(forThisComment);
        }
    }

    public CommentNode getComment(int index) {
        return comments.get(index);
    }

    public String getLastId() {
        // When the list is empty, the fixed placeholder string is returned instead of an id.
        if(size() > 0 && comments != null) {
            return comments.get(size()-1).getComment().getId();
        }
        return "emptyQAObect";
    }

    public int getFlags(int index) {
        return flags.get(index).intValue();
    }

    public int size() {
        return comments.size();
    }
}
