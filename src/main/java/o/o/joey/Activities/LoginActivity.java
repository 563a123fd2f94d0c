/*
 * Runs the OAuth login. onCreate wires up the views, the handlers and a timeout, then
 * startTokenRequest clears cookies and starts TokenTask. When TokenTask completes, it stores the
 * client and calls loadAuthPage, which opens the authorization URL in a WebView. AuthWebViewClient
 * watches that WebView, and on the redirect carrying the code it runs AuthTask, which exchanges
 * the code, records the login and reports failure in a dialog. A 20-second timeout is re-armed on
 * every progress update; if loading stalls, it ends the activity with a no-internet toast.
 */
package o.o.joey.Activities;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.ApiError;

import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;
import app.subreddits.AuthConfig;


import app.network.CookieStorage;

import java.util.List;

import net.dean.jraw.http.oauth.OAuthData;

import o.o.joey.MyApplication;
import o.o.joey.R;
import o.o.joey.db.JoeyRoomDatabase;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;



import styling.ViewStyler;

import org.apache.commons.lang3.StringEscapeUtils;

import app.core.DialogUtils2;
import app.util5.AppUtils;
import app.core.DialogUtils;
import app.util5.ErrorClassifier;
import app.util5.NetworkHelper;
import app.util5.RemoteConfig;
import app.util5.RetryableAsyncTask;
import net.dean.jraw.RedditClient;
import net.dean.jraw.http.oauth.Credentials;
import net.dean.jraw.http.oauth.OAuthHelper;

public class LoginActivity extends SlidingBaseActivity {
    ProgressBar progressBar;
    /**
     * Holds the pending timeoutRunnable; AuthWebViewClient also clears it on page finish and load
     * errors.
     */
    Handler timeoutHandler;
    Runnable timeoutRunnable;
    TextView twoFaInfo;
    /**
     * Main-thread handler that AuthWebViewClient posts its progress and visibility runnables to.
     */
    Handler mainHandler;
    WebView webView;
    /**
     * Set by TokenTask.onPostExecute; it is null until then, and loadAuthPage dereferences it.
     */
    RedditClient authFlowHelper;

    /**
     * Exchanges the authorization code carried by the redirect URL for OAuth data.
     */
    static class AuthTask extends AsyncTask<Void, Void, OAuthData> {
        private MaterialDialog progressDialog;
        /**
         * Set when the exchange throws; onPostExecute checks it before looking at the result.
         */
        ErrorClassifier.ErrorType authError;
        private OAuthHelper oAuthHelper;
        private Credentials authRequest;
        /**
         * The full redirect URL handed over by AuthWebViewClient, passed as the first argument of
         * fetchOAuthData.
         */
        private final String redirectCode;

        public AuthTask(OAuthHelper oAuthHelper, Credentials authRequest, String code) {
            this.oAuthHelper = oAuthHelper;
            this.authRequest = authRequest;
            this.redirectCode = code;
        }

        @Override
        protected OAuthData doInBackground(final Void... voids) {
            OAuthData data;
            try {
                data = oAuthHelper.fetchOAuthData(redirectCode, authRequest);

                // Only a non-null result updates the account. It then schedules, through
                // JoeyRoomDatabase.executeThenNotify, copying the WebView's reddit.com cookies
                // into CookieStorage under the new username.
                if (data != null) {
                    AccountManager2 am = AccountManager2.getInstance();
                    am.onLoginSuccess(data);
                    JoeyRoomDatabase.executeThenNotify(new Runnable() {
                        @Override
                        public void run() {
                            CookieStorage.getInstance().syncFromWebView(AccountManager2.getInstance().getUsername(), "reddit.com");
                        }
                    }, null, true);
                }
                return data;
            } catch (final Exception e) {
                // Any exception becomes a classified error and a null result.
                authError = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(OAuthData data) {
            super.onPostExecute(data);
            DialogUtils.dismissDialog(progressDialog);
            // The dialogs use MyApplication.getCurrentActivity() because the task is static and
            // LoginActivity is finished right after the task is handed off; failures building them
            // are swallowed.
            try {
                // There are three outcomes: an error shows its classified text, a null result
                // without an error shows the decline message, and success reloads FeatureFlags.
                if (authError != null) {
                    DialogUtils.showDialog(DialogUtils2.builder(MyApplication.getCurrentActivity())
                            .title(R.string.error_authentication_dialog_title)
                            .content(authError.toString())
                            .positiveText(R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                }
                            })
                            .build());
                } else {
                    if (data == null) {
                        DialogUtils.showDialog(DialogUtils2.builder(MyApplication.getCurrentActivity())
                                .title(R.string.error_authentication_dialog_title)
                                .content(R.string.error_authentication_dialog_decline)
                                .positiveText(R.string.ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {

                                    }
                                })
                                .build());
                    } else {
                        FeatureFlags.getInstance().reload(true, true, false);
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable spinner dialog covers the exchange until onPostExecute dismisses
            // it; failures to build or show it are swallowed.
            try {
                progressDialog = DialogUtils2.builder(MyApplication.getCurrentActivity())
                        .progress(true, 0)
                        .content(R.string.authenticating_progress_dialog_content)
                        .cancelable(false)
                        .build();
                progressDialog.show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Prepares the client for the auth flow. Its own background step returns null, and
     * onPostExecute stores the redditClient value into authFlowHelper before loading the
     * authorization page.
     */
    private class TokenTask extends RetryableAsyncTask<Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onError(final ApiError e, ErrorClassifier.ErrorType type) {
            // An error shows a toast of the error type and ends the activity, since no
            // authorization page can be built.
            try {
                DialogUtils.showToast(type.toString(), 3);
                finish();
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onPostExecute(final Void v) {
            super.onPostExecute(v);
            authFlowHelper = redditClient;
            loadAuthPage();
        }
    }

    private void setupProgressBar() {
        ViewStyler.styleProgressBar(progressBar);
    }

    boolean isAuthCodeUrl(String url) {
        if (url == null) {
            return false;
        }
        if (url.contains("code=")
                && url.contains(NetworkHelper.getHostWithoutWww(AuthConfig.getRedirectUri()))) {
            return true;
        }

        return false;
    }

    private void setupTwoFaInfo() {
        if (twoFaInfo != null) {
            // The two-factor hint is shown only when JavaScript will stay disabled on this device.
            if (canEnableJavaScript()) {
                twoFaInfo.setVisibility(View.GONE);
            } else {
                twoFaInfo.setVisibility(View.VISIBLE);
            }
            twoFaInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MaterialDialog dialog = DialogUtils2.builder(LoginActivity.this)
                            .content(R.string.two_fa_info)
                            .positiveText(R.string.got_it).build();
                    DialogUtils.showDialog(dialog);
                }
            });
        }
    }

    public static void showSubscribeDialog(List<String> subreddits) {
        // Shows the offer unless the list contains JoeyForReddit, and a null list counts as not
        // containing it. The dialog is built regardless but shown only while the app is in the
        // foreground.
        if (subreddits == null || !FeatureFlags.contains(subreddits, "JoeyForReddit")) {
            try {
                MaterialDialog dialog = DialogUtils2.builder(MyApplication.getCurrentActivity())
                        .content(R.string.subscribe_content)
                        .positiveText(R.string.subscribe_button)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                FeatureFlags.setSubscribed("JoeyForReddit", true);
                                dialog.dismiss();
                            }
                        })
                        .negativeText(R.string.no_thank_you_button)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .cancelable(false).build();
                if (MyApplication.isInForeground()) {
                    DialogUtils.showDialog(dialog);
                }
            } catch (Exception e) {
            }
        }
    }

    private void loadAuthPage() {
        String[] scopes = {"account", "creddits", "edit", "flair", "history",
                "identity", "livemanage", "modconfig", "modcontributors",
                "modflair", "modlog", "modmail", "modnote", "modothers",
                "modposts", "modself", "modwiki", "mysubreddits", "privatemessages",
                "read", "report", "save", "structuredstyles", "submit",
                "subscribe", "vote", "wikiedit", "wikiread"};

        OAuthHelper oAuthHelper = authFlowHelper.getOAuthHelper();

        // The same credentials go to AuthWebViewClient, so the later code exchange uses the client
        // id and redirect URI that built this URL.
        Credentials authRequest = Credentials.installedApp(AuthConfig.getClientId(),
                AuthConfig.getRedirectUri());
        String authUrlString = oAuthHelper.getAuthorizationUrl(authRequest, true, scopes).toExternalForm();
        authUrlString = StringEscapeUtils.unescapeHtml4(authUrlString);
        authUrlString = authUrlString.replace("www.reddit.com", "i.reddit.com");
        WebChromeClient client = new WebChromeClient() {
            // Each progress update restarts the 20000 ms timeout, so the activity ends only after
            // 20 seconds without progress; reaching 100 cancels it.
            public void onProgressChanged(WebView view, int progress) {
                setProgressValue(progress);
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler.postDelayed(timeoutRunnable, 20000);
                if (progress == 100) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                }
            }
        };
        webView.setWebChromeClient(client);
        WebViewClient authWebViewClient = new AuthWebViewClient(this, oAuthHelper, authRequest);
        webView.setWebViewClient(authWebViewClient);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        // JavaScript is enabled only at or above the remote-config minimum SDK, while DOM storage
        // is always on.
        if (canEnableJavaScript()) {
            settings.setJavaScriptEnabled(true);
        }
        webView.loadUrl(authUrlString);
    }

    private void clearCookies() {
        try {
            // Wipes persistent and session cookies so the login page starts without an earlier
            // session.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().removeSessionCookies(null);
            CookieManager.getInstance().flush();
        } catch (Exception e) {
            // Only a missing WebView is handled; other cookie failures are ignored and login
            // continues.
            if (ErrorClassifier.isWebViewMissing(e)) {
                AppUtils.showWebViewMissingDialog();
                try {
                    finish();
                } catch (Exception e2) {

                }
            }
        }
    }

    private boolean canEnableJavaScript() {
        // For example, with a remote minimum of 24, an API 23 device gets no JavaScript and sees
        // the two-factor hint.
        return Build.VERSION.SDK_INT >= RemoteConfig.getInstance().getMinSdkToEnableJs();
    }

    private void startTokenRequest() {
        // Cookies are cleared before anything loads; the page itself loads only after TokenTask
        // completes and sets authFlowHelper.
        clearCookies();
        webView.setVisibility(View.VISIBLE);
        // Form data and passwords typed into the login page are not kept by the WebView.
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        progressBar.setVisibility(View.GONE);
        TokenTask t = new TokenTask();

        t.start();
    }

    private void setProgressValue(int progress) {
        if (progressBar != null) {
            // Zero or below leaves the bar untouched; 45 shows the bar at 45; 100 sets the value
            // and then hides the bar.
            if (progress > 0) {
                progressBar.setProgress(progress);
                progressBar.setVisibility(View.VISIBLE);
            }
            if (progress >= 100) {
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        suppressAdRefresh();
        super.onCreate(savedInstanceState);
        // Inflating the layout throws when the device has no WebView. In that case, a dialog is
        // shown, the activity finishes and setup stops, so no view field is assigned.
        try {
            setContentView(R.layout.login_activity);
        } catch (Exception e) {
            if (ErrorClassifier.isWebViewMissing(e)) {
                AppUtils.showWebViewMissingDialog();
                try {
                    finish();
                } catch (Exception e2) {

                }
            }
            return;
        }
        setupToolbar(R.string.title_login_activity, R.id.toolbar, true, true);

        twoFaInfo = findViewById(R.id.two_fa_info);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        mainHandler = new Handler(Looper.getMainLooper());
        // Both handlers run on the main looper; a separate timeout handler lets
        // removeCallbacksAndMessages(null) clear only the timeout, not the runnables posted to
        // mainHandler.
        timeoutHandler = new Handler(getApplicationContext().getMainLooper());
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs only after 20 seconds without progress: it shows the no-internet toast
                    // and closes login.
                    timeoutHandler.removeCallbacksAndMessages(null);
                    DialogUtils.showToast(getApplicationContext().getString(R.string.error_no_internet_toast), 3);
                    finish();
                } catch (Exception e) {

                }
            }
        };
        // Must follow the assignments above, since loadAuthPage and the WebView callbacks use
        // webView, the handlers and timeoutRunnable.
        startTokenRequest();
        setupProgressBar();
        setupTwoFaInfo();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout so it cannot toast or finish after destruction; the handler is
        // null when onCreate returned early.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Finishes with no exit animation; AuthWebViewClient calls this right after handing off
     * AuthTask.
     */
    public void closeActivity() {
        try {
            finish();
            overridePendingTransition(0, 0);
        } catch (Exception e) {

        }
    }
}
