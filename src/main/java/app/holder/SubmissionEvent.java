/*
 * Carries one Submission; the constructor calls SubmissionEditor.getInstance, so the editor
 * already exists and has subscribed before this event can be posted.
 */
package app.holder;

import net.dean.jraw.models.Submission;

public class SubmissionEvent {
    private Submission submission;

    public Submission getSubmission() {
        return submission;
    }

    public SubmissionEvent(Submission submission) {
        this.submission = submission;
        SubmissionEditor.getInstance();
    }
}
