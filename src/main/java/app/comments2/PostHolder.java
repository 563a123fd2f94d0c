/*
 * Gives the feed's submission view holder the member names its callers use; each instance method
 * forwards to exactly one inherited member, and the class also takes on the TtsHighlightable type
 * of the comment adapter.
 */
package app.comments2;

import android.view.View;

import app.feed.SubmissionViewHolder;
import app.presenter.SubmissionContext;

import net.dean.jraw.models.Submission;

/**
 * The submission card as the feed adapter names its parts.
 */
public class PostHolder extends SubmissionViewHolder implements app.comments.CommentAdapter.TtsHighlightable {

    public PostHolder(View v, SubmissionContext submissionContext) {
        super(v, submissionContext);
    }

    /**
     * Static, so it needs no holder; the result is only the autoplay network check.
     */
    public static boolean isEnabled() {
        return isAutoplayNetworkOk();
    }

    public void setSubmission(Submission submission) {
        bind(submission);
    }

    public void setFragment(androidx.fragment.app.VisibleFragment fragment) {
        setFragmentManager(fragment);
    }

    public boolean isPreloaded() {
        return isZoomed();
    }

    public void preload() {
        notifyStop();
    }
}
