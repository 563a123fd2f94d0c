/*
 * A full-screen viewer activity that shows one image or video through a PhotoViewerFragment, with
 * a black background, a hideable action bar and swipe-to-close. Intent extras fill the URL and
 * option fields, and the fragment is built from them. AnySwipeLayout drives the dismissal
 * callbacks. A swipe start sets the fullscreen flag and pauses ads, progress fades the background,
 * a reset restores it, and a dismissal fades the layout out and finishes. Single taps and
 * ToggleControlsEvent toggle the action bar. One Handler re-hides it through the shared
 * hideControlsTask after a 3-second delay. The EventBus and app bar listeners are registered in
 * onResume and removed in onPause.
 */
package o.o.joey.Activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;

import app.holder.ActivityHolder;
import app.holder.ActivityRefHolder;
import events.ToggleControlsEvent;

import app.photoviewer.PhotoViewerFragment;

import theme.ResolvedTheme;
import theme.ThemeDefaults;
import theme.ThemeCache;

import app.link.LinkHandler;

import app.download2.DownloadStarter;
import app.download2.VideoMetaTask;

import o.o.joey.CustomViews.AnySwipeLayout;
import o.o.joey.Download.DownloadService;
import o.o.joey.MyApplication;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.filter4.LinkClassifier;

import org.apache.commons.lang3.StringUtils;

import android.content.ClipData;
import app.util5.ColorUtils;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.EventBusHelper;
import app.util5.ViewUtils;
import app.util5.RemoteConfig;
import app.util5.ResourceUtils;
import app.util5.UriPermissions;

/**
 * Acts as its own app bar offset listener, fragment stream-setting listener and swipe-layout
 * callback, so all three kinds of events land on this activity's shared fields.
 */
public class PhotoViewer extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, PhotoViewerFragment.StreamToggleListener, AnySwipeLayout.SwipeCallback {
    /**
     * Found by the "PVFragment" tag or created in onCreate; isZoomed reads it and treats null as
     * not zoomed.
     */
    PhotoViewerFragment pvFragment;
    /**
     * Filled from the "edm" extra; when true, onPrepareOptionsMenu empties the menu after it has
     * been inflated.
     */
    private boolean clearMenu;
    /**
     * Filled from the "edas" extra; when true, canSwipeView refuses every view, so swipe-to-close
     * never starts.
     */
    private boolean disableAnimStart;
    AnySwipeLayout swipeLayout;
    View backgroundView;
    GestureDetector gestureDetector;
    /**
     * Boxed so that null means "not yet computed"; checkDisplayCutout fills it once and then
     * reuses it.
     */
    Boolean hasDisplayCutout;
    AppBarLayout appBarLayout;
    /**
     * True only while the last reported app bar offset was 0, meaning fully expanded.
     */
    boolean appBarExpanded;
    private String url;
    /**
     * Set from url at the end of readIntentExtras; getShareUrl uses it when directUrl is empty.
     */
    private String originalUrl;
    private String fallbackUrl;
    private String directUrl;
    private boolean slideInAnimation;
    /**
     * finish() plays the slide-out exit only while this is true; the swipe dismissal clears it so
     * a fade is used instead.
     */
    boolean slideOutOnFinish = true;
    /**
     * Guards ViewUtils.makeActivityTranslucent so it runs on the first swipe start only.
     */
    private boolean registered;

    /**
     * Always returns true, so the alpha setters that check it never skip their work.
     */
    private boolean canAnimate() {
        return true;
    }

    /**
     * Created in onCreate and used only for hideControlsTask. removeCallbacksAndMessages(null) on
     * it cancels every pending hide.
     */
    Handler handler;

    /**
     * These static bridges let anonymous inner classes reach the private instance methods.
     */
    private static void toggleViewerControls(PhotoViewer photoViewer) {
        photoViewer.toggleControlsVisibility();
    }

    private static void setViewAlphaFor(PhotoViewer photoViewer, View view, float value) {
        photoViewer.setViewAlpha(view, value);
    }

    private static void scheduleHideFor(PhotoViewer photoViewer) {
        photoViewer.scheduleHideControls();
    }

    /**
     * When the bar is hidden, it expands the app bar before showing it so the offset returns to 0
     * and areControlsShown can become true. It then starts the auto-hide countdown. Nothing
     * happens without an action bar.
     */
    private void toggleControlsVisibility() {
        if (getSupportActionBar() == null) {
            return;
        }
        if (areControlsShown()) {
            getSupportActionBar().hide();
        } else {
            appBarLayout.setExpanded(true);
            getSupportActionBar().show();
            scheduleHideControls();
        }
    }

    /**
     * Compares days since install with the remote limit. With a limit of 7, day 5 gives true and
     * day 8 gives false. areAdsDisabled adds this result to its check.
     */
    public static boolean isUnderSizeLimit() {
        long limit = RemoteConfig.getInstance().getSizeLimit();
        return DialogUtils.getDaysSinceInstall(MyApplication.getInstance()) <= limit;
    }

    private void setViewAlpha(View view, float value) {
        if (view == null) {
            return;
        }
        if (canAnimate()) {
            view.setAlpha(value);
        }
    }

    /**
     * Paints the view opaque black recolored to the given alpha, so 0.8 leaves a dark translucent
     * backdrop and 0 leaves none.
     */
    private void setBackgroundAlpha(View view, float value) {
        if (view == null) {
            return;
        }
        if (canAnimate()) {
            view.setBackgroundColor(ColorUtils.colorWithAlpha(0xFF000000, value));
        }
    }

    /**
     * Clears any pending hide before posting, so repeated calls restart the 3000 ms countdown
     * instead of stacking hides.
     */
    private void scheduleHideControls() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(hideControlsTask, 3000);
    }

    /**
     * Cancels the delayed hide and posts it at once; the bar still hides on the next message-loop
     * pass, not synchronously.
     */
    private void hideControlsNow() {
        handler.removeCallbacksAndMessages(null);
        handler.post(hideControlsTask);
    }

    /**
     * Runs on every onResume until the "MEDIA_SWIPE_TO_CLOSE" tooltip counts as shown. Posting to
     * the frame defers it until the view is laid out.
     */
    private void showSwipeTutorial() {
        if (!TutorialMaster.getPrefs().allShown("MEDIA_SWIPE_TO_CLOSE")) {
            final View frame = findViewById(R.id.frame_layout);
            if (frame != null) {
                frame.post(new Runnable() {
                    @Override
                    public void run() {
                        TutorialMaster.showTooltip(0, frame, 0.5f, "MEDIA_SWIPE_TO_CLOSE", DialogUtils2.getString(R.string.media_swipe_to_close_tutorial),
                                it.sephiroth.android.library.tooltip.Tooltip.Gravity.CENTER, 300,
                                it.sephiroth.android.library.tooltip.Tooltip.AnimationBuilder.DEFAULT, false, null);
                    }
                });
            }
        }
    }

    /**
     * Both scheduleHideControls and hideControlsNow post this task. resetUiState has an empty
     * body, so only the action bar hide has an effect.
     */
    Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            resetUiState();
            if (getSupportActionBar() == null) {
                return;
            }
            getSupportActionBar().hide();
        }
    };

    private void initBackgroundView() {
        this.backgroundView = findViewById(R.id.backgroundFrame);
    }

    @Override
    protected int getToolbarTextColor() {
        // Returns the background color, black, for the toolbar text.
        return getBackgroundColor();
    }

    @Override
    protected ResolvedTheme getToolbarTheme() {
        return new ResolvedTheme(ThemeDefaults.get());
    }

    public static int getBackgroundColor() {
        return Color.BLACK;
    }

    @Override
    protected View getContentView() {
        return swipeLayout;
    }

    @Override
    public void onStreamSettingChanged() {
        DialogUtils.showToast(R.string.stream_video_setting_changed_photoview, 4);
    }

    @Override
    protected boolean shouldHideAdFrame() {
        return true;
    }

    /**
     * isScreenLocked here also counts landscape, so ads are hidden whenever the device is rotated.
     */
    @Override
    protected boolean shouldHideAds() {
        return super.shouldHideAds() || isScreenLocked();
    }

    @Override
    protected boolean usesFullscreenLayout() {
        return false;
    }

    @Override
    protected boolean isNightLayoutEnabled() {
        return false;
    }

    @Override
    protected boolean allowsAds() {
        return false;
    }

    /**
     * Treats landscape orientation as locked. If reading the configuration throws, the device is
     * taken as not landscape and the base result decides.
     */
    @Override
    public boolean isScreenLocked() {
        boolean landscape;
        try {
            landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (Throwable t) {
            landscape = false;
        }
        return landscape || super.isScreenLocked();
    }

    @Override
    public boolean areAdsDisabled() {
        return super.areAdsDisabled() || isUnderSizeLimit();
    }

    /**
     * Feeds every touch to the tap detector before normal dispatch, so a single tap toggles
     * controls even when a child view consumes it. The detector's return value is ignored.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    boolean fullscreen = false;

    /**
     * All four conditions must hold; a bar that is showing but scrolled off counts as hidden.
     */
    private boolean areControlsShown() {
        return getSupportActionBar() != null && appBarLayout != null && appBarExpanded && getSupportActionBar().isShowing();
    }

    /**
     * Computed once: true only on API 28 and later when the window uses the short-edges cutout
     * mode. The swipe callbacks call this without using the result.
     */
    private boolean checkDisplayCutout() {
        if (hasDisplayCutout == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                hasDisplayCutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && getWindow().getAttributes().layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            } else {
                hasDisplayCutout = false;
            }
        }
        return hasDisplayCutout;
    }

    private boolean isFullscreen() {
        return fullscreen;
    }

    private void resetUiState() {
    }

    /**
     * Set while a swipe is in progress. Ads pause when it turns on and resume when it turns off,
     * and onBannerLoaded checks it again.
     */
    private void setFullscreen(boolean fs) {
        fullscreen = fs;
        if (fullscreen) {
            pauseAds();
        } else {
            resumeAds();
        }
    }

    /**
     * Progress 0 gives alpha 0.8, progress 0.5 gives 0.4 and progress 1 gives 0. It acts only
     * between onSwipeStart and onSwipeReset, while the fullscreen flag is set.
     */
    @Override
    public void onSwipeProgress(float progress) {
        if (isFullscreen()) {
            setBackgroundAlpha(swipeLayout, 0.8f * (1 - progress));
            checkDisplayCutout();
        }
    }

    /**
     * Undoes onSwipeStart: posts an ActivityHolder, restores the opaque background and clears the
     * fullscreen flag, which resumes ads.
     */
    @Override
    public void onSwipeReset() {
        EventBus.getDefault().post(new ActivityHolder(this));
        setBackgroundAlpha(swipeLayout, 1);
        checkDisplayCutout();
        setFullscreen(false);
    }

    /**
     * Fades the swipe layout from alpha 1 to 0 over 250 ms with acceleration, then closes the
     * activity.
     */
    @Override
    public void onSwipeDismissed() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.setDuration(250);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Must be cleared before finish(), because finish() reads it to decide whether to
                // apply the slide-out transition.
                slideOutOnFinish = false;
                finish();
                // Called after finish() so the fade-out replaces whatever exit transition was set.
                overridePendingTransition(0, R.anim.fade_out);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setViewAlphaFor(PhotoViewer.this, swipeLayout, value);
            }
        });
        valueAnimator.start();
    }

    /**
     * A swipe is refused when swiping is disabled, when the view is the background frame, or when
     * the last touch point lies inside getFrameContainer's view.
     */
    @Override
    public boolean canSwipeView(View v) {
        if (disableAnimStart) {
            return false;
        }
        if (v == backgroundView) {
            return false;
        }
        return !ViewUtils.isPointInView(getFrameContainer(), getTouchX(), getTouchY());
    }

    /**
     * readIntentExtras must run first: the slide-in check and PhotoViewerFragment.newInstance read
     * the fields it fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the toolbar theme for this activity before the layout is inflated.
        ThemeCache.putTheme(this, getToolbarTheme());
        applyNavigationBarColor(ResourceUtils.resolveColor(this, R.color.black));
        setAdsSuppressed(true);
        readIntentExtras();
        if (slideInAnimation) {
            // Only the enter animation is overridden; 0 leaves the outgoing activity without an
            // animation.
            overridePendingTransition(R.anim.slide_horiz_in, 0);
        }
        setContentView(R.layout.photoviewer_activity);
        showMessageLong("", R.id.toolbar, false, true);
        applyStatusBarColor(Color.BLACK);
        initBackgroundView();
        swipeLayout = (AnySwipeLayout) findViewById(R.id.anySwipeId);
        if (swipeLayout != null) {
            swipeLayout.setCallback(this);
        }
        appBarLayout = findViewById(R.id.appbar);
        handler = new Handler();

        resetUiState();
        // Whenever the navigation bar becomes visible again, the hide countdown restarts.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A visibility value without the SYSTEM_UI_FLAG_HIDE_NAVIGATION bit means the
                // navigation bar is visible.
                boolean visible = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
                if (visible) {
                    scheduleHideFor(PhotoViewer.this);
                }
            }
        });
        // Keeps the screen on while this activity's window is shown, for example during video
        // playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gestureDetector = new GestureDetector(this, new TapGestureListener());

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager already holds the tagged fragment, so reusing it
        // avoids adding a second copy.
        pvFragment = (PhotoViewerFragment) fm.findFragmentByTag("PVFragment");
        if (pvFragment == null) {
            pvFragment = PhotoViewerFragment.newInstance(url, directUrl, fallbackUrl, false);
            if (isAdsSuspended()) {
                // Marks the content as NSFW only when ads are suspended; otherwise the fragment
                // keeps its own default.
                pvFragment.setNsfwContent(this.isAdsSuspended());
            }
            fm.beginTransaction()
                    .replace(R.id.frame_layout, pvFragment, "PVFragment")
                    .commit();
        }
        setShownFlag(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_photo_viewer, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * EventBus delivers this on the main thread, and only between onResume and onPause. The toggle
     * is then routed through the base class's runOnAdThread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ToggleControlsEvent pushEvent) {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                PhotoViewer.toggleViewerControls(PhotoViewer.this);
            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // An offset of 0 means fully expanded; any other value, such as a negative offset while
        // scrolled, means collapsed.
        appBarExpanded = i == 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Open, copy and share all act on getShareUrl. Home finishes the activity, and unknown ids
        // return false so other handlers can take them.
        switch (item.getItemId()) {
            case R.id.open_externally:
                LinkHandler.openHtmlLink(getShareUrl(), this);
                break;
            case R.id.copy:
                ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cb.setPrimaryClip(ClipData.newPlainText("Image URL", getShareUrl()));
                DialogUtils.showToast(R.string.link_media_copied, 5);
                break;
            case R.id.share:
                DialogUtils.shareText(null, getShareUrl(), this);
                break;
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }

        return true;
    }

    @Override
    protected void onPause() {
        // Mirrors the registrations in onResume, so events and offset updates stop while paused.
        EventBusHelper.unregisterSafely(this);
        appBarLayout.removeOnOffsetChangedListener(this);

        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            // Clears the window and decor backgrounds so only the swipe layout's color paints
            // behind the media. Any exception is swallowed.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().getDecorView().setBackgroundDrawable(null);
        } catch (Throwable t) {

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Removes the items inflated in onCreateOptionsMenu when the "edm" extra asked for an
        // empty menu.
        if (clearMenu && menu != null) {
            menu.clear();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBusHelper.registerSafely(this);
        appBarLayout.addOnOffsetChangedListener(this);
        showSwipeTutorial();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Each time focus returns, the controls hide again after 3 seconds.
        if (hasFocus) {
            scheduleHideControls();
        }
    }

    @Override
    public void finish() {
        // The transition override only applies after super.finish(), so the order matters.
        super.finish();
        if (slideOutOnFinish) {
            overridePendingTransition(0, R.anim.slide_horiz_out);
        }
    }

    /**
     * A banner that loads during a swipe would otherwise run, so ads are paused again while the
     * fullscreen flag is set.
     */
    @Override
    protected void onBannerLoaded() {
        super.onBannerLoaded();
        if (isFullscreen()) {
            pauseAds();
        }
    }

    /**
     * Hides the controls at once, dims the background to 0.8 and sets the fullscreen flag last.
     * onSwipeProgress does nothing until that flag is set.
     */
    @Override
    public void onSwipeStart() {
        hideControlsNow();
        // ViewUtils.makeActivityTranslucent runs only on the first swipe of this activity instance.
        if (!registered) {
            registered = true;
            ViewUtils.makeActivityTranslucent(this);
        }
        EventBus.getDefault().post(new ActivityRefHolder(this));
        setBackgroundAlpha(swipeLayout, 0.8f);
        checkDisplayCutout();
        setFullscreen(true);
    }

    @Override
    protected void readIntentExtras() {
        // Missing keys fall back to an empty string or the given boolean default; slide-in
        // defaults to on.
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String alreadyGotUrlForExtra = bundle.getString("url", "");
            url = alreadyGotUrlForExtra;
            fallbackUrl = bundle.getString("efu", "");
            directUrl = bundle.getString("dp", "");
            clearMenu = bundle.getBoolean("edm", false);
            disableAnimStart = bundle.getBoolean("edas", false);
            slideInAnimation = bundle.getBoolean("SAPVE", true);
        } else {
            // With no extras the activity finishes, and url stays null.
            finish();
        }
        // Runs in both branches, so originalUrl is null when there were no extras.
        originalUrl = url;
    }

    /**
     * Reads the mediaUrl field set by downloadMedia. REDDIT_V, MPD and M3U8 links go through
     * VideoMetaTask with a DownloadStarter; every other type goes to DownloadService under the
     * "DOWNLOADURL" extra.
     */
    public void startMediaDownload() {
        DialogUtils.showToast(R.string.download_media_started, 5);
        LinkClassifier.LinkType mediaFormat = LinkClassifier.classify(mediaUrl);
        if (mediaFormat == LinkClassifier.LinkType.REDDIT_V || mediaFormat == LinkClassifier.LinkType.MPD
                || mediaFormat == LinkClassifier.LinkType.M3U8) {
            DialogUtils.execute(
                    new VideoMetaTask(
                            new DownloadStarter(),
                            mediaUrl,
                            false
                    )
            );

        } else {
            Intent intent = new Intent(PhotoViewer.this, DownloadService.class);
            intent.putExtra("DOWNLOADURL", mediaUrl);
            startService(intent);
        }
    }

    String mediaUrl;

    public void downloadMedia(final String mediaUrl) {
        // Stored in the field because the runnable reads it only when it runs, so a second call
        // made before that replaces the URL that gets downloaded.
        this.mediaUrl = mediaUrl;
        UriPermissions.runWhenAccessGranted(new Runnable() {
            public void run() {
                startMediaDownload();
            }
        });

    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Fires only once a double tap has been ruled out, so double-tap gestures in the fragment
         * don't also toggle the controls.
         */
        public boolean onSingleTapConfirmed(MotionEvent event) {
            toggleControlsVisibility();
            return false;
        }
    }

    /**
     * Prefers directUrl and falls back to the original "url" extra when directUrl is empty by
     * StringUtils.isEmpty.
     */
    public String getShareUrl() {
        return (StringUtils.isEmpty(directUrl)) ? originalUrl : directUrl;
    }

    @Override
    public boolean isZoomed() {
        // Delegates to the fragment's canPan and reports false before the fragment exists.
        if (pvFragment != null) {
            return pvFragment.canPan();
        } else {
            return false;
        }
    }
}
