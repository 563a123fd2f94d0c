/*
 * Shared base for the app's screens: it starts process-wide services once, applies the resolved
 * theme to the toolbar and system bars, and drives one banner ad inside the ad_frameLayout
 * container. In onCreate it sets up the app, the PendingTaskQueue, the main-thread handler and the
 * theme, then registers as a listener for accounts, themes, reloads and premium entitlement. Those
 * callbacks, together with onResume/onPause, window focus, screen lock and rotation, feed one load
 * → pause/resume → destroy cycle for the banner, mostly through runOnAdThread. Static fields hold
 * state shared by every instance: the one DTB fetch manager, once-only init guards, idle timing
 * and the ad grace-window start. It also handles immersive mode, long-press-back screenshot
 * sharing, the PIN lock dialog and picking a download folder through the document-tree picker.
 */
package o.o.joey.Activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.admob_adapter.APSAdMobCustomBannerEvent;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBFetchFactory;
import com.amazon.device.ads.DTBFetchManager;
import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.accounts.AccountManager2;

import app.holder.TouchEventHolder;
import events.RefreshAdsEvent;
import events.ScreenLockEvent;

import theme.ThemeManager;
import theme.ResolvedTheme;
import theme.ThemeCache;
import theme.Themeable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.prefs.StatePrefs;
import app.prefs.GesturePrefs;
import app.settings.AppSettings;
import app.prefs.HistoryPrefs;
import app.prefs.GeneralPrefs;
import app.prefs.MediaPrefs;
import app.prefs.FilterPrefs;
import app.prefs.LeftDrawerPrefs;
import app.prefs.CrashPrefs;
import settings.FeatureFlags;
import app.prefs.LinkPrefs;
import app.prefs.ViewPrefs;
import app.prefs.MenuReplacer;
import app.prefs.TtsPrefs;
import settings.SettingsStore;

import app.joey.Billing.BillingDataSource;
import app.joey.Billing.BillingManager;
import o.o.joey.CustomViews.AdPlaceHolderView;
import o.o.joey.CustomViews.AwareScrollingViewBehavior;
import o.o.joey.CustomViews.BehaviorAwareLinearLayout;
import o.o.joey.CustomViews.CustomForeGroundColorSpan;
import o.o.joey.Download.DownloadService;
import o.o.joey.MyApplication;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;
import o.o.joey.customevent.fb.FbCustomEvent10;

import org.greenrobot.eventbus.ThreadMode;

import app.ads3.AdSessionGate;
import app.ads3.AdManager;
import ads.AdSessionManager;
import config.AdRegistrationContext;
import tracking.AdActivityTracker;
import app.nativead.NativeAdCache;

import app.lock.ScreenLockDialog;
import app.lock.ScreenLockManager;

import net.HttpClientConfigurer;

import app.util5.ColorUtils;
import app.util5.CrashLog;
import app.core.DialogUtils;
import app.util5.DisplayUtils;
import app.util5.UriPermissions;
import app.util5.EventBusHelper;
import app.util5.ViewUtils;
import org.apache.commons.lang3.StringUtils;
import utils.MenuTintUtils;
import app.util5.ConnectivityHelper;
import app.core.PendingTaskQueue;
import app.util5.RemoteConfig;
import app.core.DialogUtils2;
import app.util5.FileUtils;
import utils.StorageSetup;
import app.util5.ThreadHelper;
import app.util5.FontCache;
import utils.ViewTreeWalker;

import reload.AppReloader;
import registry.ActivityRegistry;
import logging.Logger;
import json.JsonConfig;
import app.media2.ShareImageHelper;
import app.filter4.LinkClassifier;
import app.flags.ToggleFlag;
import app.download2.DownloadStarter;
import app.download2.VideoMetaTask;
import app.presenter.SubmissionLayouts;
import submissions.ThumbnailLayout;
import app.presenter.SubmissionContext;
import theme.ThemeManager;
import app.lists.ListUtils;
import cache.CacheCleaner;
import styling.StyleCache;
import styling.ViewStyler;
import taskdesc.TaskDescriptionFactory;
import cutout.ViewCutoutHelper;

public class BaseActivity extends AppCompatActivity implements AccountManager2.AccountListener,
        ThemeManager.ThemeListener, AdSessionManager.AdSessionListener, AppReloader.ReloadListener {
    /**
     * Static, so every activity shares one fetch manager. AdLoaderTask creates it lazily under the
     * key "banner_320x50", the ad listener calls dispense on load and on failure, onStop stops it,
     * and releaseAmazon removes it so the next load builds a new one.
     */
    private static DTBFetchManager amazonFetchManager;
    /**
     * Static flag that stops the storage check in initDeferredAdsFlow once the user denies,
     * cancels or skips it. The needs-settings path leaves it false, so the check runs again on the
     * next onResume of any activity.
     */
    private static boolean storageSetupDone;
    /**
     * Ad frame top padding in pixels, converted once at class load; getAdPaddingPx picks between
     * this and the compact value.
     */
    private static final int normalAdPaddingPx = DisplayUtils.dpToPx(6);
    private static final int compactAdPaddingPx = DisplayUtils.dpToPx(4);
    /**
     * Uptime stamp set by markPauseStart; recordPauseDuration turns it into idleMillis, and a
     * value of 0 means no pause was marked.
     */
    private static long pauseStartMillis = 0L;
    /**
     * Pause length written by recordPauseDuration and read-and-reset by consumeIdleMillis, so each
     * measured pause is judged by isAdsSuspendedFlag at most once.
     */
    private static long idleMillis = 0L;
    /**
     * Once-per-process guard for initOnce; it is static, so later activities skip initHook.
     */
    private static boolean initialized = false;
    /**
     * Set only after initApplication returns true, so onCreate and onPostResume can both call
     * initAppOnce and the setup runs once per process.
     */
    private static boolean appInitialized = false;
    /**
     * Uptime of the first areAdsDisabled call made while the billing entitlement was still
     * unknown; it opens a 60-second window in which ads are reported disabled. Nothing in this
     * class resets it.
     */
    private static Long adBlockStartTime = null;
    /**
     * Uptime of the last SentinalActivity launch; isAdsSuspendedFlag refuses a new launch within
     * 10 seconds of it.
     */
    private static long lastSentinelMillis = 0L;

    /**
     * Request code for the document-tree picker; onActivityResult only handles results that carry
     * this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * When true, onAccountChanged and syncNightMode return without touching the theme.
     */
    private boolean adsSuppressed;
    /**
     * Created in onCreate; every runOnAdThread task goes through it, and it is paused in onPause
     * and resumed in onPostResume, so it must exist before the first of those tasks runs.
     */
    PendingTaskQueue sessionTracker;
    ScreenLockDialog screenLockDialog;
    /**
     * Copied from the isColorLocked argument of setupToolbar; applyToolbarColors paints the
     * toolbar background only when it is true.
     */
    private boolean toolbarBackgroundEnabled;
    /**
     * Read from the IS_ACTIVITY_RESTART extra by readRestartExtra; stays false when the intent has
     * no extras.
     */
    private boolean restartedFromIntent;
    /**
     * Raw screen coordinates and pointer count of the latest touch, refreshed on every
     * dispatchTouchEvent before the event reaches any view.
     */
    private float touchX;
    private float touchY;
    private int pointerCount;
    /**
     * Theme captured by applyTheme and null until then. The toolbar, status-bar, menu, lock-dialog
     * and popup colouring all dereference it, so they must run after applyThemeStyles in onCreate.
     */
    private ResolvedTheme toolbarTheme;
    protected Toolbar toolbar;
    /**
     * URL kept by startDownload until the storage-access callback calls startDownloadMedia.
     */
    String downloadUrl;
    /**
     * Main-looper handler created in onCreate; it carries the immersive re-apply task, the
     * long-press-back task and PopupFixTask, and schedulePopupFix clears all of its messages at
     * once.
     */
    Handler handler;
    protected View contentView;
    /**
     * Set by onReloadRequested; when true, refreshAdState locks the screen before it recreates the
     * activity.
     */
    private boolean lockOnRestart;
    private com.afollestad.materialdialogs.MaterialDialog dialog;
    AdView bannerAd;
    /**
     * Tracked by the system-UI listener: true while the fullscreen flag is clear.
     * keepScreenFlagsOn re-applies immersive mode only while it is true, so the one-second loop
     * stops once the bars are hidden again.
     */
    private boolean uiVisible = true;
    /**
     * Stays BANNER until selectAdSize replaces it in loadBannerAd.
     */
    private AdSize bannerSize = AdSize.BANNER;
    Runnable longPressBackTask = new Runnable() {
        // Uptime of the last share. The task is posted both from onKeyDown (delayed) and from
        // onKeyLongPress (at once), so a run that comes within the long-press timeout of the
        // previous one is skipped. Example with a 500 ms timeout: a share at 1000 ms and another
        // attempt at 1300 ms gives one share only.
        long lastPress;

        @Override
        public void run() {
            // The preference is checked again here because it can change between the post and the
            // run.
            if (!GeneralPrefs.getInstance().isShareScreenLongBack()) {
                return;
            }

            long currentTime = SystemClock.uptimeMillis();

            if (currentTime - lastPress > ViewConfiguration.getLongPressTimeout()) {
                lastPress = currentTime;
                showScreenshotTutorial();
            }
        }
    };
    /**
     * Starts at 0, which no real orientation value uses, so the first onConfigurationChanged that
     * carries an orientation counts as a rotation and reloads ads.
     */
    int lastOrientation = 0;
    public boolean restartPending = false;
    /**
     * Set when refreshAdState runs while the activity is not resumed; onResume then clears it and
     * recreates the activity.
     */
    boolean resumeReload = false;
    /**
     * True from onResume until onPause. It gates ad loading in AdLoaderTask, the recreate-now
     * branch of refreshAdState and the resume in handleWindowFocus.
     */
    boolean resumed = false;
    /**
     * Only ever set to true, by setPremiumActive; nothing in this class turns it back off.
     */
    private boolean premiumActive = false;
    /**
     * While true, refreshAdState does nothing; suppressAdRefresh sets it and clearAdSuppressed
     * clears it.
     */
    boolean adLoadDeferred = false;
    /**
     * Marks that loadBannerAd has built the inner frame, placeholder and AdView. destroyAds resets
     * it, so the next load rebuilds everything.
     */
    boolean bannerSetupDone = false;
    boolean shownFlag = false;
    /**
     * Dedicated handler for ad loads, kept apart from handler so postAdLoad can clear every
     * pending load without touching the UI tasks.
     */
    private final Handler adHandler = new Handler();
    private final Runnable adLoadTask = new AdLoaderTask();
    /**
     * Set true in onAdLoaded once a banner is showing. While it is true, loadBannerAd schedules no
     * new load and failures do not retry; destroyAds resets it.
     */
    private boolean adDismissed = false;
    /**
     * The ad_frameLayout view, looked up lazily by loadBannerAd; while it is null, loadBannerAd
     * returns before building anything.
     */
    private FrameLayout adContainer = null;
    private boolean screenLocked = false;
    /**
     * Cache of the split keyword list; it stays null while the remote value is blank, so the value
     * is fetched again on each call.
     */
    private String[] adKeywords = null;
    // Keeps re-applying immersive mode while it is enabled and the system bars stay hidden
    private final Runnable screenWakeTask = new Runnable() {
        @Override
        public void run() {
            // Stops the chain once the activity is finishing or destroyed; otherwise
            // keepScreenFlagsOn would keep posting this task to a dead window.
            if (isFinishing()) {
                return;
            }
            if (isDestroyed()) {
                return;
            }
            keepScreenFlagsOn();
        }
    };
    /**
     * Either this flag or fullscreenAdPending makes isAdsSuspended true, which pauses the banner
     * and makes areAdsDisabled report true.
     */
    public boolean interstitialPending = false;
    private boolean fullscreenAdPending = false;

    static {
        // Runs at class load, so vector drawables inflated from resources work through AppCompat
        // before any subclass inflates a layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Hides the status and navigation bars with sticky immersive flags and a translucent status
     * bar. On API 28+ with the cutout setting enabled, it also blacks out the root view and lets
     * content use the cutout area. If shouldHideStatusBar returns true, the last call replaces the
     * whole visibility value with low-profile alone, because setSystemUiVisibility overwrites
     * rather than adds.
     */
    private void applyImmersiveMode() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        final WindowManager.LayoutParams attrib = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && SettingsStore.getInstance().isDisplayCutoutEnabled()) {

            // True when ads are off or the subclass does not use the fullscreen layout.
            // areAdsDisabled is called here for its result, but during its grace window it also
            // posts a delayed retry.
            final boolean removeCutoutPadding = org.apache.commons.lang3.BooleanUtils.isTrue(Boolean.valueOf(areAdsDisabled())) || !usesFullscreenLayout();
            final View root = getContentView();
            if (root != null) {
                root.setBackgroundColor(Color.BLACK);
            }
            // Sets the window's cutout mode to 1 on the attributes object that the window already
            // holds.
            attrib.layoutInDisplayCutoutMode = 1;
            if (removeCutoutPadding && usesSplitLayout()) {
                if (root != null) {
                    // Window insets are only known once the root is attached and laid out, so the
                    // cutout check is posted. The translucent treatment is applied only when the
                    // cutout reports a top safe inset above 0.
                    root.post(new Runnable() {
                        @Override
                        public void run() {
                            final WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(root);
                            if (insets != null) {
                                final DisplayCutoutCompat cutout = insets.getDisplayCutout();
                                if (cutout != null && cutout.getSafeInsetTop() > 0) {
                                    ViewCutoutHelper.setTranslucent(root);
                                }
                            }
                        }
                    });
                }
            } else {
                if (root != null) {
                    // Any other combination undoes the translucent treatment, so switching layouts
                    // or ad state does not leave it behind.
                    ViewCutoutHelper.clearTranslucent(root);
                }
            }
        }

        if (shouldHideStatusBar()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    private int getAdPaddingPx() {
        // Uses the compact 4 dp padding when DialogUtils.getOrientation returns 1, and the 6 dp
        // value otherwise.
        if (1 == DialogUtils.getOrientation(this)) {
            return compactAdPaddingPx;
        } else {
            return normalAdPaddingPx;
        }
    }

    /**
     * A false argument is ignored, so premium status can be turned on but not off within this
     * activity. Turning it on tears down the banner and hides the ad frame.
     */
    private void setPremiumActive(boolean premium) {
        if (premium) {
            this.premiumActive = premium;
            if (isPremium()) {
                hideAdBanner();
            }
        }
    }

    private String[] getAdKeywords() {
        if (adKeywords != null) {
            return adKeywords;
        }
        String words = RemoteConfig.getInstance().getAdapterKeywords();
        if (org.apache.commons.lang3.StringUtils.isBlank(words)) {
            return null;
        }
        // Splits on commas and trims spaces around them, so "a , b,c" becomes ["a","b","c"]. The
        // result is cached for the life of the activity.
        adKeywords = words.split("\\s*,\\s*");
        return adKeywords;
    }

    private long getAdRefreshDelay() {
        // Returns a fixed 30-second delay whatever the connectivity check reports.
        ConnectivityHelper.isOnline(false);
        return 30000L;
    }

    private AdSize buildAdSize() {

        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to dp for the adaptive size. For example, 1080 px
        // at density 2.75 gives 392 dp, and the anchored adaptive banner is built for that width.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void onToolbarSet(final Toolbar toolbar) {
    }

    private long consumeIdleMillis() {
        // Read-and-reset, so a later caller sees 0 until recordPauseDuration measures a new pause.
        final long value = idleMillis;
        idleMillis = 0L;
        return value;
    }

    /**
     * Captures the content view as an image, shares it, then shows a toast and a tutorial snackbar
     * keyed by DISABLE_SCREEN_SHARE_ON_LONG_BACK. Every Throwable is swallowed, so a failed
     * capture or share cannot crash the key handling that posted it.
     */
    private void showScreenshotTutorial() {
        try {
            FileUtils.shareFile(this, ShareImageHelper.saveViewAsImage(findViewById(android.R.id.content), true));
            DialogUtils.showToast(DialogUtils2.getString(R.string.sharing_app_screenshot), 5);
            TutorialMaster.showTextSnackbar(0L, "DISABLE_SCREEN_SHARE_ON_LONG_BACK", DialogUtils2.getString(R.string.share_screen_long_back_tutorial), false);
        } catch (Throwable e) {
        }
    }

    private boolean isNotFacebookAdapter() {
        return !isFacebookAdapter();
    }

    private void applyImmersiveIfNeeded() {
        // isDarkThemeEnabled returns the AppSettings.immersiveMode setting, so this applies
        // immersive mode only when that setting is on.
        if (isDarkThemeEnabled()) {
            applyImmersiveMode();
        }
    }

    /**
     * Only ever hides; making the frame visible again is left to resumeAds and loadBannerAd.
     */
    private void hideIfAdsDisabled(final View view) {
        if (view == null) {
            return;
        }
        final boolean adsDisabled = shouldHideAds();
        if (adsDisabled) {
            view.setVisibility(View.GONE);
        }
    }

    private void postAdLoad(final long delayMillis) {
        if (adHandler != null && adLoadTask != null) {
            // Clears every pending message on adHandler first, so only the newest delay counts.
            // For example, a 30-second retry already queued is replaced by a 1-second post.
            adHandler.removeCallbacksAndMessages(null);
            adHandler.postDelayed(adLoadTask, delayMillis);
        }
    }

    /**
     * Returns at once while the screen is locked or ads are disabled. On the first call after a
     * destroy, it builds the view tree inside the ad frame: an inner frame tagged IAFLT, a loading
     * placeholder at least as tall as the chosen ad size, and the AdView with its listener. It
     * then schedules a load in 1 s unless a banner is already showing.
     */
    private void loadBannerAd() {

        if (isScreenLocked()) {
            return;
        }

        if (areAdsDisabled()) {
            return;
        }

        if (!bannerSetupDone) {

            if (adContainer == null) {
                adContainer = (FrameLayout) findViewById(R.id.ad_frameLayout);
            }
            if (adContainer == null) {
                return;
            }

            // Clears whatever a previous setup left in the frame, so stale frames or banners are
            // never stacked.
            adContainer.removeAllViews();
            FrameLayout innerFrame = new FrameLayout(this);
            innerFrame.setTag("IAFLT");
            innerFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            adContainer.addView(innerFrame);

            // Top padding is added only in the night layout, where applyAdBackground gives the
            // inner frame and the outer frame different colours.
            if (isNightLayoutEnabled()) {
                innerFrame.setPadding(0, getAdPaddingPx(), 0, 0);
            }

            applyAdBackground();

            adContainer.setVisibility(View.VISIBLE);

            AdPlaceHolderView placeHolderView = (AdPlaceHolderView) ViewUtils.findChildOfType(adContainer, AdPlaceHolderView.class);

            // Must run before the height is read, because getAdSize returns whatever selectAdSize
            // last stored.
            selectAdSize();

            int height = getAdSize().getHeightInPixels(this);

            if (placeHolderView == null) {
                placeHolderView = new AdPlaceHolderView(this);
                placeHolderView.setText(R.string.loading_ad_banner);
                placeHolderView.setTypeface(FontCache.getTypeface(8));

                int d = DisplayUtils.dpToPx(8);
                placeHolderView.setPadding(d, d, d, d);
                // A minimum height equal to the ad's height reserves the banner's space while it
                // loads, so content does not jump when the ad arrives.
                placeHolderView.setMinHeight(height);
                placeHolderView.setGravity(Gravity.CENTER);
                placeHolderView.setTextColor(getToolbarTextColor());
                AdActivityTracker.markLoadingShown();
                placeHolderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                innerFrame.addView(placeHolderView);

            } else {
                try {
                    ViewGroup.LayoutParams layoutParams = placeHolderView.getLayoutParams();
                    layoutParams.height = height;
                    placeHolderView.setLayoutParams(layoutParams);
                } catch (Throwable e) {

                }
            }
            // In the fullscreen layout the ad frame is moved to the front of its parent with a 1
            // px bottom padding; otherwise it keeps its place with a 1 px top padding.
            if (usesFullscreenLayout()) {
                moveAdToFront();
                adContainer.setPadding(0, 0, 0, 1);
            } else {
                adContainer.setPadding(0, 1, 0, 0);
            }

            // Remote config chooses whether the AdView is built on the application context or on
            // this activity.
            if (RemoteConfig.getInstance().useAppContextForAds()) {
                bannerAd = new AdView(MyApplication.getInstance());
            } else {
                bannerAd = new AdView(this);
            }

            bannerAd.setAdSize(getAdSize());

            bannerAd.setAdUnitId(AdRegistrationContext.getAdUnitId());
            innerFrame.addView(bannerAd);

            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    // Both the load and the failure callbacks tell the shared fetch manager to
                    // dispense, so it is served after every AdMob outcome.
                    if (amazonFetchManager != null) {
                        amazonFetchManager.dispense();
                    }
                    // A network error also asks AdManager to load its ad-block placeholder.
                    if (AdRequest.ERROR_CODE_NETWORK_ERROR == errorCode.getCode()) {
                        AdManager.getInstance().loadAdblockPlaceholder(null);
                    }
                    // A retry is scheduled after getAdRefreshDelay (30 s) only while no banner has
                    // loaded into this view and AdManager reports an ad loaded.
                    if (!adDismissed && AdManager.getInstance().isAdLoaded()) {
                        postAdLoad(getAdRefreshDelay());
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (amazonFetchManager != null) {
                        amazonFetchManager.dispense();
                    }
                    // Marks the banner as shown so loadBannerAd and the failure path stop
                    // scheduling loads until destroyAds resets it.
                    adDismissed = true;
                    bannerAd.setVisibility(View.VISIBLE);
                    onBannerLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });

        }
        if (!adDismissed) {
            // The actual request happens in AdLoaderTask, which checks connectivity, resumed state
            // and consent when it runs.
            postAdLoad(1000L);
        }
        // Set even on calls that skipped the build, so later calls only reach the scheduling step.
        bannerSetupDone = true;
    }

    /**
     * True only when the sentinel feature is on, the device runs API 28 or later, at least 10 s
     * have passed since the last sentinel launch, and the last pause lasted at least 120 s. The
     * idle time is consumed before the SDK and debounce checks, so it is discarded even when those
     * checks fail. Example: a 150000 ms pause with the last launch 5 s ago returns false and
     * resets the idle time.
     */
    private boolean isAdsSuspendedFlag() {
        if (!RemoteConfig.getInstance().isSentinelEnabled()) {
            return false;
        }
        final long idleDuration = consumeIdleMillis();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        if (SystemClock.uptimeMillis() - lastSentinelMillis < 10000L) {
            return false;
        }
        return idleDuration >= 120000L;
    }

    private void applyAdBackground() {
        if (adContainer == null) {
            return;
        }
        final View innerFrame = ViewUtils.findViewByTag(adContainer, "IAFLT");
        // By default the outer frame takes the theme's primary colour and the inner frame its
        // accent colour.
        adContainer.setBackgroundColor(ThemeCache.getThemeForContext(this).getPrimaryColor());
        if (innerFrame != null) {
            innerFrame.setBackgroundColor(ThemeCache.getThemeForContext(this).getAccentColor());
        }
        // In the night layout the colours swap roles: the inner frame gets a darkened primary and
        // the outer frame the accent. Unless a subclass overrides usesDarkAdLayout, that method
        // returns the same value as isNightLayoutEnabled, so the second check adds nothing by
        // default.
        if (isNightLayoutEnabled() && usesDarkAdLayout()) {
            final int color = ColorUtils.darken(ThemeCache.getThemeForContext(this).getPrimaryColor());
            if (innerFrame != null) {
                innerFrame.setBackgroundColor(color);
            }
            adContainer.setBackgroundColor(ThemeCache.getThemeForContext(this).getAccentColor());
        }
    }

    /**
     * Runs initHook at most once per process because the guard is static.
     */
    private void initOnce() {
        if (initialized) {
            return;
        }
        initHook();
        initialized = true;
    }

    /**
     * Called from outside this class to start timing a pause; recordPauseDuration closes the
     * interval.
     */
    public static void markPauseStart() {
        pauseStartMillis = SystemClock.uptimeMillis();
    }

    private void initHook() {
    }

    /**
     * True when the requested orientation follows the sensor or the user, or is unspecified.
     * onKeyDown arms the long-back screenshot only then; onKeyLongPress does not check this.
     */
    private boolean isOrientationUnlocked() {
        return (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_FULL_USER
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Without a prior markPauseStart it records 0. Otherwise it stores the elapsed uptime; for
     * example, a start at 1000 ms read at 131000 ms stores 130000 ms, which passes the 120000 ms
     * sentinel limit.
     */
    public static void recordPauseDuration() {
        if (pauseStartMillis <= 0L) {
            idleMillis = 0L;
            return;
        }
        final long elapsed = SystemClock.uptimeMillis() - pauseStartMillis;
        idleMillis = elapsed;
    }

    private void initAppOnce() {
        if (appInitialized) {
            return;
        }
        final boolean initApp = initApplication();
        if (initApp) {
            appInitialized = true;
        }
    }

    private boolean initApplication() {
        int attempts = 0;
        // Makes up to 10 attempts to register the application object as the MyApplication
        // instance; if it is still missing afterwards, the process exits.
        while (MyApplication.getInstance() == null && attempts < 10) {
            final Application application = this.getApplication();
            if (application instanceof MyApplication) {
                final MyApplication myApplication = (MyApplication) application;
                myApplication.setInstance(myApplication);
            }
            attempts++;
        }
        if (MyApplication.getInstance() == null) {
            System.exit(0);
            return false;
        }
        // Remote config is requested first, because the settings and ad code started after it read
        // from RemoteConfig.
        RemoteConfig.getInstance().refreshIfStale();

        // initAppServices only queues its work on the background executor, so the calls below run
        // while the preference singletons may still be loading.
        initAppServices();

        HttpClientConfigurer.configure(getApplicationContext());
        MyApplication.getInstance().initMediaCache();

        StyleCache.getInstance().load();

        MyApplication.getInstance().resetTutorialAndAwards();

        // Touching the default instance creates the billing data source early, before
        // observePremium reads the entitlement in onCreate.
        BillingDataSource.getDefaultInstance();
        return true;
    }

    /**
     * Called by applyTheme only when a theme was already applied, so it re-styles a tree built
     * under the old theme: Themeable views re-apply their style, and each RecyclerView drops its
     * cached and pooled views and rebinds. The whole walk is wrapped so that a failure in one view
     * does not break the theme change.
     */
    private void initDeferredAds() {
        try {
            ViewTreeWalker.of(new ViewTreeWalker.ViewVisitor() {
                @Override
                public void visit(View view) {
                    if (view instanceof Themeable) {
                        ((Themeable) view).applyStyle();
                    }
                    if (view instanceof RecyclerView) {
                        RecyclerView recyclerView = (RecyclerView) view;
                        // Shrinking the item-view cache and clearing the recycled pool throws away
                        // views styled with the old theme; the cache is then set back to 2 and
                        // notifyDataSetChanged rebinds what is on screen.
                        recyclerView.setItemViewCacheSize(Integer.MIN_VALUE);
                        if (recyclerView.getRecycledViewPool() != null) {
                            recyclerView.getRecycledViewPool().clear();
                        }
                        recyclerView.setItemViewCacheSize(2);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

            }).apply(findViewById(android.R.id.content));
        } catch (Throwable e) {
        }
    }

    private void readRestartExtra() {
        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            restartedFromIntent = bundle.getBoolean("IS_ACTIVITY_RESTART", false);
        }
    }

    /**
     * Compares the mediation adapter class name of the last response with FbCustomEvent10's
     * canonical name, ignoring case; it is false when there is no banner or no response info yet.
     */
    private boolean isFacebookAdapter() {
        return bannerAd != null
                && bannerAd.getResponseInfo() != null
                && org.apache.commons.lang3.StringUtils.equalsIgnoreCase(bannerAd.getResponseInfo().getMediationAdapterClassName(), FbCustomEvent10.class.getCanonicalName());
    }

    /**
     * Remote banner type 0 gives an anchored adaptive size, type 2 gives FULL_BANNER when the
     * screen is at least 468 dp wide, and any other value gives BANNER. A candidate taller than
     * AdManager.placeholderHeightPx is dropped in favour of plain BANNER, so the banner fits the
     * reserved placeholder height.
     */
    private void selectAdSize() {
        final int bannerType = RemoteConfig.getInstance().getBannerAdType();
        AdSize adaptiveSize;
        AdSize selectedSize = AdSize.BANNER;
        switch (bannerType) {
            case 0:
                adaptiveSize = buildAdSize();
                break;
            case 2:
                if (DisplayUtils.getScreenWidth() >= DisplayUtils.dpToPx(468)) {
                    adaptiveSize = AdSize.FULL_BANNER;
                } else {
                    adaptiveSize = AdSize.BANNER;
                }
                break;
            default:
                adaptiveSize = AdSize.BANNER;
                break;

        }
        if (adaptiveSize.getHeightInPixels(this) <= AdManager.placeholderHeightPx) {
            selectedSize = adaptiveSize;
        }

        setAdSize(selectedSize);
    }

    private void syncNightMode() {
        if (adsSuppressed) {
            return;
        }
        // Only with automatic theming, and only when the manager's current theme is a different
        // object from the one this activity applied. The change notice reaches onThemeChanged,
        // which recreates the activity now or on the next resume.
        if (ThemeManager.getInstance().isAutoThemeEnabled()) {
            if (ThemeManager.getInstance().getCurrentTheme() != toolbarTheme) {
                ThemeManager.getInstance().notifyThemeChanged(true);
            }
        }
    }

    /**
     * Puts the ad frame at index 0 of its parent. It does nothing if the frame is missing, its
     * parent is not a ViewGroup, or it is already first.
     */
    private void moveAdToFront() {
        if (adContainer == null) {
            return;
        }
        final ViewParent parent = adContainer.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        final ViewGroup viewGroup = (ViewGroup) parent;
        final View firstChild = viewGroup.getChildAt(0);
        if (firstChild == adContainer) {
            return;
        }
        viewGroup.removeView(adContainer);
        viewGroup.addView(adContainer, 0);
    }

    /**
     * Called when the interstitial or EINSFW flag changes. While ads are suspended it pauses them,
     * otherwise it reloads and resumes them, in both cases through the ad task queue.
     */
    private void refreshAfterPremium() {
        if (isAdsSuspended()) {
            runOnAdThread(new Runnable() {
                @Override
                public void run() {
                    pauseAds();
                }
            });
        } else {
            runOnAdThread(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                    resumeAds();
                }
            });
        }
    }

    private boolean isPremium() {
        return premiumActive;
    }

    /**
     * Clears the given bits: (v | f) ^ f leaves v with every bit of f turned off. For example, v =
     * 1011 and f = 0010 give 1011 ^ 0010 = 1001. It returns early when none of the bits are set,
     * and ignores any failure.
     */
    public static void clearSystemUiFlags(final Activity activity, int flags) {

        if (activity == null) {
            return;
        }
        try {
            if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                final int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
                if ((systemUiVisibility & flags) == 0) {
                    return;
                }
                activity.getWindow().getDecorView().setSystemUiVisibility(flags ^ (systemUiVisibility | flags));
            }
        } catch (Throwable e2) {
        }
    }

    /**
     * Releases the banner completely, then hides the frame if the user should not see ads.
     */
    private void hideAdBanner() {
        destroyAds();
        hideIfAdsDisabled(adContainer);
    }

    /**
     * Tints the status bar, the toolbar background (only when the colour is locked), the
     * recents-screen task colour and the toolbar title and navigation icon from the current
     * toolbar theme, which therefore must not be null.
     */
    private void applyToolbarColors() {
        applyStatusBarFromToolbar();
        if (toolbar != null && toolbarBackgroundEnabled) {
            toolbar.setBackgroundColor(getToolbarTheme().getPrimaryColor());
        }
        applyTaskDescription(getToolbarTheme().getPrimaryColor());
        tintNavigationIcon(getToolbarTheme().getAccentColor());
    }

    private void observePremium() {
        // Bound to this activity's lifecycle, so updates arrive only while it is started and stop
        // after destroy. True turns premium on; false or null reloads and resumes the banner.
        BillingManager.getInstance().getEntitlement().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean premium) {
                Logger.d("premium status changed " + premium);
                if (org.apache.commons.lang3.BooleanUtils.isTrue(premium)) {
                    setPremiumActive(true);
                } else {
                    loadBannerAd();
                    resumeAds();
                }
            }
        });
    }

    private void tintMenuIcons(Menu menu) {
        MenuTintUtils.tintMenu(this, menu, getToolbarTheme().getPrimaryColor(), getToolbarTheme().getAccentColor());
        if (toolbar != null) {
            // The overflow icon is tinted in a post to the toolbar, so it runs after the current
            // menu pass has set the icon.
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    final Drawable overflowIcon = toolbar.getOverflowIcon();
                    if (overflowIcon != null) {
                        final Drawable tinted = MenuTintUtils.tintDrawable(BaseActivity.this, overflowIcon, getToolbarTheme().getPrimaryColor(), getToolbarTheme().getAccentColor());
                        toolbar.setOverflowIcon(tinted);
                    }
                }
            });
        }

    }

    /**
     * Title and subtitle use the given colour, but the navigation icon is tinted with the theme's
     * primary and accent colours, not with the argument.
     */
    private void tintNavigationIcon(int textColor) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(textColor);
            toolbar.setSubtitleTextColor(textColor);
        }
        if (toolbar != null) {
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    final Drawable navigationIcon = toolbar.getNavigationIcon();
                    if (navigationIcon != null) {
                        Drawable tinted = MenuTintUtils.tintDrawable(BaseActivity.this, navigationIcon, getToolbarTheme().getPrimaryColor(), getToolbarTheme().getAccentColor());
                        toolbar.setNavigationIcon(tinted);
                    }
                }
            });
        }

    }

    /**
     * Blanks, pauses and destroys every WebView under the given view, ignoring failures one view
     * at a time so one bad WebView does not stop the rest.
     */
    private static void destroyWebViews(View root) {
        if (!(root instanceof ViewGroup)) {
            return;
        }
        List<View> webViews = ViewUtils.findChildrenOfType((ViewGroup) root, WebView.class);
        if (webViews != null) {
            for (final View view : webViews) {
                if ((view instanceof WebView)) {
                    try {
                        WebView webView = (WebView) view;
                        webView.loadUrl("about:blank");
                        webView.onPause();
                        webView.destroy();
                    } catch (Throwable e) {

                    }
                }
            }
        }
    }

    /**
     * Creates the preference and settings singletons on the background executor, keeping their
     * disk reads off the main thread. A pending clear-data request is cleared before the data is
     * wiped, so a failed wipe is not repeated on the next launch. Any Throwable ends the task
     * quietly, which also skips the steps after it.
     */
    private void initAppServices() {
        ThreadHelper.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HistoryPrefs.getInstance();
                    MediaPrefs.getInstance();
                    CrashPrefs.getInstance();
                    StatePrefs.getInstance();
                    FilterPrefs.getInstance();
                    GeneralPrefs.getInstance();
                    GesturePrefs.getInstance();
                    HistoryPrefs.getInstance();
                    LeftDrawerPrefs.getInstance();
                    LinkPrefs.getInstance();
                    AppSettings.getInstance();
                    SettingsStore.getInstance();
                    FeatureFlags.getInstance();
                    ViewPrefs.getInstance();
                    TtsPrefs.getInstance();
                    MenuReplacer.getInstance();
                    CacheCleaner.getInstance();

                    if (AppSettings.getInstance().shouldClearData()) {
                        AppSettings.getInstance().setClearData(false);
                        try {
                            MyApplication.clearAppData(MyApplication.getInstance());
                        } catch (Exception e) {
                        }
                    }
                    MyApplication.getInstance().clearStorage();

                } catch (Throwable e) {

                }

            }
        });
    }

    public static void releaseAmazon() {
        if (amazonFetchManager != null) {
            // Uses the same key AdLoaderTask registered, and nulls the field so the next load
            // creates a new fetch manager.
            DTBFetchFactory.getInstance().removeFetchManager("banner_320x50");
            amazonFetchManager = null;
        }
    }

    /**
     * Pauses ads, then removes every view next to the banner except the AdPlaceHolderView, the
     * banner itself included. It then detaches the listener and destroys the AdView, and may also
     * destroy its WebViews. Resetting the three fields afterwards makes the next loadBannerAd
     * rebuild from scratch.
     */
    private void destroyAds() {
        pauseAds();
        if (bannerAd != null) {
            try {
                final ViewParent parent = bannerAd.getParent();
                if (parent != null) {
                    try {
                        if (parent instanceof ViewGroup) {
                            final ViewGroup viewGroup = (ViewGroup) parent;
                            final int N = viewGroup.getChildCount();
                            final List<View> rejectedChildren = new ArrayList<>();
                            for (int i = 0; i < N; i++) {
                                final View child = viewGroup.getChildAt(i);
                                if (!(child instanceof AdPlaceHolderView)) {
                                    rejectedChildren.add(child);
                                }
                            }
                            for (final View rejectedChild : rejectedChildren) {
                                try {
                                    viewGroup.removeView(rejectedChild);
                                } catch (Throwable e) {
                                }
                            }
                        }
                    } catch (Throwable e) {
                    }
                }
                bannerAd.setAdListener(null);
                bannerAd.destroy();

                if (RemoteConfig.getInstance().shouldDestroyAdWebViews()) {
                    destroyWebViews(bannerAd);
                }

            } catch (Throwable e) {

            }
        }
        bannerAd = null;
        bannerSetupDone = false;
        adDismissed = false;
    }

    private void maybeLaunchSentinel() {
        // Stamps the launch time before starting SentinalActivity, which starts the 10-second
        // debounce in isAdsSuspendedFlag.
        if (isAdsSuspendedFlag()) {
            lastSentinelMillis = SystemClock.uptimeMillis();
            startActivity(new Intent(this, SentinalActivity.class));
        }
    }

    /**
     * Injects the string that AdManager.getAdUnitId returns into every WebView inside the banner;
     * a blank value injects nothing.
     */
    private void applyAdWebViewStyle() {
        String style = AdManager.getInstance().getAdUnitId();
        if (org.apache.commons.lang3.StringUtils.isBlank(style)) {
            return;
        }

        final List<View> webViews = ViewUtils.findChildrenOfType(bannerAd, WebView.class);
        if (webViews != null) {
            for (final View view : webViews) {
                if (view instanceof WebView) {
                    DialogUtils.injectText((WebView) view, style);
                }
            }
        }
    }

    private void openDirectoryPicker() {
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Opens the system document-tree picker with the advanced-storage extra set; the chosen
        // tree comes back through onActivityResult with PERMISSION_REQUEST_CODE.
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        try {
            startActivityForResult(intent, PERMISSION_REQUEST_CODE);
        } catch (Throwable e) {
            DialogUtils.showToast(DialogUtils2.getString(R.string.no_file_picker_activity), 0);
        }
    }

    private void maybeShowLockScreen() {
        // Asks the ad session manager to show anything pending, but only for subclasses that allow
        // ads.
        if (allowsAds()) {
            AdSessionManager.getInstance().showPending();
        }
    }

    private void setAdSize(final AdSize adSize) {
        this.bannerSize = adSize;
    }

    /**
     * Broadcasts the new state on the EventBus. Locking pauses ads; unlocking reloads and resumes
     * them only while the activity is resumed, since onResume does that itself otherwise.
     */
    public void setScreenLocked(boolean screenLocked) {
        this.screenLocked = screenLocked;
        org.greenrobot.eventbus.EventBus.getDefault().post(new ScreenLockEvent(this, this.screenLocked));
        if (isScreenLocked()) {
            pauseAds();
        } else if (this.resumed) {
            loadBannerAd();
            resumeAds();
        }
    }

    protected void restoreSystemUi() {
        if (getWindow() != null && getWindow().getDecorView() != null) {
            // Undoes applyImmersiveMode by resetting the system UI flags and clearing the
            // fullscreen window flag.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setInterstitialPending(boolean interstitial) {
        interstitialPending = interstitial;
        refreshAfterPremium();
    }

    protected void handleWindowFocus(boolean hasFocus) {
        if (hasFocus) {
            // Focus returns before onResume as well, so ads resume only if the activity is already
            // resumed; losing focus, for example to a dialog, pauses them.
            if (isActivityResumed()) {
                resumeAds();
            }
        } else {
            pauseAds();
        }
    }

    public void setEinsfwFlag(boolean einsfw) {
        fullscreenAdPending = einsfw;
        refreshAfterPremium();
    }

    @Override
    public void onAccountChanged(boolean sessionExists) {
        if (adsSuppressed) {
            return;
        }
        applyTheme();
    }

    @Override
    public void onAccountsUpdated() {
    }

    protected FrameLayout getFrameContainer() {
        return adContainer;
    }

    /**
     * API 28+ builds the task description from the launcher resource id via
     * TaskDescriptionFactory. Older versions decode the launcher drawable as a BitmapDrawable and
     * pass its bitmap.
     */
    protected void applyTaskDescription(int color) {

        final boolean sdk28OrUpper = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        String title = getString(R.string.app_name);
        if (sdk28OrUpper) {
            ActivityManager.TaskDescription td = TaskDescriptionFactory.create(title, R.drawable.ic_launcher, color);
            setTaskDescription(td);
        } else {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.ic_launcher);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(title, bitmapDrawable.getBitmap(), color);
            setTaskDescription(taskDescription);

        }

    }

    @Override
    public void onThemeChanged(boolean isNightLayout) {
        refreshAdState();
    }

    public void setDialog(com.afollestad.materialdialogs.MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public void setShownFlag(boolean shown) {
        this.shownFlag = shown;
    }

    public AdSize getAdSize() {
        return bannerSize;
    }

    public void setAdsSuppressed(boolean suppressed) {
        this.adsSuppressed = suppressed;
    }

    protected void addSystemUiFlags(int flags) {
        if (getWindow() != null && getWindow().getDecorView() != null) {
            // ORs the new bits into the current visibility, so flags already set stay set.
            final int systemUiVisibility = flags | getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }

    public int getPointerCount() {
        return pointerCount;
    }

    @Override
    public void onReloadRequested(boolean lockOnRestart) {
        this.lockOnRestart = lockOnRestart;
        refreshAdState();
    }

    public float getTouchX() {
        return touchX;
    }

    /**
     * Passes straight through to setupToolbar: the string becomes the title, the int is used as
     * the toolbar view id, the first boolean as the colour lock and the second as home-as-up.
     */
    protected void showMessage(int messageId, int duration, boolean fromStorage, boolean unsubSticky) {
        showMessageLong(getString(messageId), duration, fromStorage, unsubSticky);
    }

    public float getTouchY() {
        return touchY;
    }

    protected void showMessageLong(String message, int duration, boolean toolbarTheme, boolean defaultNavigationEnabled) {
        setupToolbar(message, duration, toolbarTheme, defaultNavigationEnabled, 0);
    }

    @Override
    public void onAdSessionStarted() {
    }

    protected int getToolbarTextColor() {
        // Picks a text colour that contrasts with the accent colour in the dark ad layout, and
        // with the theme's main text colour otherwise; it is used for the ad placeholder text.
        return ColorUtils.getTextColorOn(usesDarkAdLayout() ? ThemeCache.getThemeForContext(this).getAccentColor().intValue() : ThemeCache.getThemeForContext(this).getMainTextColor().intValue());
    }

    protected void setupToolbar(int titleRes, int toolbarViewId, boolean isColorLocked, boolean defaultNavigationEnabled) {
        setupToolbar(getString(titleRes), toolbarViewId, isColorLocked, defaultNavigationEnabled);
    }

    protected void setupToolbar(String title, int toolbarViewId, boolean isColorLocked, boolean defaultNavigationEnabled) {
        setupToolbar(title, toolbarViewId, isColorLocked, defaultNavigationEnabled, 0);
    }

    /**
     * Finds the toolbar and installs it as the support action bar. A non-zero icon resource forces
     * the up button with that icon; otherwise defaultNavigationEnabled decides. The colours are
     * applied even when no toolbar was found, so the status bar and task description still follow
     * the theme.
     */
    protected void setupToolbar(final String title, final int toolbarViewId, final boolean isColorLocked, final boolean defaultNavigationEnabled, final int navigationIconRes) {
        toolbar = (Toolbar) findViewById(toolbarViewId);
        toolbarBackgroundEnabled = isColorLocked;
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            onToolbarSet(toolbar);
        }
        if (getSupportActionBar() != null) {
            if (navigationIconRes != 0) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(navigationIconRes);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(defaultNavigationEnabled);
            }
            getSupportActionBar().setTitle(title);
        }
        applyToolbarColors();

    }

    protected ResolvedTheme getToolbarTheme() {
        return toolbarTheme;
    }

    public boolean isNightTheme() {
        return ThemeManager.getInstance().isAltThemeActive();
    }

    public com.afollestad.materialdialogs.MaterialDialog getDialog() {
        return dialog;
    }

    protected boolean usesDarkAdLayout() {
        return isNightLayoutEnabled();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    protected View getContentView() {
        // Looked up once and cached; onCreate also fills the cache.
        if (contentView == null) {
            contentView = findViewById(android.R.id.content);
        }
        return contentView;
    }

    public boolean isDarkThemeEnabled() {
        // Returns the AppSettings.immersiveMode setting; immersive mode, the no-title window
        // feature and the re-apply loop all follow it.
        return AppSettings.immersiveMode;
    }

    protected boolean shouldHideAdFrame() {
        return false;
    }

    public void installSystemUiListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The fullscreen bit is cleared when the system bars reappear, for example after a
                // swipe. Re-applying at once, while uiVisible is true, restarts the one-second
                // loop in keepScreenFlagsOn, which stops once the bars are hidden and this
                // callback sets uiVisible to false.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    uiVisible = true;
                    if (isDarkThemeEnabled()) {
                        screenWakeTask.run();
                    }
                } else {
                    uiVisible = false;
                }
            }
        });
    }

    protected boolean shouldHideAds() {
        // Ads are hidden for the premium flag, for an ad-free application, or when the billing
        // entitlement is true; an unknown entitlement counts as false here.
        return isPremium()
                || MyApplication.getInstance().isAdFree()
                || org.apache.commons.lang3.BooleanUtils.isTrue((Boolean) (BillingManager.getInstance().getEntitlement().getValue()));
    }

    protected boolean usesFullscreenLayout() {
        return false;
    }

    protected boolean isNightLayoutEnabled() {
        // True only with the alternate theme active on a layout that is not fullscreen.
        if (ThemeManager.getInstance().isAltThemeActive()) {
            return !usesFullscreenLayout();
        }
        return false;
    }

    /**
     * Stores the current theme, caches it for this context and repaints the bars, toolbar, menu
     * and ad frame. The tree re-style runs only on a re-apply, so the first call from onCreate
     * skips it.
     */
    public void applyTheme() {
        final ResolvedTheme oldTheme = toolbarTheme;
        toolbarTheme = ThemeManager.getInstance().getCurrentTheme();
        ThemeCache.putTheme(this, toolbarTheme);
        refreshToolbarAndMenu();

        if (oldTheme != null) {
            initDeferredAds();
        }
    }

    protected boolean allowsAds() {
        return true;
    }

    /**
     * Order matters because each applyStyle with force set overrides attributes from earlier ones:
     * the base light style first, then the overflow-menu style for immersive mode on API 26+, then
     * one submission style chosen by card layout and thumbnail setting. Failures are swallowed so
     * a bad style cannot stop onCreate.
     */
    protected void applyThemeStyles() {
        try {
            applyTheme();
            try {
                getTheme().applyStyle(R.style.baseThemeLight_Light, true);
            } catch (Throwable e) {
            }
            try {
                if (AppSettings.immersiveMode && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    getTheme().applyStyle(R.style.OverflowMenu, true);
                }
            } catch (Throwable e) {
            }
            if (AppSettings.cardViewType == SubmissionLayouts.LayoutStyle.COMPACT) {
                getTheme().applyStyle(R.style.baseSubmission_Compact, true);
            } else if (ThumbnailLayout.hasThumbnail(SubmissionContext.NORMAL_SUB_VIEW)) {
                getTheme().applyStyle(R.style.baseSubmission_Thumbnail, true);
            } else {
                getTheme().applyStyle(R.style.baseSubmission_Normal, true);
            }
        } catch (Throwable e) {
        }
    }

    public boolean isActivityRestart() {
        return restartedFromIntent;
    }

    protected boolean shouldHideStatusBar() {
        return false;
    }

    public boolean isScreenLocked() {
        return screenLocked;
    }

    protected boolean shouldDisableScrolling() {
        return false;
    }

    /**
     * While the billing entitlement is still null, the first call starts a 60-second grace window.
     * Every call inside that window reports ads disabled and posts a reload-and-resume 60 s later.
     * Example: first call at T; a call at T+20 s returns true and posts another retry; at T+61 s
     * with the entitlement still null it falls through to the premium, remote, session-gate and
     * suspension checks.
     */
    public boolean areAdsDisabled() {
        Logger.d("inside areAdsDisabled");
        boolean preOver = isPremium();
        Boolean premiumFromGooglePlay = (Boolean) BillingManager.getInstance().getEntitlement().getValue();
        if (premiumFromGooglePlay == null) {
            if (adBlockStartTime == null) {
                adBlockStartTime = SystemClock.uptimeMillis();
            }
            if (SystemClock.uptimeMillis() - adBlockStartTime < 60000L) {
                DialogUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnAdThread(new Runnable() {
                            @Override
                            public void run() {
                                loadBannerAd();
                                resumeAds();
                            }
                        });
                    }
                }, 60000L);
                return true;
            }

        }
        if (premiumFromGooglePlay != null) {
            // A known entitlement adds to the local premium flag; it cannot turn it off.
            preOver = preOver || premiumFromGooglePlay;
        }

        final boolean disabled = preOver
                || RemoteConfig.getInstance().isAdsDisabled()
                || AdSessionGate.getInstance().isAdsBlocked()
                || isAdsSuspended();
        return disabled;

    }

    public boolean isInterstitialPending() {
        return interstitialPending;
    }

    /**
     * Replaces any earlier lock dialog with a fullscreen, non-cancelable one. A completed PIN is
     * checked by ScreenLockManager: a match clears the lock and dismisses the dialog, and a
     * mismatch shows a toast and leaves the dialog up for another try. The keypad layout is
     * shuffled when that option is on.
     */
    public void showScreenLock() {
        DialogUtils.dismissDialog(screenLockDialog);
        screenLockDialog = new ScreenLockDialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        screenLockDialog.setCancelable(false);
        screenLockDialog.setContentView(R.layout.screen_lock_dialog);
        final PinLockView pinLockView = (PinLockView) screenLockDialog.findViewById(R.id.pin_lock_view);
        pinLockView.setTextColor(getToolbarTheme().getPrimaryColor());
        final IndicatorDots indicatorDots = (IndicatorDots) screenLockDialog.findViewById(R.id.indicator_dots);
        final PinLockListener pinLockListener = new PinLockListener() {

            @Override
            public void onPinChanged(int pinLength, String intermediatePin) {
            }

            @Override
            public void onComplete(String pin) {
                if (ScreenLockManager.getInstance().matchesPin(pin)) {
                    ScreenLockManager.getInstance().setLockInactive();
                    DialogUtils.dismissDialog(screenLockDialog);
                } else {
                    DialogUtils.showToast(R.string.wrong_pin, 6);
                }
            }

            @Override
            public void onEmpty() {
            }
        };
        if (ScreenLockManager.getInstance().isRandomEnabled()) {
            pinLockView.enableLayoutShuffling();
        }
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLockListener(pinLockListener);
        DialogUtils.showDialog(screenLockDialog);
    }

    protected void applyStatusBarColor(int color) {
        final boolean sdk23OrUpper = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        Window w = getWindow();
        if (w != null) {
            w.setStatusBarColor(color);
        }

        // On API 23+ the light-status-bar flag follows the colour's lightness, so a light bar gets
        // dark icons and a dark bar gets light ones.
        if (sdk23OrUpper) {
            if (ColorUtils.isLight(color)) {
                addSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                clearSystemUiFlags(this, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    public boolean isAdsSuspended() {
        return fullscreenAdPending || isInterstitialPending();
    }

    protected void applyStatusBarFromToolbar() {
        // The status bar uses a darkened primary colour, so it stays distinct from a toolbar
        // painted with the plain primary colour.
        applyStatusBarColor(ColorUtils.darken(getToolbarTheme().getPrimaryColor()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Raw coordinates are screen-relative, so they stay valid for popups or views positioned
        // anywhere on screen.
        touchX = ev.getRawX();
        touchY = ev.getRawY();
        pointerCount = ev.getPointerCount();
        // When ToggleFlag is enabled, each touch is also broadcast on the EventBus as a
        // TouchEventHolder.
        if (ToggleFlag.isEnabled()) {
            org.greenrobot.eventbus.EventBus.getDefault().post(TouchEventHolder.obtain(ev));
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    protected void initDeferredAdsFlow() {
        // Runs on every onResume until the user denies, cancels or skips; the needs-settings path
        // opens app settings and leaves the flag unset.
        if (storageSetupDone) {
            return;
        }
        StorageSetup.checkStorage(this, new StorageSetup.StorageSetupListener() {
            @Override
            public void onNeedsSettings() {
                StorageSetup.openAppSettings(BaseActivity.this);
            }

            @Override
            public void onDenied() {
                storageSetupDone = true;
            }

            @Override
            public void onCancelled() {
                storageSetupDone = true;
            }

            @Override
            public void onSkipped() {
                storageSetupDone = true;
            }
        });
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    public void runOnAdThread(final Runnable runnable) {
        // Hops twice: first onto the DialogUtils queue, then into this activity's sessionTracker,
        // which is paused in onPause and resumed in onPostResume.
        DialogUtils.post(new Runnable() {
            @Override
            public void run() {
                sessionTracker.post(runnable);
            }
        });
    }

    /**
     * With immersive mode on and the bars showing, it re-applies immersive mode and reschedules
     * itself 1 s later. With immersive mode off it restores the normal system UI on API 26+ and
     * does nothing below that.
     */
    protected void keepScreenFlagsOn() {
        if (isDarkThemeEnabled()) {
            try {
                if (uiVisible) {
                    applyImmersiveMode();
                    handler.postDelayed(screenWakeTask, 1000L);
                }

            } catch (Exception e) {
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            restoreSystemUi();
        }
    }

    /**
     * Moves the app bar's children into the behavior_aware_linearLayout; a CollapsingToolbarLayout
     * contributes only its inner Toolbar, which is pulled out of it. Inside a CoordinatorLayout it
     * then swaps each sibling's ScrollingViewBehavior for an AwareScrollingViewBehavior locked
     * according to shouldDisableScrolling.
     */
    protected void reparentAppBarChildren() {
        BehaviorAwareLinearLayout behaviorLayout =
                (BehaviorAwareLinearLayout) findViewById(R.id.behavior_aware_linearLayout);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        if (behaviorLayout != null && appBarLayout != null) {
            List<View> childrenToAdd = new ArrayList<>();
            final int numchildren = appBarLayout.getChildCount();
            for (int i = 0; i < numchildren; i++) {
                View topChild = appBarLayout.getChildAt(i);

                if (topChild instanceof CollapsingToolbarLayout) {
                    CollapsingToolbarLayout collapsingToolbar =
                            (CollapsingToolbarLayout) topChild;
                    topChild = ViewUtils
                            .findChildOfType(collapsingToolbar, Toolbar.class);
                    collapsingToolbar.removeView(topChild);
                }

                if (topChild != null)
                    childrenToAdd.add(topChild);
            }

            if (childrenToAdd.isEmpty()) {
                return;
            }

            // Initially children are added on top.  We want to be right side up
            Collections.reverse(childrenToAdd);

            // Each view is appended to the end of the target layout, so after the reverse an app
            // bar holding [Toolbar, Tabs] ends up as [Tabs, Toolbar].
            for (View view : childrenToAdd) {
                appBarLayout.removeView(view);
                behaviorLayout.addView(view);
            }

            if (!(behaviorLayout.getParent() instanceof CoordinatorLayout)) {
                return;
            }

            List<View> children = ViewUtils.getSiblings(behaviorLayout);
            if (children != null) {
                for (View v : children) {
                    CoordinatorLayout.LayoutParams clp =
                            (CoordinatorLayout.LayoutParams) v.getLayoutParams();
                    // Siblings with no behavior, or with some other behavior, keep what they have.
                    if (clp.getBehavior() == null) {
                        continue;
                    }
                    if (!(clp.getBehavior() instanceof AppBarLayout.ScrollingViewBehavior)) {
                        continue;
                    }

                    AwareScrollingViewBehavior asvb = new AwareScrollingViewBehavior();
                    asvb.setLocked(shouldDisableScrolling());
                    clp.setBehavior(asvb);
                }
            }
        }
    }

    /**
     * Logs the mediation adapter class name on the background executor and clears the placeholder
     * text. When the adapter name contains the cached remote text it sets the adapter-matched
     * flag, and when it contains any remote keyword it injects into the banner's WebViews. It then
     * opts into personalised ads, and if ads became suspended while loading it pauses them again
     * through the ad queue.
     */
    protected void onBannerLoaded() {
        ThreadHelper.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bannerAd != null && bannerAd.getResponseInfo() != null) {
                        CrashLog.logKeyValue("BA-MAC", bannerAd.getResponseInfo().getMediationAdapterClassName());
                    }
                } catch (Throwable e) {

                }
            }
        });
        AdPlaceHolderView placeholderView = (AdPlaceHolderView) ViewUtils.findChildOfType(adContainer, AdPlaceHolderView.class);
        if (placeholderView != null) {
            placeholderView.setText("");
        }
        if (bannerAd != null && bannerAd.getResponseInfo() != null) {
            final String mma = bannerAd.getResponseInfo().getMediationAdapterClassName();
            JsonConfig jsonTree = RemoteConfig.getInstance().getCachedTree();
            if (jsonTree != null && !org.apache.commons.lang3.StringUtils.isBlank(jsonTree.getText()) && StringUtils.contains(mma, jsonTree.getText())) {
                FeatureFlags.getInstance().setAdapterMatched(true);
            }
            if (StringUtils.containsAny(mma, getAdKeywords())) {
                applyAdWebViewStyle();
            }
        }
        AdManager.getInstance().optIntoPersonalizedAds();
        if (isAdsSuspended()) {
            runOnAdThread(new Runnable() {
                @Override
                public void run() {
                    pauseAds();
                }
            });
        }
    }

    /**
     * Colours every menu title with the theme's primary colour, except titles that already carry a
     * CustomForeGroundColorSpan, which keep their own colour.
     */
    public void colorMenuItems(Menu menu) {
        if (menu == null) {
            return;
        }
        final int N = menu.size();
        for (int i = 0; i < N; i++) {
            MenuItem item = menu.getItem(i);
            SpannableString spannableString = new SpannableString(item.getTitle());
            CustomForeGroundColorSpan[] spans =
                    spannableString.getSpans(0, spannableString.length(), CustomForeGroundColorSpan.class);
            if (org.apache.commons.lang3.ArrayUtils.isNotEmpty(spans)) {
                continue;
            }
            spannableString.removeSpan(ForegroundColorSpan.class);
            spannableString.setSpan(
                    new ForegroundColorSpan(getToolbarTheme().getPrimaryColor().intValue()), 0, spannableString.length(), 0);
            item.setTitle(spannableString);
        }
    }

    protected void resetDownloadFolder() {
        UriPermissions.clearPending();
    }

    /**
     * With the colour-nav-bar setting on, the given colour is used. Otherwise, on API 26+, the bar
     * is black in the night theme or the primary colour; below 26 with the setting off, the bar is
     * left alone. The light-navigation flag exists only from 26, hence its own version check.
     */
    protected void applyNavigationBarColor(int accentWrapper) {
        final boolean sdk26OrUpper = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        Integer color = null;
        if (ThemeManager.getInstance().getColorNavBar()) {
            color = accentWrapper;
        } else if (sdk26OrUpper) {
            if (isNightTheme()) {
                color = Color.BLACK;
            } else {
                color = getToolbarTheme().getPrimaryColor();
            }
        }

        if (color != null) {
            getWindow().setNavigationBarColor(color);
            if (sdk26OrUpper) {
                if (ColorUtils.isLight(color)) {
                    addSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                } else {
                    clearSystemUiFlags(this, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
            }
        }

    }

    /**
     * Pending actions that were waiting for folder access run through the ad task queue; stale URI
     * grants are released right away.
     */
    protected void refreshDownloadFolder() {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                UriPermissions.runPendingRunnables();
            }
        });
        UriPermissions.releaseStalePermissions(MyApplication.getInstance());
    }

    protected void recreateOnRotation() {
        // Rotation changes the screen width that selectAdSize measures, so the banner is destroyed
        // and rebuilt at the new size.
        reloadAds();
    }

    public void schedulePopupFix() {
        // Clearing every message on handler also drops a pending immersive re-apply or long-back
        // task; PopupFixTask starts after 50 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new PopupFixTask(0), 50L);
    }

    /**
     * Repaints everything that depends on toolbarTheme; it is called from applyTheme after the new
     * theme is stored.
     */
    protected void refreshToolbarAndMenu() {
        applyNavigationBarColor(getToolbarTheme().getPrimaryColor());
        applyToolbarColors();
        if (getToolbar() != null) {
            tintMenuIcons(getToolbar().getMenu());
        }
        applyAdBackground();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    final Uri treeUri = intent.getData();
                    // Only the read and write grant bits from the result are kept for persisting,
                    // so the folder stays reachable after a restart.
                    final int takeFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    MediaPrefs.getInstance().setDefaultDownloadLocation(treeUri);
                    refreshDownloadFolder();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel the pending download actions are dropped, and a toast follows 500 ms
                // later.
                resetDownloadFolder();
                DialogUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showToast(R.string.no_folder_selected, 6);
                    }
                }, 500L);

            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            final int orientation = newConfig.orientation;
            // Only an actual orientation change reloads ads; other configuration changes pass
            // through untouched.
            if (lastOrientation != orientation) {
                lastOrientation = orientation;
                recreateOnRotation();
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Order matters here. App init runs before super so singletons and remote config exist. The
     * task queue is created before anything can post to it. The no-title feature is requested
     * before super.onCreate because window features must precede content. handler is created
     * before the listener and keepScreenFlagsOn use it. applyThemeStyles sets toolbarTheme before
     * later code reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initAppOnce();
        sessionTracker = new PendingTaskQueue();
        if (isDarkThemeEnabled()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        installSystemUiListener();
        keepScreenFlagsOn();
        applyThemeStyles();
        contentView = findViewById(android.R.id.content);
        AccountManager2.getInstance().addListener(this);
        ThemeManager.getInstance().addListener(this);
        AppReloader.getInstance().register(this);
        readRestartExtra();
        initOnce();
        observePremium();
    }

    @Override
    protected void onDestroy() {
        AdSessionManager.getInstance().unregister(this);
        ActivityRegistry.getInstance().remove(this);
        destroyAds();
        super.onDestroy();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshAdsEvent event) {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                reloadAds();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Arms the screenshot share to fire after the long-press timeout; onKeyUp cancels it, so a
        // short back press shares nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK && GeneralPrefs.getInstance().isShareScreenLongBack() && isOrientationUnlocked()) {
            handler.removeCallbacks(longPressBackTask);
            handler.postDelayed(longPressBackTask, ViewConfiguration.getLongPressTimeout());
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // If the platform reports a long press, the share runs at once and the event is consumed;
        // the debounce in longPressBackTask stops a second share from the armed post.
        if (keyCode == KeyEvent.KEYCODE_BACK && GeneralPrefs.getInstance().isShareScreenLongBack()) {
            handler.removeCallbacks(longPressBackTask);
            handler.post(longPressBackTask);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Releasing back cancels a share that has not fired yet.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handler.removeCallbacks(longPressBackTask);
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onMenuOpened(final int featureId, final Menu menu) {
        // Popup theming is scheduled first, since the overflow popup window appears shortly after
        // this call.
        schedulePopupFix();
        colorMenuItems(menu);
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The home/up button acts like back, and the item still goes on to super.
        if (itemId == android.R.id.home) {
            try {
                onBackPressed();
            } catch (Exception e) {
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The task queue is paused before super so no queued ad work runs during the pause; then
        // ads are paused.
        if (sessionTracker != null) {
            sessionTracker.pause();
        }
        super.onPause();
        resumed = false;
        pauseAds();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Calling this again is a no-op once setup has succeeded.
        initAppOnce();
        if (sessionTracker != null) {
            sessionTracker.resume();
        }
        maybeShowLockScreen();
        maybeLaunchSentinel();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        tintMenuIcons(menu);
        MenuReplacer.translateMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For each permission that was denied while a rationale may still be shown, the stored flag
     * for that permission is set to false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (org.apache.commons.lang3.ArrayUtils.isNotEmpty(permissions)) {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED
                            && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        SettingsStore.getInstance().setPermissionFlag(permissions[i], false);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // The recreate asked for by refreshAdState while paused is posted rather than run inline,
        // so it happens after onResume returns.
        if (resumeReload) {
            resumeReload = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recreateActivity();
                }
            }, 0L);
        }
        loadBannerAd();
        resumeAds();
        if (ScreenLockManager.getInstance().isLockedNow()) {
            showScreenLock();
        }
        // FLAG_SECURE blocks screenshots and the recents preview while the screen lock is enabled.
        if (ScreenLockManager.getInstance().isScreenLockEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        syncNightMode();
        // Registration happens here and unregistration in onStop, so EventBus events reach only
        // visible activities.
        EventBusHelper.registerSafely(this);
        initDeferredAdsFlow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The app-bar reparenting happens before the session manager is registered.
        attachAdLayout();
        AdSessionManager.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        EventBusHelper.unregisterSafely(this);
        super.onStop();
        // The fetch manager is static, so stopping it here affects the ad loading of every
        // activity.
        if (amazonFetchManager != null) {
            amazonFetchManager.stop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applyImmersiveIfNeeded();
        }
        handleWindowFocus(hasFocus);
    }

    /**
     * Only a true EINSFW extra is applied; a missing or false extra never clears an earlier true.
     */
    protected void readIntentExtras() {
        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        boolean einsfw = bundle.getBoolean("EINSFW", false);
        if (einsfw) {
            setEinsfwFlag(einsfw);
        }
    }

    /**
     * Hides the placeholder (INVISIBLE keeps its space), cancels pending loads, hides the frame
     * when ads should be hidden, and pauses the banner. The banner is hidden unless it is the
     * FbCustomEvent10 adapter and ads are not suspended. Subclasses can also hide the whole frame
     * through shouldHideAdFrame.
     */
    protected void pauseAds() {
        AdPlaceHolderView placeHolderView = (AdPlaceHolderView) ViewUtils.findChildOfType(adContainer, AdPlaceHolderView.class);
        if (placeHolderView != null) {
            placeHolderView.setVisibility(View.INVISIBLE);
        }
        adHandler.removeCallbacksAndMessages(null);
        hideIfAdsDisabled(adContainer);
        if (bannerAd != null) {
            bannerAd.pause();
            if (isAdsSuspended() || !isFacebookAdapter()) {
                bannerAd.setVisibility(View.INVISIBLE);
            }
            if (shouldHideAdFrame()) {
                if (adContainer != null) {
                    adContainer.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onSessionEnded() {
        // A session ending while this activity is in front leaves its banner alone; in the
        // background, any banner not served by FbCustomEvent10 is destroyed.
        if (isActivityResumed()) {
            return;
        }
        if (isNotFacebookAdapter()) {
            destroyAds();
        }
    }

    protected void recreateActivity() {
        final Intent intent = getIntent();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && intent != null) {
                recreate();
            } else {
                recreate();
            }
        } catch (Exception e) {

        }
    }

    public void reloadAds() {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                destroyAds();
                loadBannerAd();
                resumeAds();
            }
        });
    }

    public void suppressAdRefresh() {
        adLoadDeferred = true;
    }

    /**
     * Recreates the activity rather than just refreshing ads. When resumed, it locks the screen if
     * asked and recreates now; otherwise resumeReload makes onResume do it. Nothing happens while
     * adLoadDeferred is set.
     */
    public void refreshAdState() {
        if (adLoadDeferred) {
            return;
        }
        if (resumed) {
            if (lockOnRestart) {
                ScreenLockManager.getInstance().setLocked();
            }
            resumeReload = false;
            recreateActivity();
        } else {
            resumeReload = true;
        }

    }

    protected void attachAdLayout() {
        // Reparenting happens only in the alternate (night) theme.
        if (isNightTheme()) {
            reparentAppBarChildren();
        }
    }

    protected void resumeAds() {

        // A locked screen or disabled ads take the pause path instead, which hides the views
        // again.
        if (isScreenLocked() || areAdsDisabled()) {
            pauseAds();
        } else {
            AdPlaceHolderView placeHolderView = (AdPlaceHolderView) ViewUtils.findChildOfType(adContainer, AdPlaceHolderView.class);
            if (placeHolderView != null) {
                placeHolderView.setVisibility(View.VISIBLE);
            }
            if (adContainer != null) {
                adContainer.setVisibility(View.VISIBLE);
            }
            if (bannerAd != null) {
                bannerAd.setVisibility(View.VISIBLE);
                bannerAd.resume();
            }
        }
    }

    protected boolean usesSplitLayout() {
        return false;
    }

    public void startDownloadMedia() {
        DialogUtils.showToast(R.string.download_media_started, 5);
        // Reddit video, MPD and M3U8 links need their stream metadata first, so they go through
        // VideoMetaTask; everything else goes straight to DownloadService with the URL in the
        // DOWNLOADURL extra.
        final LinkClassifier.LinkType mediaFormat = LinkClassifier.classify(downloadUrl);
        if (mediaFormat == LinkClassifier.LinkType.REDDIT_V
                || mediaFormat == LinkClassifier.LinkType.MPD
                || mediaFormat == LinkClassifier.LinkType.M3U8) {
            DialogUtils.execute(new VideoMetaTask(
                    new DownloadStarter(),
                    downloadUrl,
                    false
            ));
        } else {
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("DOWNLOADURL", downloadUrl);
            startService(intent);
        }
    }

    public void showDirectoryPicker() {
        final com.afollestad.materialdialogs.MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(this)
                .title(R.string.select_directory_for_download_title)
                .content(R.string.select_directory_for_download_content)
                .negativeText(R.string.cancel)
                .positiveText(R.string.select_literal)
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        openDirectoryPicker();
                    }
                });
        String content = DialogUtils2.getString(R.string.select_directory_for_download_content);
        // When the app holds no persisted folder permission yet, a first-time addendum is appended
        // to the explanation.
        dialogBuilder.content(ListUtils.isEmpty(getContentResolver().getPersistedUriPermissions())
                ? content + "\n\n" + DialogUtils2.getString(R.string.select_directory_for_download_content_first_time_addendum)
                : content);
        DialogUtils.showDialog(dialogBuilder.build());
    }

    public void startDownload(String url) {
        // The URL is stored first because startDownloadMedia reads it from the field once folder
        // access is granted.
        downloadUrl = url;
        UriPermissions.runWhenAccessGranted(new Runnable() {
            @Override
            public void run() {
                startDownloadMedia();
            }
        });
    }

    public void clearAdSuppressed() {
        adLoadDeferred = false;
    }

    /**
     * Runs only when online, resumed and consent is settled; otherwise it retries after 30 s. A
     * null request builder retries after NativeAdCache's delay. It makes sure the shared DTB fetch
     * manager exists for a 320x50 slot, starts it, and attaches custom-event extras that name the
     * same "banner_320x50" queue before loading. A Throwable during loading is swallowed and
     * schedules no retry.
     */
    private class AdLoaderTask implements Runnable {
        @Override
        public void run() {

            if (ConnectivityHelper.isOnline(true) && isActivityResumed() && AdManager.getInstance().requestConsentUpdate(BaseActivity.this)) {
                AdRequest.Builder builder = AdManager.getInstance().buildAdRequestBuilder();
                if (builder == null) {
                    postAdLoad(NativeAdCache.getRetryDelay());
                    return;
                }
                try {
                    if (bannerAd != null) {
                        if (amazonFetchManager == null) {
                            final DTBAdRequest loader = new DTBAdRequest();
                            loader.setSizes(new DTBAdSize(320, 50, RemoteConfig.getInstance().getAmazonSlotId()));
                            amazonFetchManager = DTBFetchFactory.getInstance().createFetchManager("banner_320x50", loader);
                        }
                        if (amazonFetchManager != null) {
                            amazonFetchManager.start();
                            Bundle customEvent = new Bundle();
                            customEvent.putString("amazon_request_queue", "banner_320x50");
                            customEvent.putBoolean("smart_banner_state", false);
                            builder.addCustomEventExtrasBundle(APSAdMobCustomBannerEvent.class, customEvent);
                        }
                        bannerAd.loadAd(builder.build());
                    }
                } catch (Throwable ignored) {
                }
            } else {
                postAdLoad(getAdRefreshDelay());
            }
        }
    }

    /**
     * Polls the window manager's views every 50 ms for a popup window and themes each one found.
     * retries counts empty scans: runs with retries 0 through 20 scan, the next run stops, so it
     * gives up after about 1.1 s. It stops rescheduling as soon as one scan finds a popup.
     */
    private class PopupFixTask implements Runnable {
        int retries;

        public PopupFixTask(int retries) {
            this.retries = retries;
        }

        @Override
        public void run() {
            if (retries > 20) {
                return;
            }
            boolean hasPopups = false;
            for (final View popup : ViewUtils.getWindowManagerViews()) {
                // Popup windows are recognised by the text PopupWindow in the view's toString().
                // Copying the current activity's system UI flags keeps an immersive screen from
                // showing its bars while the popup is open.
                if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(popup.toString(), "PopupWindow") && popup instanceof ViewGroup) {
                    try {
                        popup.setSystemUiVisibility(MyApplication.getCurrentActivity().getWindow()
                                .getDecorView().getSystemUiVisibility());
                    } catch (Exception e) {
                    }

                    // The colours and backgrounds are applied in a post to the popup, so they land
                    // after the popup has laid out its content.
                    popup.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.applyPopupBackground(
                                    (ViewGroup) popup,
                                    getToolbarTheme().getPrimaryColor(),
                                    getToolbarTheme().getPrimaryColor());
                            ViewUtils.tintImages((ViewGroup) popup, getToolbarTheme().getPrimaryColor());
                            ViewStyler.applyBackground((ViewGroup) popup, getToolbarTheme().getSubjectBackground());
                        }
                    });

                    hasPopups = true;
                }
            }
            if (!hasPopups) {
                retries++;
                handler.postDelayed(this, 50L);
            }
        }

    }
}
