package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.link.LinkHandler;

import o.o.joey.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class InternalBrowserActivityTest {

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
        return web == null ? null : Shadows.shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void aWebLinkOpensInTheInAppBrowser() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        String page = RedditServer.baseUrl() + "/about";
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        LinkHandler.openInternalBrowser(feed, page, false, null);
        InternalBrowserActivity browser = Robolectric.buildActivity(InternalBrowserActivity.class,
                Shadows.shadowOf(feed).getNextStartedActivity()).setup().get();
        AppTestSupport.idleUntil(() -> loadedUrl(browser) != null);
        assertEquals(page, loadedUrl(browser));
    }
}
