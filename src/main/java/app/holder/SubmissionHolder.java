/*
 * Wraps one Submission in a private field that only the constructor assigns.
 */
package app.holder;

import net.dean.jraw.models.Submission;

public class SubmissionHolder {
    private Submission submission;

    public Submission getSubmission() {
        return submission;
    }

    public SubmissionHolder(Submission submission) {
        this.submission = submission;
    }

}
