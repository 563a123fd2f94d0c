/*
 * Shows the comments for one submission in one of two modes, chosen in onCreate by whether
 * readIntentExtras found a ContributionFeedFragment in ObjectCache. If none was found, a single
 * comment fragment goes into the frame layout. If one was found, a swipeable pager of posts is
 * driven by a FeedPresenter and PostPagerAdapter. readIntentExtras must run before any views are
 * set up, because it resolves the ids, flags and feed that both modes use. The pager,
 * swipeNext/swipePrevious and a fake-drag animator share the swipe state, and every animation path
 * ends in enableSwipe2. Key presses, tutorials and the final pager position are passed to other
 * code through EventBus.
 */
package o.o.joey.Activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebChromeClient;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.accounts.AccountManager2;
import app.browser.CommentFragment;
import app.browser.InternalBrowserFragment;
import app.browser.ViewUtils;
import app.cache.PrecacheManager;
import app.comments2.ContributionFeedFragment;
import app.feed2.BasePresenter;
import app.feed2.FeedPresenter;
import app.feed2.PostPagerAdapter;
import app.fragments.BasePageFragment;
import app.fragments.ErrorCardFragment;
import app.fragments.LoadingCardFragment;
import app.holder.ActivityOwner;
import app.holder.ActivityToggleHolder;
import app.holder.ArticleHolder;
import app.holder.PlaceholderL1;
import app.holders.ListingPosition;
import events.SwipeAnimationCancelled;
import events.SwipeAnimationFinished;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;
import app.prefs.CommentPrefs;
import app.prefs.TtsPrefs;
import app.prefs.ViewPrefs;
import app.settings.AppSettings;
import app.submission.CardItem;
import app.ui3.ClickListener;
import app.util4.OrientationHelper;
import app.util5.AppUtils;
import app.util5.ContributionCache;
import app.util5.DisplayUtils;
import app.util5.FragmentHolder;
import app.util5.RemoteConfig;
import app.util5.UiHelper;

import comments.CommentActivityRunnable;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import cache.ObjectCache;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import net.dean.jraw.models.Submission;

import o.o.joey.CustomViews.CustomViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

public class CommentActivity extends SlidingBaseActivity implements InternalBrowserFragment.FullscreenHost, BasePresenter.View2, BasePageFragment.PresenterHost {

    /**
     * Shown only in pager mode; it stays hidden, with no adapter, when submissionData is null.
     */
    CustomViewPager viewPager;
    View frameLayout;
    View streamContainer;
    FloatingActionButton fab;
    View commentControlContainer;
    Fragment fragment;
    String subreddit;
    String submissionId;
    String submissionToken;
    PostPagerAdapter pagerAdapter;
    FeedPresenter commentAdapter;
    TabLayout tabLayout;
    int currentPage;
    boolean isNsfw;
    boolean isSpoiler;
    View backButtonLeft;
    View backButtonRight;
    View navigationContainer;
    View ttsContainer;
    /**
     * True between enterFullscreen and exitFullscreen. While it is set, isDarkThemeEnabled returns
     * true and shouldHideStatusBar returns false.
     */
    boolean isFullScreen = false;
    FrameLayout fullScreenContainer;
    Submission submission;
    /**
     * The most recent swipe animator. animateSwipe cancels it before building a new one, so only
     * one fake drag runs at a time.
     */
    Animator animator;
    boolean isNoParticipation;
    private boolean swipeEnabled = true;
    /**
     * Set once either swipe tutorial snackbar has been shown. It stops maybeShowSwipeTutorial and
     * the page listener from showing another one in this activity instance.
     */
    private boolean tutorialShown = false;
    /**
     * Last animated value seen by the update listener. Each fake-drag step is the difference from
     * this value, so it must be 0 at the start of every run and every repeat.
     */
    private int scrollOffset = 0;
    String highlightContext;
    int highlightContextCount;
    boolean openLink;
    boolean expandLinks;

    @Override
    public void setCurrentPage(final int pageNumber, final boolean smoothScroll) {
        selectPage(pageNumber, smoothScroll);
    }

    /**
     * Feed taken from ObjectCache in readIntentExtras. A null value means single-post mode: no
     * pager, no presenter and no restored page.
     */
    ContributionFeedFragment submissionData;

    protected ContributionFeedFragment getSubmissionData() {
        return submissionData;
    }

    /**
     * Builds an accelerating 0 to (width - 1) int animation over 500 ms that fake-drags the pager
     * by each frame's change, so one run drags almost exactly one page width. With sizeLow true
     * every step is negated; negative fakeDragBy offsets scroll ViewPager toward the next page,
     * and positive ones toward the previous page. The caller must begin a fake drag before
     * starting the animator.
     */
    private Animator createAnimator(final boolean sizeLow, final int repeatCount) {
        int animValue = viewPager.getWidth() - 1;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, animValue);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            // Android calls onAnimationEnd after onAnimationCancel, so this flag keeps a cancelled
            // run from also posting SwipeAnimationFinished.
            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Ending the fake drag lets the pager settle onto a page. Any throwable is
                // swallowed so the finished event and enableSwipe2 still run.
                try {
                    if (viewPager != null && viewPager.isFakeDragging()) {
                        viewPager.endFakeDrag();
                    }
                } catch (Throwable t) {
                }
                if (!cancelled) {
                    EventBus.getDefault().post(new SwipeAnimationFinished());
                }
                // Swipe is re-enabled on every end, whether the run was cancelled or not.
                enableSwipe2();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (viewPager != null && viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
                cancelled = true;
                EventBus.getDefault().post(new SwipeAnimationCancelled());
                enableSwipe2();
            }

            // Each repeat closes the current drag and opens a fresh one from offset 0, so every
            // repeat drags one more page width on its own.
            @Override
            public void onAnimationRepeat(Animator animator) {
                if (viewPager != null && viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
                scrollOffset = 0;
                if (viewPager != null)
                    viewPager.beginFakeDrag();
            }
        });
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try {
                    // Example: with a width of 1081 the values run 0 to 1080. Frames at 0, 200 and
                    // 600 give drags of 0, 200 and 400, which are negated when sizeLow is true.
                    int value = (int) valueAnimator.getAnimatedValue();
                    int dragResult = value - scrollOffset;
                    scrollOffset = value;
                    if (viewPager != null) {
                        int multiplier = 1;
                        if (sizeLow) {
                            multiplier = -1;
                        }
                        viewPager.fakeDragBy(dragResult * multiplier);
                    }
                } catch (Throwable e) {
                }
            }
        });
        valueAnimator.setDuration(500);
        // A repeat count of 0, as swipeNext and swipePrevious pass, means a single run.
        valueAnimator.setRepeatCount(repeatCount);
        return valueAnimator;
    }


    private void closeActivity() {
        finish();
    }

    /**
     * Closes at once unless the confirm preference is on; otherwise it shows a dialog whose
     * positive button finishes the activity. Ticking the checkbox stores the preference as false
     * right away, even if the dialog is then cancelled, so later back presses skip the dialog.
     */
    private void showExitDialog() {
        CommentPrefs commentPrefs = CommentPrefs.getInstance();
        if (commentPrefs.isShouldConfirmGoBack()) {
            MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(this);
            builder.title(R.string.goback_title)
                    .positiveText(R.string.goback_action)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction which) {
                            closeActivity();
                        }
                    }).negativeText(R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction which) {
                            materialDialog.dismiss();
                        }
                    })
                    .checkBoxPrompt(getString(R.string.dont_ask_again), false, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            CommentPrefs.getInstance().setShouldConfirmGoBack(!b);
                        }
                    });
            UiHelper.showFullscreenDialog(builder.build());
        } else {
            closeActivity();
        }
    }

    /**
     * While volume navigation is on and FragmentHolder holds a CommentFragment, both volume keys
     * are consumed fully. ACTION_DOWN posts ActivityToggleHolder (true for up, false for down),
     * and ACTION_UP also returns true, so the system volume never changes. The headset hook posts
     * ActivityOwner on ACTION_DOWN but still passes the event on to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keycode = event.getKeyCode();

        Fragment currentFragment = FragmentHolder.getInstance().getFragment();

        if (AppSettings.commentVolumeNav && currentFragment instanceof CommentFragment) {
            if (keycode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    EventBus.getDefault().post(new ActivityToggleHolder(this, true));
                    return true;
                }
            } else if (keycode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    EventBus.getDefault().post(new ActivityToggleHolder(this, false));
                    return true;
                }
            }
        }

        if (TtsPrefs.getInstance().isUseHeadsetHook() && keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                EventBus.getDefault().post(new ActivityOwner(this));
            }
        }

        return super.dispatchKeyEvent(event);
    }

    private void showSwipeTutorial() {
        tutorialShown = true;
        String text = AppUtils.getString2(R.string.how_to_swipe_between_posts_tutorial);
        // The snackbar stays for 30000 ms and is keyed by the same name that
        // maybeShowSwipeTutorial checks.
        TutorialMaster.showTextSnackbar(30000L, "HOW_TO_SWIPE_BETWEEN_POSTS", text, false);
    }

    private void maybeShowSwipeTutorial() {
        if (!TutorialMaster.getPrefs().allShown("HOW_TO_SWIPE_BETWEEN_POSTS") && !tutorialShown && viewPager != null) {
            // Posting onto the pager's queue defers the runnable until the current layout pass has
            // finished.
            viewPager.post(new CommentActivityRunnable(this));
        }
    }

    /**
     * Requires the pager adapter, which onCreate sets only in pager mode.
     */
    private void selectPage(int pageNumber, boolean smoothScroll) {
        // Only page numbers below the adapter's getCount() are selected. Others are ignored.
        if (viewPager.getAdapter().getCount() > pageNumber) {
            viewPager.setCurrentItem(pageNumber, smoothScroll);
        }
    }

    /**
     * Cancelling the old animator fires its cancel listener, which posts SwipeAnimationCancelled
     * and re-enables swipe before the new run is set up.
     */
    private void animateSwipe(boolean large, int repeatCount) {
        if (animator != null) {
            animator.cancel();
        }

        if (pagerAdapter == null || viewPager == null) {
            enableSwipe2();
            return;
        }

        // An empty adapter or a pager with no laid-out children has nothing to drag, so swipe is
        // restored and nothing animates.
        if (pagerAdapter.getCount() <= 0 || viewPager.getChildCount() <= 0) {
            enableSwipe2();
            return;
        }

        // Reset before the new animator's first frame so its first step is measured from 0.
        scrollOffset = 0;
        animator = createAnimator(large, repeatCount);
        // The animation starts only when viewPager.beginFakeDrag() returns true. Otherwise swipe is restored
        // at once.
        if (viewPager.beginFakeDrag()) {
            animator.start();
        } else {
            // Failed animation
            enableSwipe2();
        }
    }

    @Override
    protected boolean shouldDisableScrolling() {
        return true;
    }

    /**
     * Both back buttons are shown only with immersive mode and post swiping on; otherwise they are
     * GONE. The right button also gets a one-time tooltip after a 1500 ms delay. Both buttons
     * route clicks through showExitDialog. Margins are adjusted last.
     */
    private void setupBackButtons() {
        if (backButtonRight != null) {
            if (AppSettings.immersiveMode && ViewPrefs.getInstance().isSwipePosts()) {
                backButtonRight.setVisibility(View.VISIBLE);
                if (!TutorialMaster.getPrefs().allShown("COMMENT_SCREEN_BACK")) {
                    backButtonRight.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TutorialMaster.showTooltip(0, backButtonRight, 0.5f, "COMMENT_SCREEN_BACK", AppUtils.getString2(R.string.tutorial_comment_screen_back), it.sephiroth.android.library.tooltip.Tooltip.Gravity.TOP, 0, null, false, null);
                        }
                    }, 1500);
                }
            } else {
                backButtonRight.setVisibility(View.GONE);
            }

            backButtonRight.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    showExitDialog();
                }
            });
        }

        if (backButtonLeft != null) {
            if (AppSettings.immersiveMode && ViewPrefs.getInstance().isSwipePosts()) {
                backButtonLeft.setVisibility(View.VISIBLE);
            } else {
                backButtonLeft.setVisibility(View.GONE);
            }

            backButtonLeft.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    showExitDialog();
                }
            });
        }

        updateNavigationMargins();
    }

    /**
     * Runs after readIntentExtras, so a saved page replaces the one taken from the extras. The
     * default of -1 marks a missing value and leaves currentPage unchanged.
     */
    private void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        int currentPage = savedInstanceState.getInt("KL300", -1);
        if (currentPage != -1) {
            this.currentPage = currentPage;
        }
    }

    /**
     * Applies only to logged-out users when RemoteConfig asks for raised controls. It lifts the
     * navigation row by 12 dp and the TTS row by 16 dp. Both views' layout params must be
     * MarginLayoutParams for the casts to succeed.
     */
    private void updateNavigationMargins() {
        if (AccountManager2.getInstance().isLoggedIn()) {
            return;
        }

        if (RemoteConfig.getInstance().shouldRaiseBottomControls()) {
            if (navigationContainer != null) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) navigationContainer.getLayoutParams();
                marginLayoutParams.bottomMargin = DisplayUtils.dpToPx(12);
                navigationContainer.setLayoutParams(marginLayoutParams);
            }

            if (ttsContainer != null) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) ttsContainer.getLayoutParams();
                marginLayoutParams.bottomMargin = DisplayUtils.dpToPx(16);
                ttsContainer.setLayoutParams(marginLayoutParams);
            }
        }
    }

    private void findControlViews() {
        backButtonLeft = findViewById(R.id.back_button_left);
        backButtonRight = findViewById(R.id.back_button_right);
        navigationContainer = findViewById(R.id.navigation_container);
        ttsContainer = findViewById(R.id.tts_container);
    }

    /**
     * A new fragment is built and added only when none with the tag is attached yet, so a second
     * call does not stack duplicates.
     */
    private void addCommentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = fragmentManager.findFragmentByTag("FRAGMENT_TAG");
        if (fragment == null) {
            fragment = ViewUtils.newInstance(subreddit,
                    highlightContext,
                    highlightContextCount,
                    submissionId,
                    submissionToken, isNoParticipation, expandLinks, openLink);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_layout, fragment, "FRAGMENT_TAG");
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The saved state is not passed to the base class; only restoreState reads the page from
        // it below.
        super.onCreate(null);
        getTheme().applyStyle(R.style.baseSubmission_Normal, true);
        setContentLayout(R.layout.comment_activity);

        readIntentExtras();

        restoreState(savedInstanceState);

        setupToolbar("", R.id.toolbar, true, true);

        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        frameLayout = findViewById(R.id.frame_layout);
        streamContainer = findViewById(R.id.stream_container);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        commentControlContainer = findViewById(R.id.comment_control_container);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout_comment_activity);

        findControlViews();

        // No feed means single-post mode with the frame layout. Otherwise the pager is built with
        // the presenter starting at currentPage.
        if (getSubmissionData() == null) {
            addCommentFragment();
            viewPager.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
        } else {
            maybeShowSwipeTutorial();
            viewPager.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.GONE);
            commentAdapter = new FeedPresenter(this,
                    getSubmissionData(), currentPage, false);
            pagerAdapter = new PostPagerAdapter(getSupportFragmentManager(), commentAdapter);
            viewPager.setAdapter(pagerAdapter);
            // currentPage can still be -1 here when the extras held a feed but no page; any error
            // is swallowed.
            try {
                viewPager.setCurrentItem(currentPage);
            } catch (Throwable t) {

            }
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // -10 never equals position + 1 for a valid position, so the first selection is
                // never flagged as forward.
                int lastPosition = -10;
                boolean forward = false;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {
                    EventBus.getDefault().post(new PlaceholderL1());
                    // Only CardItem pages show the toolbar. Any other item hides the toolbar and
                    // every comment control. Returning to a CardItem shows the toolbar again but
                    // not the other controls.
                    Object contribution = commentAdapter.getItem(position);
                    if (contribution instanceof CardItem) {
                        toolbar.setVisibility(View.VISIBLE);
                    } else {
                        commentControlContainer.setVisibility(View.GONE);
                        streamContainer.setVisibility(View.GONE);
                        fab.setVisibility(View.GONE);
                        tabLayout.setVisibility(View.GONE);
                        toolbar.setVisibility(View.GONE);
                    }

                    if (!TutorialMaster.getPrefs().allShown("SWIPE_BETWEEN_POSTS") && tutorialShown == false) {
                        // forward means the move went to a lower index: going from 5 to 4 sets it,
                        // while going from 4 to 5 clears it. lastPosition is tracked only while
                        // the tutorial is pending.
                        if (lastPosition == position + 1) {
                            forward = true;
                        } else {
                            forward = false;
                        }
                        lastPosition = position;
                    }
                }

                // Set on the first user drag and never cleared here. After that, any return to
                // idle following a forward selection shows the tutorial.
                boolean dragging = false;

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (!TutorialMaster.getPrefs().allShown("SWIPE_BETWEEN_POSTS") && tutorialShown == false) {
                        // The tutorial appears when a user drag settles after a selection flagged
                        // as forward.
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            dragging = true;
                        }
                        if (state == ViewPager.SCROLL_STATE_IDLE && (dragging == true)) {
                            if (forward) {
                                // Deferred to the pager's queue, so the snackbar appears after the
                                // scroll-state callback returns.
                                viewPager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tutorialShown = true;
                                        TutorialMaster.showTextSnackbar(30000L, "SWIPE_BETWEEN_POSTS", AppUtils.getString2(R.string.swipe_between_posts_tutorial), false);
                                    }
                                });
                            }
                        }

                    }
                }

            });
        }

        fullScreenContainer = (FrameLayout) findViewById(R.id.fullScreenVideoContainer);

        setupBackButtons();
    }

    @Override
    protected void onDestroy() {
        // isDarkThemeEnabled is also true while fullscreen is active, so this branch runs in that
        // case too. The presenter is destroyed only after super.onDestroy.
        if (isDarkThemeEnabled()) {
            OrientationHelper.setLandscapeOrientation(this);
        }
        super.onDestroy();
        if (commentAdapter != null) {
            commentAdapter.destroy();
        }
    }


    @Override
    public void finish() {
        super.finish();
        if (viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            // A sticky post keeps the event for subscribers that register later. It is sent even
            // in single-post mode, where submissionData is null.
            EventBus.getDefault().postSticky(new ListingPosition(submissionData, currentItem));
        }
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // Assumes the intent carries extras. A "t3_" prefix is stripped once from the id. A cached
        // Submission fills in the subreddit and id only when they are empty. Its null Boolean
        // flags become false through BooleanUtils.isTrue. The highlight count defaults to 1000.
        Bundle args = getIntent().getExtras();
        submissionId = args.getString("submission", "");
        if (submissionId.contains("t3_")) {
            submissionId = submissionId.replaceFirst("t3_", "");
        }
        subreddit = args.getString("subreddit", "");
        submissionToken = args.getString("submission_token", "");

        if (!StringUtils.isEmpty(submissionToken)) {
            submission = (Submission) ContributionCache.getInstance().getContribution(submissionToken);
            if (submission != null) {
                if (StringUtils.isEmpty(subreddit)) {
                    subreddit = submission.getSubredditName();
                }

                if (StringUtils.isEmpty(submissionId)) {
                    submissionId = submission.getId();
                }

                isNsfw = BooleanUtils.isTrue(submission.isNsfw());
                isSpoiler = BooleanUtils.isTrue(submission.isSpoiler());
            }
        }
        isNoParticipation = args.getBoolean("np", false);
        highlightContext = args.getString("highlight_context", "");
        highlightContextCount = args.getInt("EXTRA_HIGHLIGHT_CONTEXT_COUNT", 1000);

        openLink = args.getBoolean("EXTRA_OPEN_LINK", false);
        expandLinks = args.getBoolean("ETL", false);

        String cacheKey = args.getString("oisdlk3232iodzfl", null);
        if (cacheKey != null) {
            Object object = ObjectCache.getInstance().get(cacheKey);
            // The cached object is used only when it is a ContributionFeedFragment, and only then
            // is the starting page read from the extras.
            if (object instanceof ContributionFeedFragment) {
                this.submissionData = (ContributionFeedFragment) object;
                currentPage = args.getInt("KL300", -1);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected boolean shouldHideStatusBar() {
        if (isFullScreen) {
            return false;
        } else {
            return super.shouldHideStatusBar();
        }
    }

    @Override
    public boolean isDarkThemeEnabled() {
        return super.isDarkThemeEnabled() || isFullScreen;
    }

    @Override
    public void onResume() {
        super.onResume();

        // In single-post mode this passes null, because submissionData is never set.
        PrecacheManager.getInstance().refreshFragment(getSubmissionData());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewPager != null && viewPager.getAdapter() != null) {
            // Saved only in pager mode, under the same key that restoreState and readIntentExtras
            // read.
            outState.putInt("KL300", viewPager.getCurrentItem());
        }
    }

    @Override
    public void enterFullscreen(View view, final WebChromeClient.CustomViewCallback callback) {
        // Only FrameLayout views are hosted. Fullscreen locks the screen to sensor landscape,
        // fills the container, marks an interstitial pending and keeps the screen on.
        if (view instanceof FrameLayout) {
            isFullScreen = true;
            UiHelper.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            fullScreenContainer.setVisibility(View.VISIBLE);
            fullScreenContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            setInterstitialPending(true);
            keepScreenFlagsOn();
        }
    }

    @Override
    public void exitFullscreen() {
        // Undoes enterFullscreen. The pending interstitial is cleared only while the activity is
        // resumed. System UI is restored only if the dark theme is not still active once
        // isFullScreen is false.
        isFullScreen = false;
        UiHelper.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_USER);
        fullScreenContainer.removeAllViews();
        fullScreenContainer.setVisibility(View.GONE);
        if (isResumed()) {
            setInterstitialPending(false);
        }
        if (!isDarkThemeEnabled()) {
            restoreSystemUi();
        }
    }

    @Override
    public void swipeNext() {
        int currentPosition = viewPager.getCurrentItem();
        // An error card triggers an animated drag to the next page (sizeLow true). Any other page
        // posts ArticleHolder instead.
        if (pagerAdapter.getPrimaryItem() instanceof ErrorCardFragment) {
            animateSwipe(true, 0);
        } else {
            EventBus.getDefault().post(new ArticleHolder());
        }
    }

    @Override
    public void updateView(boolean milestone) {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            // After refreshing the pages, the current primary fragment is marked as shown if it
            // supports that.
            if (pagerAdapter.getPrimaryItem() != null && pagerAdapter.getPrimaryItem() instanceof androidx.fragment.app.VisibleFragment) {
                ((androidx.fragment.app.VisibleFragment) pagerAdapter.getPrimaryItem()).setShownPage(true);
            }
        }
    }

    @Override
    public void swipePrevious() {
        int currentPosition = viewPager.getCurrentItem();
        // A loading card triggers an animated drag to the previous page (sizeLow false). Any other
        // page posts ArticleHolder instead.
        if (pagerAdapter.getPrimaryItem() instanceof LoadingCardFragment) {
            animateSwipe(false, 0);
        } else {
            EventBus.getDefault().post(new ArticleHolder());
        }
    }

    @Override
    public void disableSwipe2() {
        this.viewPager.disableSwipe();
        this.swipeEnabled = false;
    }

    @Override
    public void enableSwipe2() {
        this.viewPager.enableSwipe();

        this.swipeEnabled = true;

    }

    /**
     * Throws IllegalStateException unless it is called on the main thread, then hands the runnable
     * to runOnAdThread.
     */
    @Override
    public void runOnUi(Runnable runnable) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Can only be called from Main Thread");
        }
        runOnAdThread(runnable);
    }

    @Override
    public BasePresenter getPresenter() {
        // Null in single-post mode, because the presenter is created only when a feed was passed
        // in.
        return commentAdapter;
    }


    /**
     * A static entry point that lets code outside this class call the private showSwipeTutorial.
     */
    public static void triggerSwipeTutorial(CommentActivity commentActivity) {
        commentActivity.showSwipeTutorial();
    }
}
