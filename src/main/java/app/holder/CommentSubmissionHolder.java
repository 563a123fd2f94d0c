/*
 * Wraps one Submission, stored by the constructor and returned unchanged by getSubmission.
 */
package app.holder;

import net.dean.jraw.models.Submission;

public class CommentSubmissionHolder {
    Submission submission;

    public Submission getSubmission() {
        return submission;
    }

    public CommentSubmissionHolder(Submission submission) {
        this.submission = submission;
    }
}
