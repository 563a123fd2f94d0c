/*
 * Hides both the login WebView and its progress bar; AuthWebViewClient posts it to the main
 * handler after an auth-code redirect.
 */
package o.o.joey.Activities;

import android.view.View;

class HideLoadingRunnable implements Runnable{
    final AuthWebViewClient authWebViewClient;
    HideLoadingRunnable(AuthWebViewClient authWebViewClient) {
        this.authWebViewClient = authWebViewClient;
    }

    @Override
    public void run() {
        authWebViewClient.loginActivity.webView.setVisibility(View.GONE);
        authWebViewClient.loginActivity.progressBar.setVisibility(View.GONE);
    }
}
