/*
 * Sorts the direct replies of a root comment by how the participants, found by
 * CommentAuthorMatcher for the submission and root, appear in them. Each child's type is stored in
 * typesById under its comment id. A child whose subtree holds a participant's reply, reachable
 * without passing a removed comment, becomes a CommentTree group. The groups' threads are joined
 * into one index space used by getItem and countQuestions, while totalCount sums each group's
 * match count instead.
 */
package app.comments2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.util5.CommentAuthorMatcher;
import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.Submission;

public class CommentTree2 {

    /**
     * Has no initializer, so it holds 0, which differs from every other type code here.
     */
    public static int QUESTION_TYPE;

    public static int UNSET_TYPE = 999;
    public static int CONTEXT_TYPE = 1;
    public static int TOP_LEVEL_TYPE = 2;
    public static int LEAF_TYPE = 3;
    public static int REPLY_TYPE = 4;
    public static int ORPHAN_TYPE = 5;


    Set<String> participants;

    HashMap<String, Integer> typesById = new HashMap<>();

    ArrayList<CommentNode> topLevelComments = new ArrayList<>();

    CommentNode rootComment;

    Submission submission;

    ArrayList<CommentTree> groups = new ArrayList<>();


    public CommentTree2(Submission subm, CommentNode rootComment) {
        this.submission = subm;
        this.rootComment = rootComment;
        participants = CommentAuthorMatcher.findRelatedAuthors(submission, rootComment);
        buildGroups();
    }

    /**
     * Adds up thread counts group by group and returns the first group whose running total reaches
     * queryIndex+1. With counts 2 and 3, indexes 0 and 1 give group 0 and indexes 2 to 4 give
     * group 1. An index past the total makes groups.get throw IndexOutOfBoundsException.
     */
    private int findGroupIndex(int queryIndex) {
        if(queryIndex < 0) {
            throw new IndexOutOfBoundsException("Index less than zero when trying to fetch question");
        }
        int countBeforeGroup = 0;
        for(int i = 0; ; i++) {
            countBeforeGroup += groups.get(i).getThreadCount();
            if(countBeforeGroup >= queryIndex+1) {
                return i;
            }
        }
    }

    /**
     * Treats the exact bodies [deleted] and [removed], and two known replacement texts, as removed
     * comments.
     */
    public static boolean isRemoved(CommentNode node) {
        if(node.getComment().getBody().equals("[deleted]")) return true;
        if(node.getComment().getBody().contains("This comment has been overwritten by an open source script to protect this user")) return true;
        if(node.getComment().getBody().contains("I have left reddit for") && node.getComment().getBody().contains("due to years of admin mismanagement and preferential treatment for certain subreddits and users holding certain political and ideological views.")) return true;
        if(node.getComment().getBody().equals("[removed]")) return true;
        return false;
    }

    private void buildGroups() {
        if(rootComment != null) {
            for(CommentNode node : rootComment.getChildren()) {
                Integer itemType = classify(node);
                typesById.put(node.getComment().getId(), itemType);
                // The int constants are autoboxed, so Integer.equals compares the values.
                if(itemType.equals(TOP_LEVEL_TYPE)) {
                    topLevelComments.add(node);
                }
                if(itemType.equals(QUESTION_TYPE)) {
                    CommentTree ctGroup = new CommentTree(node, participants);
                    groups.add(ctGroup);
                }
            }
        }
    }

    /**
     * Counts the threads in all groups before the given group index.
     */
    private int sizeBefore(int queryIndex) {
        int totalSize = 0;
        for(int i = 0; i < queryIndex; i++) {
            totalSize += groups.get(i).getThreadCount();
        }
        return totalSize;
    }

    public CommentList getItem(int queryIndex) {
        if(queryIndex < 0) {
            throw new IndexOutOfBoundsException("Index less than zero when trying to fetch question");
        }
        int groupIndex = findGroupIndex(queryIndex);
        // With group thread counts 2 and 3, queryIndex 3 gives group 1, and sizeBefore(1) is 2, so
        // subIndex is 1.
        int subIndex = queryIndex - sizeBefore(groupIndex);
        return groups.get(groupIndex).getThread(subIndex);
    }


    public int totalCount() {
        int total = 0;
        for(CommentTree g : groups) {
            total += g.getMatchCount();
        }
        return total;
    }

    public List<CommentTree> getGroups() {
        // Returns a copy, so callers cannot add or remove groups.
        return new ArrayList<>(groups);
    }

    public int classify(CommentNode parentNode) {
        int thisQuestionType = UNSET_TYPE;

        // A child written by a participant is context, whatever its replies are.
        if(participants.contains(parentNode.getComment().getAuthor())) {
            return CONTEXT_TYPE;
        }

        int size = 0;

        HashMap<String, CommentNode> matchedChildren = new HashMap<>();

        // size counts every node the walk yields, so it stays 0 only when the walk is empty.
        Iterator<CommentNode> children = parentNode.walkTree().iterator();
        while (children.hasNext()) {
            size++;
            CommentNode cn = children.next();
            if (participants.contains(cn.getComment().getAuthor())) {
                String parentId = cn.getComment().getId();
                matchedChildren.put(parentId, cn);
                thisQuestionType = QUESTION_TYPE;
                cn.getComment().getId();
            }
        }

        if(thisQuestionType == QUESTION_TYPE) {
            // a matched reply counts only if no comment between it and the root was removed
            for(CommentNode cn : matchedChildren.values()) {
                // Walks up from the matched node to rootComment and clears the flag if any comment
                // on the way is removed. The matched node itself is not checked, and the walk
                // relies on the node lying under rootComment.
                int notRemoved = 1;
                CommentNode currentNode = cn;
                while (true) {
                    currentNode = currentNode.getParent();
                    if (currentNode == rootComment) {
                        break;
                    }
                    if(isRemoved(currentNode)) {
                        notRemoved = 0;
                    }
                }
                // The first matched reply with a clean path makes the child a question. If none
                // has one, the child is an orphan.
                if(notRemoved == 1) return thisQuestionType;
            }

            return ORPHAN_TYPE;
        }


        // A childless node is TOP_LEVEL only when hasMoreComments() holds; otherwise a LEAF.
        if(parentNode.hasMoreComments() && size == 0) {
            return TOP_LEVEL_TYPE;
        }

        if(size == 0) {
            return LEAF_TYPE;
        }
        return REPLY_TYPE;

    }

    public int countQuestions() {
        int count = 0;
        for(CommentTree grp : groups) {
            count +=grp.getThreadCount();
        }
        return count;
    }

}
