package editor;

import android.webkit.WebSettings;
import android.webkit.WebView;

import o.o.joey.Activities.EditorActivity;
import o.o.joey.R;

/**
 * Lets the editor page show the media inserted into it, and stops the page's loading when the
 * editor closes.
 */
public class MediaHelper {
    private final EditorActivity activity;
    private boolean cancelled;

    public MediaHelper(EditorActivity activity) {
        this.activity = activity;
    }

    private WebView getWebView() {
        return activity.findViewById(R.id.editor_webview);
    }

    public void init() {
        WebView webView = getWebView();
        if (cancelled || webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    public void cancel() {
        cancelled = true;
        WebView webView = getWebView();
        if (webView != null) {
            webView.stopLoading();
        }
    }
}
