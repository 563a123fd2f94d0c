/*
 * Follows a web link from a plain host activity into InternalBrowserActivity and checks what the
 * browser does with it. The page URL must load into its WebView. The copy menu item must put the
 * URL on the clipboard, and the share item must start a chooser whose inner send intent carries
 * the URL. A page file input accepting images must start an image picker. findWebView and
 * loadedUrl search the decor view, because the WebView is not looked up by id.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.link.LinkHandler;

import o.o.joey.AppTestSupport;
import o.o.joey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class InternalBrowserActivityTest {

    /**
     * Depth-first search returning the first WebView under v, or null when there is none.
     */
    static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    static String loadedUrl(Activity activity) {
        WebView web = findWebView(activity.getWindow().getDecorView());
        // Stays null until a WebView exists and has recorded a load, which lets idleUntil poll it.
        return web == null ? null : Shadows.shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void aWebLinkOpensInTheInAppBrowserWhoseMenuCopiesAndSharesIt() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        String page = RedditServer.baseUrl() + "/about";
        // Any running activity can serve as the caller; the browser's launch intent is then read
        // from its shadow.
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        LinkHandler.openInternalBrowser(feed, page, false, null);
        InternalBrowserActivity browser = Robolectric.buildActivity(InternalBrowserActivity.class,
                Shadows.shadowOf(feed).getNextStartedActivity()).setup().get();
        AppTestSupport.idleUntil(() -> loadedUrl(browser) != null);
        assertEquals(page, loadedUrl(browser));
        // A positive height shows that the content frame is laid out.
        assertTrue(browser.findViewById(R.id.frame_layout).getHeight() > 0);

        Shadows.shadowOf(browser).clickMenuItem(R.id.copy_URL);
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Shadows.shadowOf(browser).clickMenuItem(R.id.share);
        // The share item starts a chooser, and the actual send intent is wrapped in the chooser's
        // EXTRA_INTENT.
        Intent share = Shadows.shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(page));

        // A file input of the page that accepts images opens a picker for images.
        WebView web = findWebView(browser.getWindow().getDecorView());
        // The callback does nothing, because only the launched picker is checked.
        ValueCallback<Uri[]> callback = uris -> { };
        // Drives the file chooser directly through the WebChromeClient the screen installed, with
        // parameters describing a single-file input that accepts images.
        Shadows.shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        });
        // The picker is started for a result, so it is read from the for-result queue, again
        // wrapped in a chooser.
        Intent chooser = Shadows.shadowOf(browser).getNextStartedActivityForResult().intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertArrayEquals(new String[]{"image/*"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    }
}
