/*
 * Wraps a Submission as a content card whose type name is the submission id, falling back to the
 * superclass's type name when the submission is null.
 */
package app.submission;

import app.model.ContentItem;

import net.dean.jraw.models.Submission;

public class SubmissionItem extends ContentItem implements CardItem {
    private Submission submission;

    public SubmissionItem(Submission submission) {
        super();
        this.submission = submission;
    }

    @Override
    public String getTypeName() {
        return submission != null ? submission.getId() : super.getTypeName();
    }

    public Submission getSubmission() {
        return submission;
    }
}
