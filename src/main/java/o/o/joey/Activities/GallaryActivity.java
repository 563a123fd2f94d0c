/*
 * Shows a full-screen vertical pager of posts taken from a ContributionFeedFragment that the
 * launcher placed in ObjectCache, with pages supplied by a FeedPresenter through a
 * PostPagerAdapter. When the volume-navigation setting is on, a volume key press disables
 * navigation, and a ValueAnimator then fake-drags the VerticalViewPager across one page height;
 * the animator's end or cancel callback turns navigation back on. The presenter reports back
 * through updateView, onImageDone and onVideoDone, and page fragments reach the presenter through
 * getPresenter. finish publishes the current index as a sticky ListingPosition event, and
 * downloads go either to a video-metadata task or to DownloadService depending on the URL.
 */
package o.o.joey.Activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;

import androidx.fragment.app.RefreshableFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.VerticalViewPager;

import cache.ObjectCache;
import app.comments2.ContributionFeedFragment;
import app.download2.DownloadStarter;
import app.download2.VideoMetaTask;
import org.greenrobot.eventbus.EventBus;
import app.holder.ArticleHolder;
import app.holder.MenuHolder;
import app.holder.PostHolder;
import app.holders.ListingPosition;
import app.feed2.BasePresenter;
import app.feed2.FeedPresenter;
import app.feed2.PostPagerAdapter;
import app.fragments.BasePageFragment;
import app.fragments.ErrorCardFragment;
import app.fragments.LoadingCardFragment;
import app.cache.PrecacheManager;
import app.settings.AppSettings;
import org.apache.commons.lang3.StringUtils;
import theme.ResolvedTheme;
import theme.ThemeCache;
import theme.ThemeUtils;
import app.util5.UiHelper;
import app.util5.UriPermissions;

import o.o.joey.Download.DownloadService;
import o.o.joey.R;

/**
 * Serves both as the presenter's view (View2) and as the host that page fragments ask for the
 * shared FeedPresenter.
 */
public abstract class GallaryActivity 
        extends SlidingBaseActivity 
        implements BasePresenter.View2, BasePageFragment.PresenterHost {

    /**
     * Written by downloadMedia before the permission check, so that startDownload2, which runs
     * later from the granted-access callback, can read it.
     */
    String mediaUrl;
    /**
     * Created in onCreate on the main thread; scheduleHideUi clears every pending callback before
     * posting, so at most one delayed hide is queued.
     */
    Handler handler;
    /**
     * Most recent auto-scroll animator; startAutoScroll cancels it if it is still running and
     * starts the next slide only from its end callback.
     */
    Animator slideAnimator;
    PostPagerAdapter pagerAdapter;
    FeedPresenter galleryLoader;
    /**
     * Index read from the launching Intent, or -1 when the extra is absent, and passed to
     * FeedPresenter as the page to open on.
     */
    int startPosition;
    VerticalViewPager viewPager;
    /**
     * Feed taken from ObjectCache; if it stays null, onCreate finishes early, and finish returns
     * it inside ListingPosition.
     */
    ContributionFeedFragment post;
    /**
     * False from disableNavigation until enableNavigation; while it is false, volume presses are
     * dropped, so a second slide cannot start in the middle of one.
     */
    private boolean navigationEnabled = true;
    Runnable hideSystemUiTask = new Runnable() {
        @Override
        public void run() {
            hideSystemUi();
        }
    };

    // Track the accumulated animation offset so we can compute deltas
    private int animatedOffset = 0;

    /**
     * Creates an animator that scrolls the ViewPager by one page height
     * through fake dragging.
     */
    private Animator createAutoScrollAnimator(boolean reverse, int repeatCount) {

        // The range stops one pixel short of the pager height: for a 1920 px pager the animator
        // runs 0..1919, so the summed fake drags total 1919 px before endFakeDrag lets the pager
        // settle.
        int scrollRange = viewPager.getHeight() - 1;
        ValueAnimator animator = ValueAnimator.ofInt(0, scrollRange);

        // Each exit path ends an active fake drag first, so the pager is not left in a dragging
        // state.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // A finished slide ends the drag, posts MenuHolder on the default EventBus and
                // re-enables the navigation that slidePrevious or slideNext disabled.
                if (viewPager.isFakeDragging())
                    viewPager.endFakeDrag();

                EventBus.getDefault().post(new MenuHolder());
                enableNavigation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancelled slide posts PostHolder rather than MenuHolder; both paths re-enable
                // navigation.
                if (viewPager.isFakeDragging())
                    viewPager.endFakeDrag();
                EventBus.getDefault().post(new PostHolder());
                enableNavigation();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Restarts the drag and zeroes the offset so each loop's deltas begin from 0.
                // Every caller shown passes a repeat count of 0, so this runs only if that
                // changes.
                if (viewPager.isFakeDragging())
                    viewPager.endFakeDrag();
                //reset so the next loop scrolls from 0
                animatedOffset = 0;
                viewPager.beginFakeDrag();
            }
        });

        // Accelerating interpolation for the scroll
        animator.setInterpolator(new AccelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // fakeDragBy takes relative distances, so the cumulative animated value becomes a
                // step. Values 0, 300 and 750 give drags of 300 and then 450, and reverse negates
                // each step.
                int totalOffset = (int) valueAnimator.getAnimatedValue();
                int delta = totalOffset - animatedOffset;
                animatedOffset = totalOffset;
                viewPager.fakeDragBy(delta * (reverse ? -1 : 1));
            }
        });

        // Each pass lasts 500 ms, and repeatCount adds extra passes after the first.
        animator.setDuration(500);
        animator.setRepeatCount(repeatCount);

        return animator;
    }

    /**
     * Does nothing while a slide is running; otherwise starts a backward slide.
     */
    private void goToPreviousPage() {
        if (navigationEnabled)
            slidePrevious(viewPager.getCurrentItem());
    }

    private void goToNextPage() {
        if (navigationEnabled)
            slideNext(viewPager.getCurrentItem());
    }

    private void onPagerReady() {
    }

    /**
     * Any Throwable is swallowed. setSystemUiVisibility replaces the whole flag set, so only
     * LOW_PROFILE remains set afterwards.
     */
    private void hideSystemUi() {
        try {
            int flags = android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        } catch (Throwable e) {}
    }

    /**
     * Positions at or beyond the adapter count are ignored; with 5 pages, position 5 leaves the
     * pager where it is.
     */
    private void selectPage(int position, boolean smoothScroll) {
        if (viewPager.getAdapter().getCount() > position)
            viewPager.setCurrentItem(position, smoothScroll);
    }

    /**
     * playRunnable checks the state the slide needs and re-enables navigation on every early exit,
     * so navigation cannot stay disabled. If an earlier slide is still running, the new one is
     * chained: a listener is added, then cancel() fires that animator's cancel and end callbacks,
     * and the added end callback starts the new slide.
     */
    private void startAutoScroll(final boolean slideBack, final int reverseTimes) {
        final GallaryActivity self = this;
        Runnable playRunnable = new Runnable() {

            @Override
            public void run() {
                // The adapter or pager may not exist yet, for example when onCreate finished
                // early; navigation is restored before returning.
                if (pagerAdapter == null ||
                        viewPager == null) {
                    self.enableNavigation();
                    return;
                }

                int PAGER_SIZE = pagerAdapter.getCount();

                // A slide needs at least one page and a laid-out child view; otherwise navigation
                // is re-enabled and nothing moves.
                if (PAGER_SIZE > 0 &&
                        viewPager.getChildCount() > 0) {

                    // Reset animated offset for fresh slide
                    animatedOffset = 0;

                    // The animator is rebuilt for every slide because its range depends on the
                    // pager's current height.
                    self.slideAnimator = self.createAutoScrollAnimator(slideBack, reverseTimes);

                    //Cancel any gesture first
                    if (viewPager.isFakeDragging())
                        viewPager.endFakeDrag();

                    // Reset the touch state with a cancel event
                    viewPager.onInterceptTouchEventSuper(
                            MotionEvent.obtain(0, 0,
                                    MotionEvent.ACTION_CANCEL, 0, 0, 0));

                    // If the pager will not begin a fake drag, the animator never starts, so
                    // nothing else would re-enable navigation; the else branch does it here.
                    if (viewPager.beginFakeDrag())

                        self.slideAnimator.start();

                    else
                        self.enableNavigation();


                } else {
                    self.enableNavigation();
                }
            }
        };

        if (self.slideAnimator != null) {
            if (self.slideAnimator.isRunning()) {
                self.slideAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        playRunnable.run();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                self.slideAnimator.cancel();
            } else {
                playRunnable.run();
            }
        } else {
            playRunnable.run();
        }
    }

    /**
     * Disables navigation before the slide starts; it comes back through the animator's end or
     * cancel callback or an early exit in startAutoScroll.
     */
    private void slidePrevious(int index) {
        disableNavigation();
        startAutoScroll(true, 0);
    }

    private void slideNext(int index) {
        disableNavigation();
        startAutoScroll(false, 0);
    }

    /**
     * Restarts the countdown: if the navigation bar appears at 0 ms, the UI is hidden at 3000 ms,
     * and each new appearance pushes that back.
     */
    private void scheduleHideUi() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(hideSystemUiTask, 3000);
    }

    /**
     * Any non-DOWN action, such as the matching key-up, is consumed without acting, so each press
     * moves only once. Volume down goes to the previous page and volume up to the next; returning
     * true keeps the system from handling the key.
     */
    public boolean handleVolumeKey(int keyCode, KeyEvent event) {
        int action = event.getAction();

        if (action != KeyEvent.ACTION_DOWN) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            goToPreviousPage();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            goToNextPage();
            return true;
        }

        return false;
    }

    /**
     * A fixed pure-AMOLED light theme, whatever the user's setting; onCreate also stores it in
     * ThemeCache.
     */
    @Override
    protected ResolvedTheme getToolbarTheme() {
        return new ResolvedTheme(ThemeUtils.createPureAmoledLight());
    }

    /*
    Notifies the adapter of changes and refreshes the current page.
     */
    @Override
    public void updateView(boolean playMedia) {
        PagerAdapter adapter = pagerAdapter;

        // The adapter is null until onCreate builds it and stays null when onCreate finished
        // early.
        if (adapter == null) return;

        adapter.notifyDataSetChanged();

        // Only the visible page is refreshed, and only if it implements RefreshableFragment.
        Object currentPost = pagerAdapter.getPrimaryItem();
        if (currentPost != null && currentPost instanceof RefreshableFragment) {
            ((RefreshableFragment) currentPost).refreshContent(true);
        }
    }

    @Override
    public void onImageDone() {
        viewPager.getCurrentItem();

        // If the visible page is an ErrorCardFragment, the pager slides backward; otherwise
        // ArticleHolder is posted on the EventBus.
        Object currentPost = pagerAdapter.getPrimaryItem();
        if (currentPost instanceof ErrorCardFragment) {
            startAutoScroll(true, 0);
        } else {
            EventBus.getDefault().post(new ArticleHolder());
        }
    }


    @Override
    protected boolean usesFullscreenLayout() {
        return true;
    }

    @Override
    public void setCurrentPage(int page, boolean smoothScroll) {
        selectPage(page, smoothScroll);
    }

    /**
     * With galleryVolumeNav off, every key passes through unchanged; with it on, only the two
     * volume keys are taken over.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();

        if (!AppSettings.galleryVolumeNav)
            return super.dispatchKeyEvent(event);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return handleVolumeKey(keyCode, event);
        }

        return super.dispatchKeyEvent(event);
    }



    /**
     * super.finish runs before the exit animation is overridden. The position is posted sticky, so
     * a subscriber that registers later still receives the last ListingPosition. Any Throwable in
     * the body is swallowed.
     */
    @Override
    public void finish() {
        try {
            super.finish();
            overridePendingTransition(0, R.anim.slide_out);
            //alert to update index
            if (viewPager != null) {
                int position = viewPager.getCurrentItem();
                EventBus.getDefault()
                        .postSticky(new ListingPosition(post,
                                position));
            }
        } catch (Throwable e) {}
    }

    /**
     * Paging and the flag change together; disableNavigation is the exact counterpart.
     */
    public void enableNavigation() {
        viewPager.enablePaging();
        navigationEnabled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Created before super.onCreate so that the visibility listener and scheduleHideUi always
        // have a handler.
        handler = new Handler();

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);

        // Passing null instead of savedInstanceState means no fragment state is restored, so the
        // pager is always rebuilt from the cached post.
        super.onCreate(null);
        ThemeCache.putTheme(this, getToolbarTheme());

        overridePendingTransition(R.anim.slide_up, 0);
        setAdsSuppressed(true);
        applyStatusBarColor(Color.BLACK);
        setContentLayout(R.layout.gallary_activity);

        // Outside dark theme, the system UI is hidden now and hidden again 3 s after the
        // navigation bar reappears.
        if (!isDarkThemeEnabled()) {
            //hide the system UI and hide it again once the navigation comes back
            hideSystemUi();

            getWindow()
                    .getDecorView()
                    .setOnSystemUiVisibilityChangeListener(
                            new android.view.View.OnSystemUiVisibilityChangeListener() {
                                @Override
                                public void onSystemUiVisibilityChange(int visibilityFlags) {
                                    // The navigation bar counts as visible when the
                                    // HIDE_NAVIGATION bit is clear in the reported flags.
                                    boolean visible = (visibilityFlags & android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
                                    if (visible) {
                                        scheduleHideUi();
                                    }
                                }
                            });
        }

        viewPager = (VerticalViewPager) findViewById(R.id.verticalViewPager);

        // readIntentExtras may call finish without stopping onCreate, so the null check below is
        // what stops setup.
        readIntentExtras();

        if (getPostData() == null) {
            finish();
            return;
        }

        // The presenter gets the post, the start index and true; the adapter draws its pages from
        // that presenter.
        galleryLoader = new FeedPresenter(this, getPostData(), startPosition, true);
        pagerAdapter = new PostPagerAdapter(getSupportFragmentManager(), galleryLoader);
        viewPager.setAdapter(pagerAdapter);
        onPagerReady();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is null when onCreate returned early, hence the guard.
        if (galleryLoader != null)
            galleryLoader.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes PrecacheManager with the current post each time the screen returns to the
        // foreground.
        PrecacheManager.getInstance().refreshFragment(getPostData());
    }

    @Override
    public void onVideoDone() {
        viewPager.getCurrentItem();

        Object currentPost = pagerAdapter.getPrimaryItem();

        // A LoadingCardFragment as the visible page triggers a backward slide; any other page
        // posts ArticleHolder.
        if (currentPost instanceof LoadingCardFragment) {
            startAutoScroll(true, 0);
        } else {
            EventBus.getDefault().post(new ArticleHolder());
        }
    }

    @Override
    protected void readIntentExtras() {

        Bundle bundle = getIntent().getExtras();

        // Without extras the method returns and leaves post null, so onCreate then finishes.
        if (bundle == null)
            return;

        final String postDta = bundle.getString("oisdlk3232iodzfl", null);
        // A missing cache key, or a cache entry that is not a ContributionFeedFragment, ends the
        // activity at once.
        if (postDta == null) {
            finish();
            return;
        }


        Object objData = ObjectCache.getInstance().get(postDta);

        if (objData instanceof ContributionFeedFragment) {
            this.post = (ContributionFeedFragment) objData;
        } else {
            finish();
            return;
        }

        // Defaults to -1 when the launcher passed no start index.
        startPosition = bundle.getInt("KL300", -1);
    }

    @Override
    public void disableNavigation() {
        viewPager.disablePaging();
        navigationEnabled = false;
    }

    /**
     * Throws unless called on the main thread, then passes the runnable to runOnAdThread.
     */
    @Override
    public void runOnUi(Runnable runnable) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread())
            throw new IllegalStateException("Can only be called from Main Thread");

        runOnAdThread(runnable);
    }

    public void startDownload2() {
        UiHelper.showShortToastRes(R.string.download_media_started, 5);

        // StringUtils.contains returns false for a null URL, so only non-null links containing
        // v.redd.it take the VideoMetaTask path on the thread pool; everything else goes to
        // DownloadService.
        if (StringUtils.contains(mediaUrl, "v.redd.it")) {
            UiHelper.executeOnThreadPool(new VideoMetaTask(new DownloadStarter(), mediaUrl, false));
        } else {
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("DOWNLOADURL", mediaUrl);
            startService(intent);
        }
    }

    public void downloadMedia(String url) {
        mediaUrl = url;
        // The download starts only from the granted-access callback, which reads the mediaUrl
        // field set just above.
        UriPermissions.runWhenAccessGranted(new Runnable() {
            @Override
            public void run() {
                startDownload2();
            }
        });
    }

    protected ContributionFeedFragment getPostData() {
        return post;
    }

    /**
     * Null until onCreate has built the presenter.
     */
    @Override
    public FeedPresenter getPresenter() {
        return galleryLoader;
    }
}
