/*
 * Hides the owner activity's web view and progress bar; posted to the activity handler after an
 * auth redirect.
 */
package o.o.joey.Activities;

import android.view.View;

class HideWebViewRunnable implements Runnable {
    final LoginWebClient owner;

    HideWebViewRunnable(LoginWebClient owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.webView.setVisibility(View.GONE);
        owner.activity.progressBar.setVisibility(View.GONE);
    }
}
