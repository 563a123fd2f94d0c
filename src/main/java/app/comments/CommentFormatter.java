package app.comments;

import net.dean.jraw.models.CommentNode;

public class CommentFormatter {
    public static int countDescendants(CommentNode comment) {
        int count = 0;
        for (CommentNode n : comment.walkTree()) {
            count++;
            if (n.hasMoreComments()) {
                count++;
            }
        }
        // Each node counts 1, plus 1 more when it has more comments, minus 1 overall: three nodes
        // with one that has more comments give 3.
        return count - 1;
    }

    public static String formatPrefix(CommentViewModel comment) {
        if (comment.isTerminal()) {
            int c;
            // Computed once, then cached in depth.
            Integer count = comment.getDepth();
            if (count != null) {
                c = count;
            } else {
                c = countDescendants(comment.getCommentNode());
                comment.setDepth(c);
            }
            String cStr = "+";
            // A count of zero or less shows a bare "+".
            if (c > 0) {
                cStr += c;
            }
            // Non-breaking spaces keep the prefix from wrapping apart from the neighbouring text.
            return "\u00A0" + cStr + "\u00A0";
        } else {
            return "";
        }
    }
}
