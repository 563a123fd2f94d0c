/*
 * Holds one Submission, set at construction and never replaced.
 */
package app.model;

import net.dean.jraw.models.Submission;

public class SubmissionItem extends ContentItem {
    private Submission submission;

    public SubmissionItem(Submission submission) {
        this.submission = submission;
    }

    public Submission getSubmission() {
        return submission;
    }
}
