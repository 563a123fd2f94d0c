/*
 * Hides the login progress bar; AuthWebViewClient posts it to the main handler when a page
 * finishes loading.
 */
package o.o.joey.Activities;

import android.view.View;

class HideProgressRunnable implements Runnable{
    final AuthWebViewClient authWebViewClient;
    HideProgressRunnable(AuthWebViewClient authWebViewClient) {
        this.authWebViewClient = authWebViewClient;
    }

    @Override
    public void run() {
        authWebViewClient.loginActivity.progressBar.setVisibility(View.GONE);
    }
}
