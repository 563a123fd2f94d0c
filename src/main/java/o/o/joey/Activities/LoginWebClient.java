/*
 * Watches a LoginActivity web view during OAuth login. Page start and finish post progress
 * runnables to the activity handler; finish also clears pending timeouts. A URL the activity
 * accepts as an auth-code URL stops loading, starts one AuthStartRunnable on ThreadUtils, closes
 * the activity and hides the web view. Errors on the login request show a no-internet toast and
 * finish the activity.
 */
package o.o.joey.Activities;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import o.o.joey.R;

import app.core.ThreadUtils;
import app.util5.UiHelper;


import org.apache.commons.lang3.StringUtils;
import net.dean.jraw.http.oauth.Credentials;
import net.dean.jraw.http.oauth.OAuthHelper;

class LoginWebClient extends WebViewClient {
    final OAuthHelper tokenClient;
    final Credentials oauthRequest;
    final LoginActivity activity;
    /**
     * Set on the first redirect and never cleared, so later auth-code URLs on this client only
     * hide the view.
     */
    boolean handled = false;

    LoginWebClient(LoginActivity activity, OAuthHelper tokenClient, Credentials oauthRequest) {

        this.activity = activity;
        this.tokenClient = tokenClient;
        this.oauthRequest = oauthRequest;

    }

    /**
     * Receives the full redirect URL, not an extracted code; that whole string reaches AuthTask as
     * its code.
     */
    private void handleRedirect(String authCode) {

        activity.webView.stopLoading();
        // Exchange the code only once
        if (!handled) {
            handled = true;
            AuthStartRunnable authStartRunnable = new AuthStartRunnable(this, authCode);
            ThreadUtils.getInstance().execute(authStartRunnable);
            activity.closeActivity();
        }
        // Runs on every call, repeats included, so the web view is hidden even after the first
        // exchange has started.
        activity.handler.post(new HideWebViewRunnable(this));
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.handler.post(new HideProgressRunnable(this));
        activity.timeoutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        super.onPageStarted(view, url, bitmap);
        activity.handler.post(new ShowProgressRunnable(this));
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        try {
            activity.timeoutHandler.removeCallbacksAndMessages(null);
            UiHelper.showLongToast(activity.getString(R.string.error_no_internet_toast), 3);
        } catch (Exception e) {

        }
        // Reached even when clearing the timeout or showing the toast throws, since that exception
        // is swallowed, so the activity still finishes.
        view.loadUrl("about:blank");
        activity.finish();
    }

    @TargetApi(23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        // Only requests whose URL contains "client_id=", in any case, are forwarded. Errors for
        // other resources leave the page open.
        if (request != null && StringUtils.containsIgnoreCase(request.getUrl()
                .toString(), "client_id=")) {

            onReceivedError(view, error.getErrorCode(), error.getDescription()
                    .toString(), request.getUrl()
                    .toString());
        }
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (activity.isAuthCodeUrl(url)) {
            handleRedirect(url);
        }
        // An intercepted redirect still goes on to the default handling, and its result is
        // returned.
        return super.shouldOverrideUrlLoading(webView, url);
    }
}
