package app.reply;

import net.dean.jraw.models.Submission;

import app.accounts.AccountManager2;

/**
 * Whether the signed-in user may reply to a post: not to archived or locked posts.
 */
public class ReplyPermissions {

    public static boolean canReply(Submission submission) {
        if (submission == null || !AccountManager2.getInstance().isLoggedIn()) {
            return false;
        }
        return !Boolean.TRUE.equals(submission.data("archived", Boolean.class))
                && !Boolean.TRUE.equals(submission.data("locked", Boolean.class));
    }
}
