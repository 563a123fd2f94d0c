/*
 * Holds a Submission array by reference, so changes made through the array from getSubmissions
 * show in the holder too.
 */
package app.holder;

import net.dean.jraw.models.Submission;

public class SubmissionArrayHolder {
    public Submission[] getSubmissions() {
        return submissions;
    }

    Submission[] submissions;

    public SubmissionArrayHolder(Submission[] submissions) {
        this.submissions = submissions;
    }

}
