/*
 * Hosts a WebView that loads either a URL or an HTML string with a base URL, and ties it to the
 * host activity's action bar, menus and file pickers. Creation reads the arguments, inflates and
 * configures the WebView, then startLoad clears and restores cookies before loadContent runs;
 * loads can be deferred until onShown. Two inner clients route WebView events back into the
 * fragment's shared fields: the progress bar, the menu items, the paused flag and the pending
 * upload callbacks. A JavaScript bridge records touched video sources so the long-press context
 * menu can offer media actions. Some links are handed to other activities or to LinkHandler
 * instead of loading in place.
 */
package app.browser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.accounts.AccountManager2;
import app.network.CookieStorage;
import app.link.LinkHandler;
import app.link.LinkOpener;
import app.accounts.AppInfo;
import app.theme.ThemeTinter;
import app.util5.AppUtils;
import app.util5.ClipUtils;
import app.util5.CrashLog;
import app.util5.ErrorClassifier;
import app.util5.LogHelper;
import app.util5.NetworkHelper;
import app.util5.UiHelper;
import org.apache.commons.lang3.StringUtils;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.R;
import o.o.joey.db.JoeyRoomDatabase;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Relies on the VisibleFragment hooks onShown, isShownPage and isSeenByUser to decide when to
 * load, retitle and react to menu items.
 */
public class InternalBrowserFragment extends androidx.fragment.app.VisibleFragment {
    /**
     * The host activity implements this to take over the screen while a page shows a custom view
     * such as fullscreen video; BrowserChromeClient calls it only when the activity is an instance
     * of it.
     */
    public interface FullscreenHost
    {
        //this will enter the fullscreen mode
        public void enterFullscreen(View view, WebChromeClient.CustomViewCallback callback);

        //this will exit the fullscreen mode
        public void exitFullscreen();

    }

    /**
     * Registered with the WebView under the name "hitclass", which the touchstart script injected
     * in onPageFinished calls, so the Java side learns which video element was touched.
     */
    private class MediaUrlBridge {
        /**
         * Uptime in milliseconds of the last accepted media URL; zero means none has been recorded
         * yet.
         */
        private long lastMediaTime;
        private String lastMediaUrl;

        private MediaUrlBridge() {
            this.lastMediaUrl = "";
            this.lastMediaTime = 0;
        }

        public String getLastMediaUrl() {
            return lastMediaUrl;
        }

        // true while a video was touched within the long-press window
        public boolean isRecentHit() {
            // The window is the system long-press timeout plus 300 ms, so with a 500 ms timeout a
            // touch recorded 700 ms ago counts and one 900 ms ago does not; a bridge that has
            // recorded nothing is compared against an uptime of 0.
            return SystemClock.uptimeMillis() - lastMediaTime < ((long) ViewConfiguration.getLongPressTimeout()) + 300;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void hitt(String mediaUrl) {
            // Only sources containing ".mp4" are recorded; any other value leaves both the URL and
            // the time unchanged.
            if (StringUtils.contains(mediaUrl, ".mp4")) {
                lastMediaUrl = mediaUrl;
                lastMediaTime = SystemClock.uptimeMillis();
            }
        }
    }

    /**
     * Suppresses page dialogs while paused, drives the progress bar and title, forwards fullscreen
     * requests, and launches the system picker for file inputs.
     */
    private class BrowserChromeClient extends WebChromeClient {
        BrowserChromeClient() {
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // The custom view is handed to the host only if the activity implements
            // FullscreenHost; otherwise only the superclass handles it.
            if (InternalBrowserFragment.this.getActivity() instanceof FullscreenHost) {
                ((FullscreenHost) InternalBrowserFragment.this.getActivity()).exitFullscreen();
            }
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            // Page dialogs are cancelled rather than shown while the fragment is paused; paused
            // starts true and becomes false only in onResume.
            if (InternalBrowserFragment.this.paused) {
                jsResult.cancel();
                return true;
            }
            return super.onJsAlert(webView, url, message, jsResult);
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
            if (InternalBrowserFragment.this.paused) {
                jsResult.cancel();
                return true;
            }
            return super.onJsConfirm(webView, url, message, jsResult);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
            if (InternalBrowserFragment.this.paused) {
                jsPromptResult.cancel();
                return true;
            }
            return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            InternalBrowserFragment.this.progressBar.setProgress(newProgress);
            // The bar is hidden only at 100; it is made visible again in onPageStarted.
            if (newProgress == 100) {
                InternalBrowserFragment.this.progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            InternalBrowserFragment.this.updateTitle();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
            super.onShowCustomView(view, customViewCallback);
            if (InternalBrowserFragment.this.getActivity() instanceof FullscreenHost) {
                ((FullscreenHost) InternalBrowserFragment.this.getActivity()).enterFullscreen(view, customViewCallback);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            // A picker that is still pending is answered with null first, so an earlier request is
            // not left unanswered when a new one replaces it.
            if (InternalBrowserFragment.this.filePathCallback != null) {
                InternalBrowserFragment.this.filePathCallback.onReceiveValue(null);
            }
            InternalBrowserFragment.this.filePathCallback = valueCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // An empty array, so the chooser lists only targets of the wrapped GET_CONTENT intent.
            Intent[] intentArr = new Intent[0];
            // The accept types are narrowed into EXTRA_MIME_TYPES, with the current page URL used
            // for host-based fallbacks when none convert.
            Intent applyMimeTypes = applyMimeTypes(intent, fileChooserParams.getAcceptTypes(), InternalBrowserFragment.this.webView.getUrl());
            Intent intent2 = new Intent(Intent.ACTION_CHOOSER);
            intent2.putExtra(Intent.EXTRA_INTENT, applyMimeTypes);
            intent2.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            intent2.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArr);
            // Request code 1 equals FILECHOOSER_RESULTCODE, which onActivityResult checks before
            // it reads a result.
            InternalBrowserFragment.this.startActivityForResult(intent2, 1);
            return true;
        }

        /**
         * These three overloads are not part of WebChromeClient's public API; each stores a
         * single-Uri callback in uploadCallback, which onActivityResult answers with the first
         * result Uri or null.
         */
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            InternalBrowserFragment.this.uploadCallback = valueCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            InternalBrowserFragment.this.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            InternalBrowserFragment.this.uploadCallback = valueCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            InternalBrowserFragment.this.startActivityForResult(Intent.createChooser(intent, "File Browser"), 1);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            InternalBrowserFragment.this.uploadCallback = valueCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // Only this overload applies the accept string, which withMimeTypes splits on commas
            // before conversion.
            Intent applyMimeTypes = withMimeTypes(intent, acceptType, InternalBrowserFragment.this.webView.getUrl());
            InternalBrowserFragment.this.startActivityForResult(Intent.createChooser(applyMimeTypes, "File Chooser"), 1);
        }
    }


    /**
     * Tracks page load state, injects the video-touch script, recovers from a crashed renderer,
     * optionally proxies requests, and decides which links leave the WebView.
     */
    private class BrowserWebViewClient extends WebViewClient {
        @Override
        @SuppressWarnings("NewApi")
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            progressBar.setVisibility(View.GONE);
            // Runs on every finished page, so the back and forward items match the history once
            // loading settles.
            updateNavButtons();
            // The script is injected only on API 23 and later and only for hosts matched by
            // needsTouchScript; it adds a touchstart listener that passes a touched video's
            // currentSrc to hitclass.hitt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && needsTouchScript(url))
            {
                UiHelper.evaluateJavascript(InternalBrowserFragment.this.webView, "javascript:(function() {document.body.addEventListener('touchstart', function(e) {\n" +
                        "    e = e || window.event;\n" +
                        "    var target = e.target|| e.srcElement;\n" +
                        "if(target.tagName.toLowerCase() == 'video'){hitclass.hitt(target.currentSrc);}}, false);" +
                        "})()");
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            // redditPage is only ever set to true, here and in shouldOverrideUrlLoading, so after
            // one matching page onPause keeps saving cookies for the rest of the fragment's life.
            if (StringUtils.containsAny(NetworkHelper.getHostWithoutWww(url), "reddit.com", "redd.it")) {
                redditPage = true;
            }
            progressBar.setVisibility(View.VISIBLE);
            updateNavButtons();
            // Records the most recent started URL in the crash log under a fixed key.
            CrashLog.logKeyValue("LKWLS", url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // The toast and the blank page are both tied to the SHOW_INFO_ERRORS argument; a
            // failure while showing the toast is ignored so the blank page still loads.
            if (showErrorToasts) {
                try {
                    UiHelper.showLongToast(AppUtils.getString2(R.string.error_no_internet_toast), 3);
                } catch (Exception ex) {

                }
                webView.loadUrl("about:blank");
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            // This newer overload only defers to the superclass, so it neither shows a toast nor
            // loads a blank page.
            super.onReceivedError(webView, webResourceRequest, webResourceError);

        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // On API 26 and later the fragment's own WebView is detached, destroyed and set to
            // null, and returning true reports the crash as handled; every later use of webView in
            // this class checks for null first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (webView != null) {
                    ViewParent parent = webView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(webView);
                        try { webView.destroy(); } catch (Throwable ignored) {}
                        webView = null;
                    }
                }
                return true;
            }
            return super.onRenderProcessGone(view, detail);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest)
        {
            // interceptsMedia returns false here, so requests are proxied only in subclasses that
            // override it, and then only for URLs without "video"; a null result from
            // fetchResource lets the WebView load the request itself.
            if (interceptsMedia() && webResourceRequest != null && webResourceRequest.getUrl() != null && isNonVideoUrl(webResourceRequest.getUrl().toString()))
            {
                return fetchResource(webResourceRequest.getUrl().toString());
            }
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }

        @Override
        @SuppressWarnings("NewApi")
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url)
        {
            // Same rule as the request-object overload, for callers that pass a plain URL string.
            if (interceptsMedia() && isNonVideoUrl(url))
            {
                return fetchResource(url);
            }
            return super.shouldInterceptRequest(webView, url);
        }

        //directLink here is to prevent in-app browser from hijacking a link
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            boolean isSPPIntent = StringUtils.startsWith(url, "intent://");
            if (isSPPIntent) {
                try {
                    Context context = webView.getContext();
                    Intent intent = new Intent();
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        webView.stopLoading();
                        try {
                            context.startActivity(intent);
                        } catch (Throwable e) {
                            //could not open intent, loads fallback url
                            webView.loadUrl(intent.getStringExtra("browser_fallback_url"), extraHeaders);
                        }
                        return true;
                    }
                } catch (Exception ex) {

                }
            } else if (StringUtils.containsAny(NetworkHelper.getHostWithoutWww(url), "reddit.com", "redd.it") && !directLink) {

                // When directLink is false, matching links are stripped of ".compact" and
                // classified; wiki, other and non-matching types stay in the WebView, and every
                // other type is opened through LinkHandler and blocked here.
                redditPage = true;
                url = StringUtils.remove(url, ".compact");
                LinkOpener.LinkType type = LinkOpener.classifyLink(url);
                //if the type is those too can be opened inside webview
                //they shouldn't be intercepted
                if (!(type == LinkOpener.LinkType.WIKI || type == LinkOpener.LinkType.OTHER || type == LinkOpener.LinkType.NOT_REDDIT_LINK)) {
                    LinkHandler.openLink(getContext(), url, null, null, true, null);
                    return true;
                }
            } else if (!URLUtil.isNetworkUrl(url)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception ex) {
                }
                return true;
            }
            // Returning false lets the WebView load the URL itself.
            return false;
        }
    }

    /**
     * Bundle keys written by the two factory methods and read by readArguments; the string values
     * only need to be distinct and stable.
     */
    public static final String WEBURL = "weburl";
    public static final String BASEDURL = "320320";
    public static final String HTMLDATA = "dslsflsdf";
    public static final String SHOW_INFO_ERRORS = "EHE";
    public static final String DEFER_UNTIL_VISIBLE = "EFLOV";
    public static final String DIRECT_LINK = "EDIRL";
    public static final String KEY_NAV_DISABLED = "EIGBNVBK";
    /**
     * Used as the request code for every picker launch in BrowserChromeClient, which pass the
     * literal 1.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    MenuItem backMenuItem;
    /**
     * Set when finishing the activity from onCreateView throws, so onActivityCreated can retry the
     * finish.
     */
    boolean createFailed;

    MenuItem downloadAlbumMenuItem;
    MenuItem forwardMenuItem;

    MediaUrlBridge mediaBridge;
    ProgressBar progressBar;
    protected WebView webView;
    /**
     * Starts true so page dialogs are cancelled until the first onResume.
     */
    boolean paused = true;
    private boolean keyNavDisabled;
    private boolean showErrorToasts;
    /**
     * Single-Uri callback from the openFileChooser overloads; cleared after onActivityResult
     * answers it.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Multi-Uri callback from onShowFileChooser; at most one is kept, and a newer request answers
     * the older one with null.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private boolean deferUntilVisible;
    /**
     * Guards startLoad so cookie clearing and loading run once per created view; onCreateView
     * resets it.
     */
    private boolean loadRequested;
    /**
     * Read by onActivityResult as the result Uri when the picker returns no intent.
     */
    private String captureUrl;
    protected String url = "";
    protected String baseUrl = "";
    protected String htmlData = "";
    /**
     * Sent with every loadUrl call that passes it: initial loads and intent fallbacks.
     */
    protected Map<String, String> extraHeaders;
    protected boolean directLink = false;
    private boolean redditPage;

    /**
     * The header map is built here so onCreate can add to it before any load.
     */
    public InternalBrowserFragment() {
        extraHeaders = new HashMap<>();
    }


    /**
     * Runs onDone at once unless the initial URL contains "reddit.com". Otherwise all WebView
     * cookies are removed, the stored cookies for the current account's username are restored
     * through JoeyRoomDatabase.executeThenNotify, and onDone is passed as its follow-up, so the
     * page loads only after the restore. HTML instances have an empty url and always take the
     * direct path.
     */
    private void clearCookiesThen(final Runnable onDone) {
        if (!StringUtils.contains(url, "reddit.com")) {
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                LogHelper.logWarning("9876789 loading cookies");
                JoeyRoomDatabase.executeThenNotify(new Runnable() {
                    @Override
                    public void run() {
                        CookieStorage.getInstance().restoreCookies(AccountManager2.getInstance().getUsername(), "reddit.com");
                    }
                }, onDone, true);
            }
        });
    }

    /**
     * Copies the WebView's cookies for the current username into CookieStorage, but only after a
     * matching page was seen; called from onPause.
     */
    private void saveRedditCookies() {
        if (!redditPage) return;
        JoeyRoomDatabase.executeThenNotify(new Runnable() {
            @Override
            public void run() {
                CookieStorage.getInstance().syncFromWebView(AccountManager2.getInstance().getUsername(), "reddit.com");
            }
        }, null, true);
    }

    /**
     * Always false, so onCreateOptionsMenu never adds the album item and it exists only if the
     * menu resource has it.
     */
    private boolean canDownloadAlbum() {
        return false;
    }

    /**
     * Matches by substring anywhere in the lowercased URL; an empty or null URL never matches.
     */
    private static boolean needsTouchScript(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        return StringUtils.containsAny(url.toLowerCase(), "imgur.com", "streamja.com", "imgtc.com");
    }

    /**
     * The title is refreshed first, even before the menu exists. The items are null until
     * onCreateOptionsMenu runs, and both are hidden once the WebView has been destroyed.
     */
    private void updateNavButtons() {
        updateTitle();

        if (forwardMenuItem == null || backMenuItem == null) {
            return;
        }
        if (webView != null){
            if (webView.canGoBack()) {
                backMenuItem.setVisible(true);
            } else {
                backMenuItem.setVisible(false);
            }

            if (webView.canGoForward()) {
                forwardMenuItem.setVisible(true);
            } else {
                forwardMenuItem.setVisible(false);
            }
        } else {
            backMenuItem.setVisible(false);
            forwardMenuItem.setVisible(false);
        }
    }

    /**
     * Skipped unless this page is shown. An empty page title is replaced by the host without
     * "www", and then the subtitle is cleared; otherwise the URL becomes the subtitle.
     */
    private void updateTitle() {
        if (!isShownPage()) {
            return;
        }
        if (webView == null) {
            return;
        }
        String title = webView.getTitle();
        String subtitle = null;

        if (StringUtils.isEmpty(title)) {
            title = NetworkHelper.getHostWithoutWww(webView.getUrl());
        } else {
            subtitle = webView.getUrl();
        }
        setActionBarTitle(title, subtitle);
    }

    private void tintProgressBar() {
        ThemeTinter.tintProgressBar(progressBar);
    }

    /**
     * Each missing key falls back to an empty string or false, and a missing bundle leaves every
     * field at its initial value.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        String webUrl = arguments.getString(WEBURL, "");
        this.url = webUrl;

        this.baseUrl = arguments.getString(BASEDURL, "");

        this.directLink = arguments.getBoolean(DIRECT_LINK, false);

        this.htmlData = arguments.getString(HTMLDATA, "");

        deferUntilVisible = arguments.getBoolean(DEFER_UNTIL_VISIBLE, false);

        showErrorToasts = arguments.getBoolean(SHOW_INFO_ERRORS, false);

        keyNavDisabled = arguments.getBoolean(KEY_NAV_DISABLED, false);
    }

    /**
     * The WebView takes focus so it receives key events, which the back-key listener below needs.
     */
    private void bindViews(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        webView = (WebView) rootView.findViewById(R.id.webView);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();

        if (!keyNavDisabled) {
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // While history exists, the back key's DOWN is consumed and the navigation
                    // happens on UP, so one press moves back once; with no history, false lets the
                    // activity handle back.
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            return true;
                        }

                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            webView.goBack();
                            return true;
                        }
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Called from onCreateView and again from onShown, and the two guards make only one of them
     * start a load. A deferred fragment that is not yet shown waits for onShown.
     */
    private void startLoad() {
        if (loadRequested) {
            return;
        }
        if (deferUntilVisible && !isShownPage()) {
            return;
        }
        // Set before the cookie work starts, so a call from onShown while the restore is still
        // pending does not queue a second load.
        loadRequested = true;
        clearCookiesThen(new Runnable() {
            @Override
            public void run() {
                loadContent();
            }
        });
    }

    public static String[] splitCommaList(String val) {
        if (StringUtils.isEmpty(val)) {
            return new String[0];
        }
        return val.split(",");
    }

    /**
     * Flattens comma lists across entries, for example {"a,b", "c"} becomes {"a", "b", "c"}; null
     * or empty entries add nothing.
     */
    public static String[] flattenCommaLists(String[] splits) {
        if (splits == null || splits.length == 0) {
            return new String[0];
        }
        List<String> temp = new ArrayList<>();
        for (int i = 0; i < splits.length; i++) {
            String[] split = splitCommaList(splits[i]);
            temp.addAll(Arrays.asList(split));
        }
        return temp.toArray(new String[]{});
    }

    /**
     * No WEBURL is stored, so url stays empty; loadContent uses the HTML path whenever baseUrl is
     * non-empty.
     */
    public static InternalBrowserFragment newHtmlInstance(String baseUrl, String htmlData, boolean deferUntilVisible, boolean showErrorToasts, boolean keyNavDisabled) {

        InternalBrowserFragment fragment = new InternalBrowserFragment();

        Bundle args = new Bundle();
        args.putString(InternalBrowserFragment.BASEDURL, baseUrl);
        args.putString(InternalBrowserFragment.HTMLDATA, htmlData);
        args.putBoolean(InternalBrowserFragment.KEY_NAV_DISABLED, keyNavDisabled);
        args.putBoolean(InternalBrowserFragment.SHOW_INFO_ERRORS, showErrorToasts);
        args.putBoolean(InternalBrowserFragment.DEFER_UNTIL_VISIBLE, deferUntilVisible);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * No BASEDURL is stored, so loadContent always loads the URL with extraHeaders.
     */
    public static InternalBrowserFragment newInstance(String url, boolean deferUntilVisible, boolean showLoadErors, boolean keyNavDisabled, boolean directLinkMode) {

        InternalBrowserFragment fragment = new InternalBrowserFragment();

        Bundle args = new Bundle();
        args.putString(InternalBrowserFragment.WEBURL, url);
        args.putBoolean(InternalBrowserFragment.SHOW_INFO_ERRORS, showLoadErors);
        args.putBoolean(InternalBrowserFragment.KEY_NAV_DISABLED, keyNavDisabled);
        args.putBoolean(InternalBrowserFragment.DEFER_UNTIL_VISIBLE, deferUntilVisible);
        args.putBoolean(InternalBrowserFragment.DIRECT_LINK, directLinkMode);

        fragment.setArguments(args);
        return fragment;
    }

    public static String getMimeType(String url) {
        String type = null;
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                switch (extension) {
                    case "js":
                        return "text/javascript";
                    case "woff":
                        return "application/font-woff";
                    case "woff2":
                        return "application/font-woff2";
                    case "ttf":
                        return "application/x-font-ttf";
                    case "eot":
                        return "application/vnd.ms-fontobject";
                    case "svg":
                        return "image/svg+xml";
                }
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        } catch (Throwable t) {

        }
        return type;
    }

    public static String[] mimeTypesFor(String[] exts) {
        if (exts == null || exts.length == 0) {
            return new String[0];
        }
        List<String> temp = new ArrayList<>();
        for (int i = 0; i < exts.length; i++) {
            if (StringUtils.contains(exts[i], "/")) {
                temp.add(exts[i].trim());
                continue;
            }
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(StringUtils.substringAfterLast(exts[i], "."));
            if (type != null) {
                temp.add(type);
            }
        }
        return temp.toArray(new String[]{});
    }

    /**
     * Performs a blocking HTTP request through the shared client with the app's user agent. The
     * response body is streamed into the WebResourceResponse, with the MIME type guessed from the
     * URL's extension. Any exception, including a malformed URL, returns null.
     */
    public static WebResourceResponse fetchResource(String url) {
        try {
            Request request2 = new Request.Builder().url(url.trim()).addHeader("User-Agent", AppInfo.getUserAgent()).build();
            Response retResponse2 = NetworkHelper.getClient().newCall(request2).execute();
            return new WebResourceResponse(getMimeType(url), retResponse2.header("content-encoding", "utf-8"), retResponse2.body().byteStream());
        } catch (Throwable e) {
        }
        return null;
    }


    /**
     * A null or empty accept line gives an empty array, which applyMimeTypes returns unchanged;
     * errors leave the intent as it was.
     */
    public static Intent withMimeTypes(Intent intent, String acceptLine, String url) {
        try {
            String[] mimes = splitCommaList(acceptLine);
            intent = applyMimeTypes(intent, mimes, url);
        } catch (Exception ex) {

        }
        return intent;
    }

    public static Intent applyMimeTypes(Intent intent, String[] mimes, String url) {
        try {
            if (intent == null || mimes == null || mimes.length == 0) {
                return intent;
            }
            mimes = mimeTypesFor(flattenCommaLists(mimes));
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimes);

            if (mimes == null || mimes.length == 0) {
                if (InternalBrowserFragment.isVideoHost(url)) {
                    mimes = new String[]{"video/*", "image/gif"};
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimes);
                } else if (InternalBrowserFragment.isCtrlqHost(url)) {
                    mimes = new String[]{"image/jpg", "image/jpeg", "image/bmp", "image/png"};
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimes);
                } else if (InternalBrowserFragment.isImageHost(url)) {
                    mimes = new String[]{"video/*", "image/*"};
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimes);

                }
            }
        } catch (Exception ex) {

        }

        return intent;
    }

    /**
     * Substring match on the whole lowercased URL, so the host name anywhere in the path or query
     * also matches.
     */
    private static boolean isCtrlqHost(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        return StringUtils.contains(url.toLowerCase(), "ctrlq.org");
    }

    private static boolean isImageHost(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        return StringUtils.containsAny(url.toLowerCase(), "imgur.com", "imgtc.com", "flixtc.com", "ctrlq.org", "cubeupload.com", "imgs.fyi", "magaimg.net", "vgy.me", "imglnx.com");
    }

    /**
     * Subclasses return true to route requests through fetchResource.
     */
    protected boolean interceptsMedia() {
        return false;
    }

    /**
     * A plain substring test on the whole URL, so any "video" in a path or query keeps the request
     * out of fetchResource.
     */
    private boolean isNonVideoUrl(String url) {
        return !StringUtils.contains(url, "video");
    }

    /**
     * Same substring rule as the other host checks; a null or empty URL never matches.
     */
    private static boolean isVideoHost(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        return StringUtils.containsAny(url.toLowerCase(), "streamable.com", "zalnomex.com", "giphy.com");
    }

    /**
     * A non-empty baseUrl selects the HTML string; otherwise the URL is loaded with extraHeaders.
     * Nothing happens once the view is destroyed or the renderer crashed.
     */
    protected void loadContent() {
        if (webView != null) {
            if (!StringUtils.isEmpty(baseUrl)) {
                webView.loadDataWithBaseURL(baseUrl, htmlData, "text/html", "UTF-8", null);
            } else {
                webView.loadUrl(url, extraHeaders);
            }
        }
    }

    /**
     * Requires an AppCompatActivity with a support action bar. Both lines are wrapped in two small
     * tags and rendered as HTML, and a null subtitle clears any earlier one.
     */
    protected void setActionBarTitle(String title, String subtitle) {
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof AppCompatActivity)) {
            return;
        }

        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        if (appCompatActivity.getSupportActionBar() == null) {
            return;
        }

        String newTitle = "<small><small>" + title + "</small></small>";
        appCompatActivity.getSupportActionBar().setTitle(Html.fromHtml(newTitle));

        if (subtitle != null) {
            String newSubtitle = "<small><small>" + subtitle + "</small></small>";
            appCompatActivity.getSupportActionBar().setSubtitle(Html.fromHtml(newSubtitle));
        } else {
            appCompatActivity.getSupportActionBar().setSubtitle(null);
        }
    }

    @Override
    protected String screenName() {
        return "ibf";
    }

    @Override
    public boolean hasNsfwContent() {
        return true;
    }

    /**
     * Second load trigger: a deferred fragment first loads here, once it becomes the shown page.
     */
    @Override
    protected void onShown() {
        super.onShown();
        startLoad();
        updateTitle();
    }

    /**
     * Must run after bindViews, since it configures the webView field. Hardware layering is tried
     * after the mixed-content setting, and if either call throws, the view falls back to a
     * software layer.
     */
    protected void configureWebView() {
        registerForContextMenu(webView);

        webView.setWebChromeClient(new BrowserChromeClient());
        webView.setWebViewClient(new BrowserWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        try {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } catch (Throwable t) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setDisplayZoomControls(false);

        // Downloads are not handled in-app; the URL goes to an ACTION_VIEW activity, with a toast
        // when none exists and silence on any other error.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    UiHelper.showShortToastRes(R.string.no_activity_found_on_download, 6);
                } catch (Exception ex) {
                }
            }
        });
        mediaBridge = new MediaUrlBridge();
        // The name must match the hitclass.hitt call in the script from onPageFinished.
        webView.addJavascriptInterface(mediaBridge, "hitclass");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView sets this when finishing the activity threw there; the finish is retried
        // here.
        if (createFailed) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri[] resultUris = null;

        // A result is read only for an OK result with request code 1; a cancel or another code
        // leaves resultUris null, so the pending callbacks below are still answered with null and
        // cleared.
        if (resultCode == Activity.RESULT_OK && requestCode == FILECHOOSER_RESULTCODE) {

            if (filePathCallback == null && uploadCallback == null) {
                return;
            }
            if (intent == null) {
                // A missing result intent falls back to captureUrl; if that is null too, the
                // callbacks receive null.
                String cameraText = captureUrl;
                if (cameraText != null) {
                    resultUris = new Uri[]{Uri.parse(cameraText)};
                }
            } else {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    resultUris = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        if (uploadCallback != null) {
            // The single-Uri callback gets only the first Uri.
            uploadCallback.onReceiveValue(resultUris == null ? null : resultUris[0]);
            uploadCallback = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(resultUris);
            filePathCallback = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        readArguments();
        // The header is added with an empty value to the map used by every loadUrl call in this
        // class.
        extraHeaders.put("X-Requested-With", "");
    }

    /**
     * The menu appears when the hit test type is 5 or 8 or the bridge saw a video touch within the
     * long-press window. The URL comes from the hit test, or from the bridge's last media URL when
     * the hit test has none. The five items open, download, share, copy and share the link, and
     * each listener returns false.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final WebView.HitTestResult htr = webView.getHitTestResult();
        if (htr.getType() == 5 || htr.getType() == 8 || mediaBridge.isRecentHit()) {
            String url = htr.getExtra();
            if (url == null) {
                url = mediaBridge.getLastMediaUrl();
            }

            final String mediaUrl = url;
            menu.add(0, 1, 1, R.string.open_in_media_viewer_website)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            LinkHandler.openLink(getContext(), mediaUrl, null, null, true, null);
                            return false;
                        }
                    });

            menu.add(0, 2, 2, R.string.download_media_website)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            String str2 = mediaUrl;
                            // Invalid URLs get a toast, and valid ones are downloaded only when
                            // the host is a BaseActivity.
                            if (URLUtil.isValidUrl(str2)) {
                                if (getActivity() instanceof BaseActivity) {
                                    if (str2 == null) {
                                        return false;
                                    }
                                    ((BaseActivity) getActivity()).startDownload(str2);
                                }
                            } else {
                                UiHelper.showShortToastRes(R.string.cannot_download_media_webpage, 6);
                            }
                            return false;
                        }
                    });

            menu.add(0, 3, 3, R.string.share_media_website)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            app.photoviewer.PhotoViewerFragment.shareMedia(getContext(), mediaUrl, false);
                            return false;
                        }
                    });

            menu.add(0, 4, 4, R.string.copy_media_url_website).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipUtils.createClip(AppUtils.getString2(R.string.clip_label_media_url), mediaUrl));
                    UiHelper.showShortToastRes(R.string.link_media_copied, 5);
                    return false;
                }
            });

            menu.add(0, 5, 5, R.string.share_media_url_website).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    UiHelper.shareText(mediaUrl, mediaUrl, getContext());
                    return false;
                }
            });
        }
    }

    /**
     * Stores the back and forward items for updateNavButtons, then sets their visibility at once
     * from the current history.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_intenal_browser, menu);
        MenuItem backItem = menu.findItem(R.id.goBack);
        MenuItem forwardItem = menu.findItem(R.id.goForward);
        this.downloadAlbumMenuItem = menu.findItem(R.id.download_album);
        this.backMenuItem = backItem;
        this.forwardMenuItem = forwardItem;

        if (menu.findItem(R.id.download_album) == null && canDownloadAlbum()) {
            downloadAlbumMenuItem = menu.add(Menu.NONE, R.id.download_album, 0, R.string.download_album);
            downloadAlbumMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        updateNavButtons();
    }

    /**
     * An inflation failure returns null. When the failure means the system WebView is missing, a
     * dialog is shown and the activity is finished, and if finishing throws, createFailed defers
     * it to onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;

        try {
            rootView = inflater.inflate(R.layout.internal_browser_fragment, container, false);
        } catch (Exception ex) {
            if (ErrorClassifier.isWebViewMissing(ex)) {
                AppUtils.showWebViewMissingDialog();
                try {
                    getActivity().finish();
                } catch (Exception exx) {
                  createFailed = true;
                }
            }
            return null;
        }

        bindViews(rootView);

        tintProgressBar();

        configureWebView();

        // Reset so a view recreated after onDestroyView loads again; startLoad then applies the
        // defer rule.
        loadRequested = false;

        startLoad();

        return rootView;
    }

    /**
     * The blank page and the detached chrome client come before super.onDestroyView, and destroy
     * comes after it. Nulling the field makes late callbacks and menu actions see no WebView.
     */
    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.setWebChromeClient(null);
        }

        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Items are ignored while the page is not seen by the user, and returning false leaves
        // them to other handlers.
        if (!isSeenByUser()) {
            return false;
        }
        if (webView == null) {
            return true;
        }

        switch (menuItem.getItemId()) {
            case R.id.copy_URL:
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipUtils.createClip(webView.getTitle(), webView.getUrl());
                if (clip != null) {
                    clipboard.setPrimaryClip(clip);
                    Snackbar snackbar = UiHelper.makeSnackbarForCurrent("URL Copied!", Snackbar.LENGTH_SHORT);
                    if (snackbar != null) {
                        snackbar.show();
                    }
                }
                return true;
            case R.id.goBack:
                if (webView.canGoBack()) {
                    // The buttons are refreshed before navigating, so they reflect the old history
                    // until onPageStarted and onPageFinished refresh them again.
                    updateNavButtons();
                    webView.goBack();
                } else {
                    updateNavButtons();
                }
                return true;
            case R.id.goForward:
                if (webView.canGoForward()) {
                    updateNavButtons();
                    webView.goForward();
                } else {
                    updateNavButtons();
                }
                return true;
            case R.id.open_externally:
                LinkHandler.openHtmlLink(webView.getUrl(), getContext());
                return true;
            case R.id.refresh:
                if (webView != null) {
                    webView.reload();
                }
                return true;
            case R.id.share:
                UiHelper.shareText(webView.getTitle(), webView.getUrl(), getContext());
                return true;
            case R.id.download_album:
                String albumDownloadUrl = this.url + "/zip";
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(albumDownloadUrl));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
                DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);
                UiHelper.showShortToastRes(R.string.download_media_started, 5);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onPause() {
        // The flag is set before the superclass pause, so page dialogs are cancelled from then on;
        // cookies are saved on every pause after a matching page.
        paused = true;
        super.onPause();
        saveRedditCookies();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page dialogs are shown again only after the superclass resume.
        paused = false;
    }

}
