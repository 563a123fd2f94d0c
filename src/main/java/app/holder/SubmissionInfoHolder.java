/*
 * Pairs a Submission with a CommentFragment kept as info; the constructor takes the submission
 * first, and both are read back through getters.
 */
package app.holder;

import app.browser.CommentFragment;

import net.dean.jraw.models.Submission;

public class SubmissionInfoHolder {
    private Submission submission;

    public CommentFragment getInfo() {
        return info;
    }

    private CommentFragment info;

    public Submission getSubmission() {
        return submission;
    }

    public SubmissionInfoHolder(Submission submission, CommentFragment info) {
        this.submission = submission;
        this.info = info;
    }
}
