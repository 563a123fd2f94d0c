/*
 * Holds two Submissions in order; SubmissionEditor posts the original as first and the refetched
 * copy as second.
 */
package app.holder;

import net.dean.jraw.models.Submission;

public class SubmissionPairHolder {
    private Submission second;
    private Submission first;

    public Submission getSecond() {
        return second;
    }

    public Submission getFirst() {
        return first;
    }

    public SubmissionPairHolder(Submission first, Submission second) {
        this.first = first;
        this.second = second;
    }
}
