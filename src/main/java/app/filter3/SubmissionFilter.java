/*
 * Root of the post filters. accepts returns true to keep a submission and false to hide it.
 */
package app.filter3;

import net.dean.jraw.models.Submission;

public abstract class SubmissionFilter {
    public abstract boolean accepts(Submission item);
}
