/*
 * Hosts an InternalBrowserFragment that loads either a web URL or HTML content named by a source
 * id, chosen from the Intent extras, and acts as that fragment's fullscreen host for web video.
 * Entering fullscreen places the custom view in a dedicated container, forces sensor landscape and
 * sets inFullScreen. The dark-theme and status-bar overrides read that flag, and exitFullscreen
 * reverses each step. The activity listens on EventBus only between onResume and onPause.
 */
package o.o.joey.Activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hannesdorfmann.swipeback.SwipeBack;

import app.browser.InternalBrowserFragment;
import org.greenrobot.eventbus.Subscribe;
import events.BrowserEvent;
import app.util4.OrientationHelper;
import org.apache.commons.lang3.StringUtils;
import app.util5.EventBusHelper;
import app.util5.UiHelper;

import org.greenrobot.eventbus.ThreadMode;

import o.o.joey.R;

public class InternalBrowserActivity extends SlidingBaseActivity implements InternalBrowserFragment.FullscreenHost {

    /**
     * When true, onCreate hides the app bar view.
     */
    protected boolean showAppBar;
    View canvasView;
    protected String webUrl;
    private boolean enableExternalScheme;
    protected String sourceId;
    protected String title;
    private boolean useNewBrowser;
    private boolean isDirectLink;
    /**
     * The swipe-back move listener is installed only when this is true.
     */
    private boolean swipeBackAllowed;
    InternalBrowserFragment browserFragment;
    FrameLayout fullScreenContainer;
    /**
     * Read by isDarkThemeEnabled and shouldHideStatusBar, so it changes how the whole screen is
     * themed while video is fullscreen.
     */
    boolean inFullScreen = false;

    /**
     * Installs a move-intercept listener whose canScroll always returns false; this happens only
     * when the Intent allowed swipe-back and the swipeBack view exists.
     */
    private void disableSwipeBackOnMove() {
        if (swipeBackAllowed && swipeBack != null) {
            swipeBack.setOnInterceptMoveEventListener(new SwipeBack.OnInterceptMoveEventListener() {
                @Override
                public boolean canScroll(View view, int i, int j, int i1) {
                    return false;
                }
            });
        }
    }

    @Override
    public void exitFullscreen() {
        // Cleared first because isDarkThemeEnabled and shouldHideStatusBar both read this flag.
        inFullScreen = false;
        // Orientation goes back to the user's choice and the video view is removed. The
        // interstitial flag is cleared only while the activity is resumed.
        UiHelper.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_USER);
        fullScreenContainer.removeAllViews();
        fullScreenContainer.setVisibility(View.GONE);
        if (isResumed()) {
            setInterstitialPending(false);
        }

        // isDarkThemeEnabled now reflects only the parent setting, because inFullScreen was
        // cleared above.
        if (!isDarkThemeEnabled())
            restoreSystemUi();
    }

    @Override
    public boolean isDarkThemeEnabled() {
        // Fullscreen video forces the dark-theme answer to true, whatever the parent says.
        return super.isDarkThemeEnabled() || inFullScreen;
    }

    @Override
    protected boolean shouldHideStatusBar() {
        // The status bar is never hidden during fullscreen; otherwise the parent decides.
        return !inFullScreen && super.shouldHideStatusBar();
    }

    @Override
    public boolean areAdsDisabled() {
        return true;
    }

    @Override
    public void enterFullscreen(View view, WebChromeClient.CustomViewCallback callback) {

        // Only FrameLayout views are taken; any other view is ignored and the callback is not
        // used.
        if (view instanceof FrameLayout) {
            inFullScreen = true;
            UiHelper.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            fullScreenContainer.setVisibility(View.VISIBLE);
            fullScreenContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setInterstitialPending(true);
            keepScreenFlagsOn();
        }
    }

    protected InternalBrowserFragment createBrowserFragment() {

        // A non-empty sourceId wins: when both a source id and a URL are given, the HTML instance
        // is created.
        if (!StringUtils.isEmpty(sourceId)) {
            return InternalBrowserFragment
                    .newHtmlInstance(sourceId, title, false, enableExternalScheme, useNewBrowser);
        }

        return InternalBrowserFragment
                .newInstance(webUrl,
                        false,
                        enableExternalScheme,
                        useNewBrowser,
                        isDirectLink);
    }

    protected void setCanvasColor(int color) {
        canvasView.setBackgroundColor(color);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.internal_browser_activity);

        readIntentExtras();

        if (showAppBar) {
            View appBar = findViewById(R.id.appbar);
            if (appBar != null)
                appBar.setVisibility(View.GONE);
        }

        setupToolbar(webUrl, R.id.toolbar, true, true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment restored under the tag is reused, so recreating the activity does not add a
        // second browser fragment.
        browserFragment = (InternalBrowserFragment) fragmentManager
                .findFragmentByTag("FRAGMENT_TAG");


        if (browserFragment == null) {
            browserFragment = createBrowserFragment();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.frame_layout, browserFragment, "FRAGMENT_TAG");
            ft.commit();
        }

        // Looked up after the fragment transaction; enterFullscreen and exitFullscreen need this
        // container to exist.
        fullScreenContainer = (FrameLayout) findViewById(R.id.fullScreenVideoContainer);
        canvasView = findViewById(R.id.canvas_boi);

        disableSwipeBackOnMove();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy; while still dark themed, which includes fullscreen,
        // landscape orientation is set first.
        if (isDarkThemeEnabled()) {
            OrientationHelper.setLandscapeOrientation(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrowserEvent event) {
        throw null;
    }

    @Override
    protected void onPause() {
        // Unregistered on pause and registered again on resume, so BrowserEvent is delivered only
        // while the activity is in the foreground.
        EventBusHelper.unregisterSafely(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusHelper.registerSafely(this);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();

        Bundle bundle = getIntent().getExtras();

        // Without extras the activity finishes, and every field keeps its Java default.
        if (bundle == null) {
            finish();
            return;
        }

        // Missing string extras default to "" and missing booleans to false.
        webUrl = bundle.getString("weburl", "");
        sourceId = bundle.getString("320320", "");
        title = bundle.getString("dslsflsdf", "");
        showAppBar = bundle.getBoolean("ESHAB", false);
        isDirectLink = bundle.getBoolean("EDIRL", false);
        useNewBrowser = bundle.getBoolean("IBN", false);
        enableExternalScheme = bundle.getBoolean("EHES", false);
        swipeBackAllowed = bundle.getBoolean("SBA", false);
    }
}
