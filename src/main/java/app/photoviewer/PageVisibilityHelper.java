/*
 * Resumes ads on an adapter when the selected page index is above 0 and pauses them at index 0 or
 * below. A null adapter is ignored.
 */
package app.photoviewer;

import app.comments2.FeedAdapter;
import app.feed.SubmissionAdapter;

public class PageVisibilityHelper {
    public static void dispatchPageSelected(SubmissionAdapter submissionAdapter, int i) {
        if (submissionAdapter  == null) {
            return;
        }
        // For example, index 1 resumes ads and index 0 pauses them.
        if (i > 0) {
            submissionAdapter.resumeAds();
        } else {
            submissionAdapter.pauseAds();
        }
    }

    /**
     * The same for a FeedAdapter.
     */
    public static void dispatchPageSelected(FeedAdapter feedAdapter, int i) {
        if (feedAdapter == null) {
            return;
        }
        if (i > 0) {
            feedAdapter.resumeAds();
        } else {
            feedAdapter.pauseAds();
        }
    }
}
