/*
 * Web fragment that renders a stored HTML snippet instead of a remote page. loadContent themes
 * embedHtml with ThemeStrings and loads it into the WebView with a twitter.com base URL.
 * displayHtml ignores its arguments and always passes embedHtml to the base class. setupWebView
 * gives the WebView a transparent background, turns off wide viewport and overview mode, and loads
 * clicked links inside the view.
 */
package app.photoviewer;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.ThemeStrings;

public class EmbedWebFragment extends BaseWebFragment {

    public static EmbedWebFragment newInstance(String weburl, boolean isVideo) {
        EmbedWebFragment fragment = new EmbedWebFragment();
        Bundle args = new Bundle();
        args.putString("weburl", weburl);
        // Stores the isVideo flag under the "EFLOV" key alongside the URL.
        args.putBoolean("EFLOV", isVideo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadContent() {
        if (webView != null) {
            // The base URL sets the origin that relative references inside the snippet resolve
            // against.
            webView.loadDataWithBaseURL("https://twitter.com",
                ThemeStrings.formatWithTheme(embedHtml), "text/html", "UTF-8", null);
        }
    }

    @Override
    protected void displayHtml(final String url, final String html) {
        super.displayHtml("", embedHtml);
    }

    @Override
    protected boolean isEmbedded() {
        return true;
    }

    @Override
    protected void setupWebView() {
        super.setupWebView();

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loadUrl keeps every navigation inside this WebView instead
                // of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }


}
