package app.photoviewer;

import app.comments2.FeedAdapter;

public class PageVisibilityHelper {
    /**
     * Page 0 pauses ads, and any later page resumes them. A null adapter is ignored.
     */
    public static void dispatchPageSelected(FeedAdapter submissionAdapter, int i) {
        if (submissionAdapter  == null) {
            return;
        }
        if (i > 0) {
            submissionAdapter.resumeAds();
        } else {
            submissionAdapter.pauseAds();
        }
    }
}
