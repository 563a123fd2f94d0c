/*
 * Opens web content in the internal browser. It takes either a plain url or, through
 * newInstanceWithExtras, a base URL paired with a string stored as HTML data. The WebView gets a
 * black background and may start media without a user gesture. Title updates and the options menu
 * are left empty.
 */
package app.browser;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.webkit.WebSettings;

public class WebFragment extends InternalBrowserFragment {

    public static InternalBrowserFragment newInstance(String url) {
        InternalBrowserFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(WEBURL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public static InternalBrowserFragment newInstanceWithExtras(String url, String titleExtra) {
        InternalBrowserFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(BASEDURL, url);
        // titleExtra is stored under the HTMLDATA key, not as a title.
        args.putString(HTMLDATA, titleExtra);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The action bar title is left unchanged.
     */
    @Override
    protected void setActionBarTitle(String actionBarTitle, String actionBarSubTitle) {

    }

    @Override
    protected void configureWebView() {
        super.configureWebView();
        webView.setBackgroundColor(Color.BLACK);
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            // Allows media to start without a tap; the settings object is checked for null before
            // use.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
    }


    /**
     * Adds no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }
}
