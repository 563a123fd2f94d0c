/*
 * Keeps its own reference to the Submission it also passes to SubmissionItem.
 */
package app.model;

import net.dean.jraw.models.Submission;

public class PostItem extends SubmissionItem {

    private Submission submission;

    public PostItem(Submission submission) {
        super(submission);
        this.submission = submission;
    }

    public Submission getSubmission() {
        return submission;
    }
}
