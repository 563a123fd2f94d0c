/*
 * Makes the login progress bar visible; AuthWebViewClient posts it to the main handler whenever a
 * page starts loading.
 */
package o.o.joey.Activities;

import android.view.View;

class ShowProgressRunnable implements Runnable{
    final AuthWebViewClient authWebViewClient;
    ShowProgressRunnable(AuthWebViewClient authWebViewClient) {
        this.authWebViewClient = authWebViewClient;
    }

    @Override
    public void run() {
        authWebViewClient.loginActivity.progressBar.setVisibility(View.VISIBLE);
    }
}
