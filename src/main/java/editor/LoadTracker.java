package editor;

import o.o.joey.Activities.EditorActivity;

/**
 * Marks the editor's bridge ready once its page has finished loading, so that callers waiting in
 * HtmlUtils.awaitReady stop waiting.
 */
public class LoadTracker {

    public static void onLoadComplete(EditorActivity activity) {
        if (activity == null || activity.getJsBridge() == null) {
            return;
        }
        activity.getJsBridge().setInitialized(true);
    }
}
