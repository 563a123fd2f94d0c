/*
 * Lists the screens and lists a submission can be shown in, with two helpers that group them;
 * COMMENTSCREEN_TRACKING_LIST belongs to both groups.
 */
package app.presenter;

public enum SubmissionContext {
    LIVE_AMA,
    BBC,
    COMMENTSCREEN,
    NORMAL_SUB_VIEW,
    SEARCHSCREEN,
    READING_LIST,
    COMMENTSCREEN_TRACKING_LIST,
    TRACKING_LIST,
    MULTI_VIEW,
    USER_PROFILE,
    USER_PROFILE_HIDDEN_TAB;

    /**
     * Both helpers compare by identity only, so null or any other context gives false.
     */
    public static boolean isCommentScreen(SubmissionContext submissionContext) {
        return (submissionContext == SubmissionContext.COMMENTSCREEN
                || submissionContext == SubmissionContext.COMMENTSCREEN_TRACKING_LIST);


    }

    public static boolean isTrackingList(SubmissionContext submissionContext) {
        return submissionContext == SubmissionContext.TRACKING_LIST
                || submissionContext == SubmissionContext.COMMENTSCREEN_TRACKING_LIST;
    }
}
