/*
 * Pairs a Submission with a boolean flag; the constructor takes the submission first and is the
 * only place that assigns either private field.
 */
package app.holder;

import net.dean.jraw.models.Submission;

public class SubmissionFlagHolder {
    private Submission submission;
    private boolean flag;

    public boolean getFlag() {
        return flag;
    }

    public Submission getSubmission() {
        return submission;
    }

    public SubmissionFlagHolder(Submission submission, boolean flag) {
        this.submission = submission;
        this.flag = flag;
    }
}
