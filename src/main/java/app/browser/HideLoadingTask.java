/*
 * Hides the fragment's loading container. PostLoadTask posts it onto that container's own message
 * queue.
 */
package app.browser;

import android.view.View;

class HideLoadingTask implements Runnable {
    final PostLoadTask postLoadTask;

    HideLoadingTask(PostLoadTask postLoadTask) {
        this.postLoadTask = postLoadTask;
    }

    @Override
    public void run() {
        this.postLoadTask.fileTask.fragment.loadingContainer.setVisibility(View.GONE);
    }
}
