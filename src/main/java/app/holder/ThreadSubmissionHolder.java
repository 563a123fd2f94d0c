/*
 * Wraps one Submission in a private field that only the constructor assigns and getSubmission
 * reads.
 */
package app.holder;

import net.dean.jraw.models.Submission;

public class ThreadSubmissionHolder {
    private Submission submission;

    public Submission getSubmission() {
        return submission;
    }

    public ThreadSubmissionHolder(Submission submission) {
        this.submission = submission;
    }
}
