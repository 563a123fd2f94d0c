/*
 * Creates browser fragments that load either a single URL or HTML data with a base URL. It also
 * gives the web view a black background and lets media play without a user gesture. The menu
 * override returns without calling super, so this fragment adds no options items.
 */
package app.photoviewer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.webkit.WebSettings;

import app.browser.InternalBrowserFragment;

public class WebFragment extends InternalBrowserFragment {
    public static InternalBrowserFragment newInstanceWithUrl(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(WEBURL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public static InternalBrowserFragment newInstanceWithParams(String firstArg, String secondArg) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        // firstArg is stored under BASEDURL and secondArg under HTMLDATA.
        args.putString(BASEDURL, firstArg);
        args.putString(HTMLDATA, secondArg);
        fragment.setArguments(args);
        return fragment;
    }

    protected void onArgsReceived(String firstArg, String secondArg) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        return;
    }

    @Override
    protected void configureWebView() {
        // The base configuration runs first, so these settings are applied on top of it.
        super.configureWebView();
        webView.setBackgroundColor(Color.BLACK);  // Pitch Black
        WebSettings webSettings = webView.getSettings();
        // The settings are changed only when the web view returns a settings object.
        if (webSettings != null) {
            // Allow media to play without a user gesture.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
    }
}
