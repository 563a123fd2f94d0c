package app.photoviewer;

import app.feed.SubmissionAdapter;

public class PageVisibilityHelper {
    /**
     * Page 0 pauses ads, and any later page resumes them. A null adapter is ignored.
     */
    public static void dispatchPageSelected(SubmissionAdapter submissionAdapter, int i) {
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
