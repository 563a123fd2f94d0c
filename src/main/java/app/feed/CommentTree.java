/*
 * Groups the direct children of a submission's comment root into CommentChains sections. The
 * constructor collects participantNames through CommentAuthorMatcher, and buildSections then runs
 * classifyComment on each child of root. A comment opens a section when a participant replied to
 * it directly and no comment on the path up to root is removed. getItem and getTotalCount treat
 * all sections as one flat sequence of chains, ordered section by section.
 */
package app.feed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.Submission;

import app.util5.CommentAuthorMatcher;

public class CommentTree {
    /**
     * Results of classifyComment. Only KIND_ROOT creates a section, and only KIND_TOP_LEVEL
     * comments are kept in topLevelComments.
     */
    public static int KIND_UNKNOWN = 999;
    public static int KIND_SUBMITTER = 1;
    public static int KIND_TOP_LEVEL = 2;
    public static int KIND_ORPHAN = 3;
    public static int KIND_REPLY = 4;
    public static int KIND_ROOT = 0;
    public static int KIND_DELETED = 5;

    CommentNode root;
    /**
     * Kind of each direct child of root, keyed by the comment's full name.
     */
    HashMap<String, Integer> kindsByName = new HashMap<>();
    ArrayList<CommentNode> topLevelComments = new ArrayList<>();
    /**
     * Author names counted as participants; classifyComment compares comment authors against this
     * set.
     */
    Set<String> participantNames;
    ArrayList<CommentChains> sections = new ArrayList<>();
    Submission submission;

    /**
     * A null root leaves sections empty. participantNames must be filled before buildSections
     * because classifyComment reads it.
     */
    public CommentTree(Submission submission, CommentNode root) {
        this.submission = submission;
        this.root = root;

        participantNames = CommentAuthorMatcher.findRelatedAuthors(submission, root);

        buildSections();
    }

    /**
     * Walks the sections, summing chain counts, until the running total covers index. Example:
     * counts [2, 3, 1] and index 3 give offset 2 after section 0; 2 + 3 is not below 4, so the
     * result is section 1.
     */
    private int sectionIndexOf(int index) {
        if(index < 0) {
            throw new IndexOutOfBoundsException("Index less than zero when trying to fetch question");
        }
        int sectionChainOffset = 0;
        int sectionIndex = 0;
        // sections.get throws IndexOutOfBoundsException when index is at least the total chain
        // count, and also when there are no sections.
        for(; sectionChainOffset + sections.get(sectionIndex).getChainCount() < index + 1; sectionIndex++) {
            sectionChainOffset += sections.get(sectionIndex).getChainCount();
        }
        return sectionIndex;
    }

    /**
     * "[deleted]" and "[removed]" must match the whole body; the two longer markers only need to
     * appear somewhere in it.
     */
    public static boolean isRemoved(CommentNode commentNode) {
        if(commentNode.getComment().getBody().equals("[deleted]")) {
            return true;
        }

        if(commentNode.getComment().getBody().contains("This comment has been overwritten by an open source script to protect this user")) {
            return true;
        }

        if(commentNode.getComment().getBody().contains("I have left reddit for") && commentNode.getComment().getBody().contains("due to years of admin mismanagement and preferential treatment for certain subreddits and users holding certain political and ideological views.")) {
            return true;
        }

        if(commentNode.getComment().getBody().equals("[removed]")) {
            return true;
        }

        return false;
    }
    private void buildSections() {
        if(root != null) {
            // Only direct children of root are classified here; deeper replies are reached through
            // CommentChains.
            for (CommentNode commentNode : root.getChildren()) {
                int commentKind = classifyComment(commentNode);
                kindsByName.put(commentNode.getComment().getFullName(), commentKind);
                if (commentKind == KIND_TOP_LEVEL) {
                    topLevelComments.add(commentNode);
                }

                if (commentKind == KIND_ROOT) {
                    CommentChains potentialChain = new CommentChains(commentNode, participantNames);
                    sections.add(potentialChain);
                }
            }
        }
    }

    /**
     * Sum of the chain counts of all sections before sectionIndex, e.g. counts [2, 3, 1] and index
     * 2 give 5.
     */
    private int sectionOffset(int sectionIndex) {
        int sectionChainOffset = 0;

        for (int c = 0; c < sectionIndex; c++) {
            sectionChainOffset += sections.get(c).getChainCount();
        }
        return sectionChainOffset;
    }

    /**
     * Turns a flat chain index into a section and a position inside it. Example: counts [2, 3, 1]
     * and index 3 give section 1 and chain 3 − 2 = 1.
     */
    public CommentList getItem(int index) {
        if(index < 0) {
            throw new IndexOutOfBoundsException("Index less than zero when trying to fetch question");
        }
        int sectionIndex = sectionIndexOf(index);
        int chainIndex = index - sectionOffset(sectionIndex);

        return sections.get(sectionIndex).getChain(chainIndex);
    }

    /**
     * Sums each section's filtered count, so it can be lower than getTotalCount, which sums every
     * chain.
     */
    public int getVisibleCount() {
        int visibleCount = 0;
        for(CommentChains section : sections) {
            visibleCount += section.getFilteredCount();
        }

        return visibleCount;
    }
    /**
     * Returns a new list, so callers cannot add or remove sections here; the CommentChains objects
     * themselves are shared.
     */
    public List<CommentChains> getSections() { return new ArrayList<CommentChains>(sections); }
    /**
     * The node must lie inside root's subtree, because the parent walk below stops only when it
     * reaches root.
     */
    public int classifyComment(CommentNode commentNode) {
        int commentKind = KIND_UNKNOWN;
        // submitter comment
        if(participantNames.contains(commentNode.getComment().getAuthor())) {
            commentKind = KIND_SUBMITTER;
        } else {
            int childrenCount = 0;
            Map<String, CommentNode> submitterComments = new HashMap<>();
            // Only direct replies are checked; a participant reply further down does not make this
            // comment a root.
            for (CommentNode childNode : commentNode.getChildren()) {
                childrenCount++;

                if (participantNames.contains(childNode.getComment().getAuthor())) {
                    commentKind = KIND_ROOT;
                    submitterComments.put(childNode.getComment().getFullName(), childNode);
                    String commentName = childNode.getComment().getFullName();
                }
            }

            if(commentKind == KIND_ROOT) {
                // comment chains must not have been removed, walk up parents
                for(CommentNode chainTail : submitterComments.values()) {
                    boolean isNotRemoved = true;
                    CommentNode chainTopCandidate = chainTail;
                    while (true) {
                        chainTopCandidate = chainTopCandidate.getParent();
                        if (chainTopCandidate == root) {
                            break;
                        }
                        if(isRemoved(chainTopCandidate)) {
                            isNotRemoved = false;
                        }
                    }
                    // The first chain with no removed ancestor is enough to return KIND_ROOT.
                    if(isNotRemoved) {
                        return commentKind;
                    }
                }

                return KIND_DELETED;
            }
            // Without participant replies: childless comments are split by hasMoreComments(), those
            // with replies are KIND_REPLY.
            boolean isEdge = commentNode.hasMoreComments();
            if(isEdge && childrenCount == 0) {
                commentKind = KIND_TOP_LEVEL;
            } else if(childrenCount == 0) {
                commentKind = KIND_ORPHAN;
            } else {
                commentKind = KIND_REPLY;
            }
        }
        return commentKind;
    }

    /**
     * Number of chains across all sections; onPostExecute in CommentLoader treats 0 as a possible
     * failed comment load.
     */
    public int getTotalCount() {
        int totalCount = 0;
        for(CommentChains section : sections) {
            totalCount += section.getChainCount();
        }

        return totalCount;
    }
}
