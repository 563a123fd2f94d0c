package app.feed2;

import net.dean.jraw.models.Submission;

import app.submission.CardItem;

public class SubmissionItem extends FeedItem implements CardItem {

    private final Submission submission;
    public SubmissionItem(Submission submission) {
        this.submission = submission;
    }

    @Override
    public String getInstance() {
        if (this.submission != null) {
            return this.submission.getId();
        }
        return super.getInstance();
    }


    public Submission getSubmission() {
        return submission;
    }
}
