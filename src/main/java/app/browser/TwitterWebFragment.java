/*
 * Renders content inside the internal browser by passing the url argument through ThemeFormatter
 * and loading the resulting HTML against a fixed base URL, instead of navigating to the url. The
 * WebView gets a transparent background and no wide viewport, and it keeps every link it follows
 * inside itself. The action bar shows a blank title with the url as subtitle.
 */
package app.browser;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util5.ThemeFormatter;

public class TwitterWebFragment extends InternalBrowserFragment {

    public static TwitterWebFragment newInstance(String url, boolean enableFlagLOV) {
        TwitterWebFragment fragment = new TwitterWebFragment();
        Bundle args = new Bundle();
        args.putString(WEBURL, url);
        args.putBoolean("EFLOV", enableFlagLOV);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadContent() {
        if (webView != null) {
            // The formatted url becomes the page's HTML, and relative links in it resolve against
            // the base URL.
            webView.loadDataWithBaseURL("https://twitter.com", ThemeFormatter.formatWithTheme(url), "text/html", "UTF-8", null);
        }
    }

    @Override
    protected void setActionBarTitle(String actionBarTitle, String actionBarSubTitle) {
        // Both incoming titles are ignored; the title is blank and the url becomes the subtitle.
        super.setActionBarTitle("", url);
    }

    @Override
    protected boolean interceptsMedia() {
        return true;
    }

    @Override
    protected void configureWebView() {
        super.configureWebView();
        // A transparent background lets the fragment's own background show behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        // Force links and redirects to open in the WebView instead of in a browser
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
