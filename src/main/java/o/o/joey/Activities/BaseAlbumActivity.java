/*
 * Base screen for viewing an album from the "url" extra. It starts with the VerticalViewPager
 * hidden and a loading spinner in the RecyclerView; subclasses provide the pager adapter, the grid
 * view and the download. When AppSettings.albumVolumeNav is on, volume keys change pages: paging
 * is locked, and a ValueAnimator fake-drags the pager across one page height, unlocking paging
 * again when it ends or is cancelled. Taps and AlbumEvent posts reapply the toolbar-visibility
 * preference from MediaPrefs. EventBus registration and the app bar offset listener are added in
 * onResume and removed in onPause.
 */
package o.o.joey.Activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.VerticalViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.AppBarLayout;

import app.sidebar.LoadingSpinnerAdapter;
import app.util5.ClipUtils;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.EventBusHelper;
import app.util5.FragmentPagerAdapterBase;
import app.util5.ResourceUtils;
import app.util5.UriPermissions;
import events.AlbumEvent;
import app.photoviewer.PhotoViewerFragment;

import theme.ResolvedTheme;
import theme.ThemeCache;
import theme.ThemeDefaults;

import app.link.LinkHandler;

import app.album.AlbumPhotoFragment;

import app.settings.AppSettings;

import app.prefs.MediaPrefs;

import o.o.joey.R;
import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import app.joey.Tutorial.TutorialMaster;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

abstract public class BaseAlbumActivity extends SlidingBaseActivity implements AppBarLayout.OnOffsetChangedListener, PhotoViewerFragment.StreamToggleListener {


    /**
     * Album link read from the "url" extra, or empty when that key is absent; used by copy, share
     * and open externally.
     */
    protected String albumUrl;
    VerticalViewPager viewPager;
    RecyclerView recyclerView;
    /**
     * True while the app bar offset is zero (fully expanded); onOffsetChanged updates it only
     * while the activity is resumed.
     */
    boolean expanded;
    AppBarLayout appBar;
    Handler handler;
    GestureDetector gestureDetector;
    /**
     * The current page-scroll animator, if any. startScrollAnimation cancels it before building a
     * new one, so the old fake drag is ended first.
     */
    Animator scrollAnimator;
    /**
     * False from lockPager until unlockPager. While false, volume-key presses are ignored, so a
     * second press cannot start a drag in the middle of an animation.
     */
    private boolean pagerEnabled = true;
    /**
     * Builds a 500 ms accelerating animator whose value runs from 0 to the pager height minus 1.
     * Each frame fake-drags by the change since the previous frame, so one run drags height - 1
     * pixels in total. Example: for a 1000 px pager with frames at 0, 120 and 400, the drags are
     * 0, 120 and 280, each negated when reverse is true. Each of the repeatCount extra runs
     * restarts the drag.
     */
    private Animator createScrollAnimator(final boolean reverse, int repeatCount) {
        ValueAnimator scrollAnimator = ValueAnimator.ofInt(0, viewPager.getHeight() - 1);
        scrollAnimator.addListener(new Animator.AnimatorListener() {
                                       @Override
                                       public void onAnimationStart(Animator animator) {

                                       }

                                       @Override
                                       public void onAnimationEnd(Animator animator) {
                                           // Ending the drag lets the pager settle on the page it
                                           // reached; then paging and volume keys are allowed
                                           // again.
                                           if (viewPager.isFakeDragging()) {
                                               viewPager.endFakeDrag();
                                           }
                                           unlockPager();
                                       }

                                       @Override
                                       public void onAnimationCancel(Animator animator) {
                                           // A cancel from startScrollAnimation lands here, which
                                           // closes the old drag before the new one begins.
                                           if (viewPager.isFakeDragging()) {
                                               viewPager.endFakeDrag();
                                           }
                                           unlockPager();
                                       }

                                       @Override
                                       public void onAnimationRepeat(Animator animator) {
                                           if (viewPager.isFakeDragging()) {
                                               viewPager.endFakeDrag();
                                           }
                                           // Each repeat is a fresh drag, so the stored offset
                                           // restarts at zero, in step with the animator value.
                                           scrollOffset = 0;
                                           viewPager.beginFakeDrag();
                                       }
                                   }

        );
        scrollAnimator.setInterpolator(new AccelerateInterpolator());
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentScrollOffset = (Integer) valueAnimator.getAnimatedValue();
                // fakeDragBy is relative, so only the difference since the last frame is passed
                // on.
                int scrollAmount = currentScrollOffset - scrollOffset;
                scrollOffset = currentScrollOffset;
                viewPager.fakeDragBy(scrollAmount * (reverse ? -1 : 1));
            }
        });
        scrollAnimator.setDuration(500);
        scrollAnimator.setRepeatCount(repeatCount);

        return scrollAnimator;
    }

    /**
     * Does nothing while paging is locked. The visible AlbumPhotoFragment gets the first chance:
     * if its scrollUp returns true, the key is used up there. Only otherwise, or when the primary
     * item is another type, does the pager animate to the previous page.
     */
    private void previousPageIfAllowed() {
        if (pagerEnabled) {
            if (getPagerAdapter() != null) {
                if (getPagerAdapter().getPrimaryItem() instanceof AlbumPhotoFragment) {
                    AlbumPhotoFragment fragment = ((AlbumPhotoFragment) getPagerAdapter().getPrimaryItem());
                    if (fragment.scrollUp()) {
                        return;
                    }
                }
            }
            scrollToPrevious(viewPager.getCurrentItem());
        }
    }

    /**
     * Mirror of previousPageIfAllowed: the fragment's scrollDown gets the first chance before the
     * pager animates to the next page.
     */
    private void nextPageIfAllowed() {
        if (pagerEnabled) {
            if (getPagerAdapter() != null) {
                if (getPagerAdapter().getPrimaryItem() instanceof AlbumPhotoFragment) {
                    AlbumPhotoFragment fragment = ((AlbumPhotoFragment) getPagerAdapter().getPrimaryItem());
                    if (fragment.scrollDown()) {
                        return;
                    }
                }
            }
            scrollToNext(viewPager.getCurrentItem());
        }
    }

    private void switchToGrid() {
        showGrid();
    }


    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            resetScrollState();
            if (getSupportActionBar() == null) {
                return;
            }
            getSupportActionBar().hide();
        }
    };

    /**
     * Animator value seen at the last update frame, used to turn absolute values into per-frame
     * drag amounts. It is reset to zero before each run and each repeat.
     */
    private int scrollOffset = 0;


    private void resetScrollState() {
    }

    /**
     * Does nothing without an action bar. If the preference hides media controls, the bar is
     * hidden. Otherwise the app bar is expanded before the toolbar is shown, so it is not left
     * collapsed.
     */
    private void updateControls() {
        if (getSupportActionBar() == null) {
            return;
        }
        if (!MediaPrefs.getInstance().isMediaControlsVisible()) {
            getSupportActionBar().hide();
        } else {
            appBar.setExpanded(true);
            getSupportActionBar().show();
        }
    }


    /**
     * Called with the pager already locked. A drag starts only when the adapter has pages, the
     * pager has children and beginFakeDrag succeeds. Every other path unlocks the pager at once;
     * the success path unlocks it in the animator's end or cancel callback.
     */
    private void startScrollAnimation(final boolean reverse, int repeatCount) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }

        if (getPagerAdapter() != null
                && getPagerAdapter().getCount() > 0
                && viewPager.getChildCount() > 0) {
            // Reset before the first frame of the new animator, so its first step is measured from
            // 0.
            scrollOffset = 0;
            scrollAnimator = createScrollAnimator(reverse, repeatCount);
            if (viewPager.beginFakeDrag()) {
                scrollAnimator.start();
            } else {
                unlockPager();
            }
        } else {
            unlockPager();
        }
    }


    private void bindViews() {
        viewPager = (VerticalViewPager) findViewById(R.id.viewPager);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }


    /**
     * May return null; all three callers in this class check for null before using it.
     */
    protected abstract FragmentPagerAdapterBase getPagerAdapter();

    /**
     * A missing "url" key gives an empty string; no extras at all finishes the activity.
     */
    protected void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            albumUrl = extras.getString("url", "");
        } else finish();
    }


    /**
     * Volume events are consumed on both down and up, so normal volume handling does not see them,
     * but paging acts only on ACTION_DOWN: one press moves one page. Volume down goes back and
     * volume up goes forward; any other key returns false.
     */
    public boolean onVolumeKey(int keyCode, KeyEvent keyEvent) {

        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            previousPageIfAllowed();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            nextPageIfAllowed();
            return true;
        }
        return false;
    }

    abstract protected void showGrid();


    protected void showRecycler() {
        viewPager.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getToolbarTextColor() {
        return PhotoViewer.getBackgroundColor();
    }

    @Override
    protected ResolvedTheme getToolbarTheme() {
        return new ResolvedTheme(ThemeDefaults.get());
    }

    @Override
    public void onStreamSettingChanged() {
        DialogUtils.showToast(R.string.stream_video_setting_changed_album, 4);
    }

    @Override
    protected boolean shouldHideAdFrame() {
        return true;
    }

    @Override
    protected boolean usesFullscreenLayout() {
        return false;
    }

    @Override
    protected boolean isNightLayoutEnabled() {
        return true;
    }

    @Override
    public boolean areAdsDisabled() {
        return super.areAdsDisabled() || PhotoViewer.isUnderSizeLimit();
    }

    /**
     * Volume keys go to onVolumeKey only while AppSettings.albumVolumeNav is true; all other keys,
     * and volume keys when it is false, use normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (AppSettings.albumVolumeNav) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    return onVolumeKey(keyCode, event);
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    return onVolumeKey(keyCode, event);
                default:
                    return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Every touch goes to the tap detector before normal dispatch. An exception from either call
     * is swallowed, and the event is then reported as unhandled (false).
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        try {
            gestureDetector.onTouchEvent(ev);
            handled = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        }
        return handled;
    }

    /**
     * Pairs with the slide_up enter transition set in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out);
    }

    /**
     * Restores paging and volume navigation. It runs when a scroll animation ends or is cancelled,
     * and whenever one cannot start.
     */
    public void unlockPager() {
        viewPager.enablePaging();
        pagerEnabled = true;
    }

    private void lockPager() {
        viewPager.disablePaging();
        pagerEnabled = false;
    }

    /**
     * Paging stays locked for the whole animation, so user swipes do not fight the fake drag.
     * reverse = true negates every drag step, and a repeat count of 0 means a single run.
     */
    private void scrollToPrevious(int position) {
        lockPager();
        startScrollAnimation(true, 0);
    }

    private void scrollToNext(int position) {
        lockPager();
        startScrollAnimation(false, 0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved state is not passed to super, so the fragment framework restores nothing from
        // it on recreation.
        super.onCreate(null);
        ThemeCache.putTheme(this, getToolbarTheme());
        applyNavigationBarColor(ResourceUtils.resolveColor(this, R.color.black));
        setAdsSuppressed(true);
        // Enter transition, paired with the slide_out in finish.
        overridePendingTransition(R.anim.slide_up, 0);
        setContentLayout(R.layout.album_activity);
        showMessageLong("", R.id.toolbar, false, false);
        applyStatusBarColor(0xFF000000);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        handler = new Handler();

        // Views must be bound before setupLayoutManager and setupAdapter use them.
        bindViews();

        setupLayoutManager();

        readIntentExtras();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        resetScrollState();

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
            }

        });
        // Applies the toolbar preference once at start; later taps and AlbumEvents apply it again.
        updateControls();
        // dispatchTouchEvent passes every event to this detector.
        gestureDetector = new GestureDetector(BaseAlbumActivity.this, new TapGestureListener());

        setShownFlag(true);

        // Runs last, after views, layout manager and extras are ready.
        setupAdapter();

    }

    private void setupLayoutManager() {
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(recyclerView.getContext()));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_imgur_album_activity, menu);
        // The checkbox starts from the current AppSettings flag.
        menu.findItem(R.id.album_volume_nav).setChecked(AppSettings.albumVolumeNav);
        return true;
    }


    /**
     * Registered only between onResume and onPause. The handler runs on the main thread and passes
     * updateControls to runOnAdThread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AlbumEvent event) {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                BaseAlbumActivity.this.updateControls();
            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        BaseAlbumActivity.this.expanded = verticalOffset == 0;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.album_volume_nav:
                // Flips the check and saves the new value under the "AlbumVolumeNav" preference
                // key.
                item.setChecked(!item.isChecked());
                AppSettings.prefs.edit().putBoolean("AlbumVolumeNav", item.isChecked()).apply();
                return true;

            case R.id.copy: {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipUtils.createClip("Album URL", albumUrl));
                DialogUtils.showToast(R.string.link_album_copied, 5);
                return true;
            }

            case R.id.download_album:
                // downloadAlbum runs only once UriPermissions reports that access has been
                // granted.
                UriPermissions.runWhenAccessGranted(new Runnable() {
                    @Override
                    public void run() {
                        downloadAlbum();
                    }
                });
                return true;

            case R.id.open_externally:
                LinkHandler.openHtmlLink(this.albumUrl, this);
                return true;

            case R.id.gridView:
                switchToGrid();
                return true;
            case R.id.share:
                DialogUtils.shareText(this.albumUrl, this.albumUrl, this);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Undoes exactly what onResume adds, so AlbumEvents and offset changes reach only a resumed
     * activity.
     */
    @Override
    protected void onPause() {
        EventBusHelper.unregisterSafely(this);
        appBar.removeOnOffsetChangedListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusHelper.registerSafely(this);
        appBar.addOnOffsetChangedListener(this);


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * onSingleTapConfirmed fires only after the double-tap timeout passes with no second tap, so a
     * double tap does not reapply the toolbar preference. Returning false leaves the tap
     * unclaimed.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            BaseAlbumActivity.this.updateControls();
            return false;
        }
    }

    /**
     * Default state before content arrives: pager hidden, RecyclerView showing a
     * LoadingSpinnerAdapter. Subclasses may override it.
     */
    protected void setupAdapter() {
        viewPager.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(new LoadingSpinnerAdapter());
    }

    abstract protected void startDownload();

    /**
     * Shows at most one dialog per call: the swipe-up hint until "AVS" is marked, after that the
     * volume-navigation hint until "AVN" is marked. Each key is marked before its dialog is shown,
     * and both dialogs can only be closed with the OK button.
     */
    protected void showTutorial() {
        if (!TutorialMaster.getPrefs().allShown("AVS")) {
            TutorialMaster.getPrefs().markShown("AVS");
            DialogUtils.showDialog(
                    DialogUtils2.builder(this)
                            .title(R.string.album_swipe_up_title)
                            .content(R.string.album_swipe_up_content)
                            .cancelable(false)
                            .positiveText(R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    materialDialog.dismiss();
                                }
                            })
                            .build());
        } else if (!TutorialMaster.getPrefs().allShown("AVN")) {
            TutorialMaster.getPrefs().markShown("AVN");
            DialogUtils.showDialog(
                    DialogUtils2.builder(this)
                            .title(R.string.album_vol_nav_title)
                            .content(R.string.album_album_nav_content)
                            .positiveText(R.string.ok)
                            .cancelable(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    materialDialog.dismiss();
                                }
                            })
                            .build());
        }
    }

    /**
     * Public entry point used by the download menu item once access is granted; the actual work is
     * the subclass's startDownload.
     */
    public void downloadAlbum() {
        startDownload();
    }

}
