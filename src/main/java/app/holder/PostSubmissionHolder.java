/*
 * Wraps one Submission in a field set by the constructor and returned by getSubmission.
 */
package app.holder;

import net.dean.jraw.models.Submission;

public class PostSubmissionHolder {
    Submission submission;

    public Submission getSubmission() {
        return submission;
    }

    public PostSubmissionHolder(Submission submission) {
        this.submission = submission;
    }
}
