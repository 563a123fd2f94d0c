package links;

import app.util5.PostUtils;

import net.dean.jraw.models.Submission;

public class SubmissionLinks {

    /**
     * The link of the post's media: a crosspost's comes from its parent. Null for a null post.
     */
    public static String getMediaUrl(Submission submission) {
        if (submission == null) {
            return null;
        }
        Submission source = PostUtils.getCrosspostParent(submission);
        if (source == null) {
            source = submission;
        }
        return source.getUrl();
    }
}
