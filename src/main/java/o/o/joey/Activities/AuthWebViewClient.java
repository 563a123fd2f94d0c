/*
 * Drives the WebView side of login. When LoginActivity.isAuthCodeUrl accepts a URL, it stops
 * loading, hands an AuthTask to ThreadUtils and closes the activity. Page start and finish toggle
 * the progress bar through small runnables posted to LoginActivity.mainHandler. Page finish and
 * load errors clear the activity's timeoutHandler so the pending timeout cannot fire afterwards.
 */
package o.o.joey.Activities;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import o.o.joey.R;


import org.apache.commons.lang3.StringUtils;

import app.core.DialogUtils;
import app.core.ThreadUtils;
import net.dean.jraw.http.oauth.Credentials;
import net.dean.jraw.http.oauth.OAuthHelper;

class AuthWebViewClient extends WebViewClient {
    final OAuthHelper oAuthHelper;
    final LoginActivity loginActivity;
    final Credentials authRequest;
    /**
     * Set on the first auth-code redirect, so repeated redirect callbacks never start a second
     * AuthTask.
     */
    boolean handled = false;

    AuthWebViewClient(LoginActivity loginActivity, OAuthHelper oAuthHelper,
                      Credentials authRequest) {
        this.loginActivity = loginActivity;
        this.oAuthHelper = oAuthHelper;
        this.authRequest = authRequest;
    }

    private void handleRedirect(String urlString) {
        // Stopping first keeps the WebView from loading the redirect URI itself.
        loginActivity.webView.stopLoading();
        //the redirect URL carries the temporary auth code
        if (!handled) {
            handled = true;
            LoginActivity.AuthTask task = new LoginActivity.AuthTask(oAuthHelper, authRequest, urlString);
            ThreadUtils.getInstance().execute(task);
            loginActivity.closeActivity();
        }
        // Posted even on a repeated call, so the WebView and progress bar end up hidden either
        // way.
        loginActivity.mainHandler.post(new HideLoadingRunnable(this));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        loginActivity.mainHandler.post(new HideProgressRunnable(this));
        // A finished page means the load did not stall, so the pending timeout is dropped.
        loginActivity.timeoutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loginActivity.mainHandler.post(new ShowProgressRunnable(this));
    }

    @Override
    public void onReceivedError(final WebView view,
                                int errorCode, String description,
                                String failingUrl) {
        // Exceptions here are swallowed so the blank page load and finish below still run.
        try {
            loginActivity.timeoutHandler.removeCallbacksAndMessages(null);
            DialogUtils.showToast(loginActivity.getString(R.string.error_no_internet_toast), 3);
        } catch (Exception e) {

        }
        view.loadUrl("about:blank");
        loginActivity.finish();
    }

    @TargetApi(23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
        // Only errors for a URL containing client_id=, such as the authorization URL built in
        // loadAuthPage, reach the handler above; failures of other requests are ignored.
        if (request != null && StringUtils.contains(request.getUrl().toString(),
                "client_id=")) {
            onReceivedError(view, error.getErrorCode(),
                    error.getDescription().toString(),
                    request.getUrl().toString());
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView,
                                            final String urlString) {
        // Returning true tells the WebView the app has taken over this navigation; any other URL
        // loads normally.
        if (loginActivity.isAuthCodeUrl(urlString)) {
            handleRedirect(urlString);
            return true;
        }
        return super.shouldOverrideUrlLoading(webView, urlString);
    }
}
