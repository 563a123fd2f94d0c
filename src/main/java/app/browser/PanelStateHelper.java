/*
 * Pauses the adapter's ads when state is positive and resumes them otherwise; a null adapter is
 * ignored.
 */
package app.browser;

import app.comments2.FeedAdapter;

public class PanelStateHelper {
    public static void applyState(FeedAdapter adapter, int state) {
        if (adapter == null)return;
        if (state > 0) {
            adapter.pauseAds();
        } else {
            adapter.resumeAds();
        }
    }
}
