package app.feed2;

import net.dean.jraw.models.Submission;

import app.submission.CardItem;
import app.model.ContentItem;

/**
 * List item that wraps one Submission. When a submission is present, getTypeName returns its id;
 * when it is null, it falls back to the superclass value.
 */
public class SubmissionItem extends ContentItem implements CardItem {

    private final Submission submission;
    public SubmissionItem(Submission submission) {
        this.submission = submission;
    }

    @Override
    public String getTypeName() {
        if (this.submission != null) {
            return this.submission.getId();
        }
        return super.getTypeName();
    }


    public Submission getSubmission() {
        return submission;
    }
}
