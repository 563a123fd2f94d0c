/*
 * QAActivity shows one submission as a vertical pager of cards built by a CommentListPresenter
 * from the id and JSON in the intent extras. onCreate builds that presenter and an
 * ItemPagerAdapter over it. onPause records the type names of the current card and the two before
 * it into savedCards, sets a snapshot of the window as the pager background and detaches the
 * adapter; onResume reattaches the adapter and restores the position. When the volume-navigation
 * setting is on, volume keys first scroll the current fragment and otherwise run a fake-drag
 * animation that moves one page, with paging disabled until the animation ends. The image and
 * video callbacks auto-advance past ad or empty cards, and the video callback may show an 18+
 * dialog first.
 */
package o.o.joey.Activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.VerticalViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.AppBarLayout;

import app.ads3.AdManager;
import app.comments2.CommentListPresenter;
import app.comments2.ItemPagerAdapter;
import org.apache.commons.lang3.BooleanUtils;
import app.holder.ArticleHolder;
import events.CardsLoadedEvent;
import app.holder.MenuHolder;
import app.holder.PostHolder;
import app.holder.RefreshEvent;
import app.fragments.BasePageFragment;
import app.fragments.ScrollableListFragment;
import app.fragments.SubmissionSelfTextFragment;
import app.model.EmptyItem;
import app.feed2.BasePresenter;
import app.settings.AppSettings;
import app.items.AdItem;
import app.util5.ActivityStateStore;
import app.util5.AppUtils;
import app.util5.ColorUtils;
import app.util5.EventBusHelper;
import app.util5.UiHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.dean.jraw.models.Submission;

import o.o.joey.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QAActivity extends SlidingBaseActivity
        implements BasePresenter.View2, BasePageFragment.PresenterHost, AppBarLayout.OnOffsetChangedListener, app.feed.PostPagerAdapter {

    /**
     * Maps "last_card", "last_card_1" and "last_card_2" to card type names, and values may be
     * null. onSaveInstanceState writes every entry into the bundle under its own key, and
     * restoreSavedCards reads them back on recreation.
     */
    Map<String, String> savedCards = new HashMap<>();

    /**
     * Owns the card list. getItem, getAnswerCount and getPresenter all delegate to it, and
     * onDestroy destroys it.
     */
    CommentListPresenter cardAdapter;

    /**
     * Built over cardAdapter in onCreate. It is detached from the pager in onPause, reattached in
     * onResume and released in onDestroy.
     */
    ItemPagerAdapter pagerAdapter;

    VerticalViewPager viewPager;

    String submissionId;

    String submissionJson;

    /**
     * The pager index, captured in onPause only while needsRefresh is true and handed to
     * setSafeCurrentItem on resume. It starts at 0, so the first resume targets page 0.
     */
    int savedPosition;

    boolean pagingEnabled = true;

    /**
     * Type names of the current card and of the cards one and two positions before it. lastCard1
     * and lastCard2 keep their earlier value when the current position is too small to have such a
     * neighbour.
     */
    String lastCard = null;
    String lastCard1 = null;
    String lastCard2 = null;

    /**
     * Cleared when the presenter is built and set again by every CardsLoadedEvent. onPause records
     * card positions only while it is true.
     */
    Boolean needsRefresh = true;

    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the main loop.
     */
    Handler handler;

    /**
     * Posted from onCreate with zero delay, so it runs on a later pass of the main loop rather
     * than inside onCreate. It does nothing while getSupportActionBar() returns null.
     */
    Runnable pendingRunnable = new Runnable() {
        @Override
        public void run() {
            if (getSupportActionBar() == null) {
                return;
            }
            getSupportActionBar().hide();
        }
    };

    /**
     * Set only by the continue button of the 18+ dialog.
     */
    private boolean adultAccepted;


    /**
     * Tries position, then position - 1, then position - 2, and takes the first that is below the
     * presenter's item count and not negative. For example, with 5 items and position 6, both 6
     * and 5 fail and page 4 is chosen. If none fits, the page is left unchanged.
     */
    private void setSafeCurrentItem(int position) {
        if (cardAdapter == null) {
            return;
        }

        if (cardAdapter.getItemCount() > position) {
            viewPager.setCurrentItem(position);
            return;
        } else if (cardAdapter.getItemCount() > position - 1
                && position - 1 >= 0) {
            viewPager.setCurrentItem(position - 1);
            return;

        } else if (cardAdapter.getItemCount() > position - 2
                && position - 2 >= 0) {
            viewPager.setCurrentItem(position - 2);
            return;
        }
    }

    /**
     * True only for a signed-out user, only when isNsfw() is true, and only until continue was pressed
     * in this instance. adultAccepted is not written to the saved state, so a new instance asks
     * again.
     */
    private boolean shouldShow18PlusDialog(Submission submission) {
        if (submission == null) {
            return false;
        }
        if (AppUtils.isLoggedIn()) {
            return false;
        }
        if (!submission.isNsfw()) {
            return false;
        }
        else { // it is adult content
            if (adultAccepted) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Leaves the page unchanged when i is not below the adapter's getCount().
     */
    private void setPageSafely(int i, boolean b) {
        if (viewPager.getAdapter().getCount() > i) viewPager.setCurrentItem(i, b);
    }

    /**
     * Cancelling a still-running animator fires its cancel callback, which ends the fake drag and
     * re-enables navigation. With no adapter, no pages or no child views, navigation is re-enabled
     * at once so the caller's disableNavigation does not leave the pager locked. scrollOffset is
     * reset so the first frame's delta is measured from zero. If beginFakeDrag returns false, the
     * animator is never started and paging is restored instead.
     */
    private void runSwipeAnimation(boolean forward, int position) {
        if (swipeAnimator != null) {
            swipeAnimator.cancel();
        }
        if (pagerAdapter == null
                || viewPager == null
                ||  (pagerAdapter.getCount() <= 0)
                ||  (viewPager.getChildCount() <= 0)) {
            enableNavigation();
            return;
        }
        scrollOffset = 0;

        swipeAnimator = createSwipeAnimator(forward, position);
        if (viewPager.beginFakeDrag()) {
            swipeAnimator.start();
        } else {
            enableNavigation();
        }
    }

    /**
     * Paging is disabled first so further volume presses are ignored until the animator's end or
     * cancel callback re-enables it. The repeat count of 0 gives a single forward pass.
     */
    private void swipeForward(final int position) {
        disableNavigation();
        runSwipeAnimation(true, 0);
    }

    /**
     * Mirror of swipeForward, dragging toward the previous page.
     */
    private void swipeBackward(final int position) {
        disableNavigation();
        runSwipeAnimation(false, 0);
    }

    /**
     * Returns the three saved names in the order current, one back, two back, each possibly null,
     * and puts them into savedCards again so the next onSaveInstanceState keeps them. With no
     * saved state the list is empty.
     */
    private List<String> restoreSavedCards(Bundle savedInstanceState) {
        List<String> savedCardList = new LinkedList<>();

        if (savedInstanceState != null) {
            savedCardList.add(savedInstanceState.getString("last_card", null));
            savedCardList.add(savedInstanceState.getString("last_card_1", null));
            savedCardList.add(savedInstanceState.getString("last_card_2", null));
            saveCard("last_card", savedInstanceState.getString("last_card", null));
            saveCard("last_card_1", savedInstanceState.getString("last_card_1", null));
            saveCard("last_card_2", savedInstanceState.getString("last_card_2", null));
        }

        return savedCardList;
    }

    /**
     * A later call with the same key overwrites the earlier value.
     */
    public void saveCard(String labelKey, String labelValue) {
        savedCards.put(labelKey, labelValue);
    }

    /**
     * Delivered only while the activity is registered on the bus, between onResume and onPause.
     */
    @Subscribe
    public void onEvent(CardsLoadedEvent i) {
        needsRefresh = true;
    }

    @Subscribe
    public void onEvent(RefreshEvent i) {
    }

    /**
     * The restored type names go to the presenter, and clearing needsRefresh means onPause skips
     * recording positions until cards are loaded.
     */
    void setupCardAdapter(List<String> savedCards) {
        cardAdapter = new CommentListPresenter(this, submissionId, submissionJson, savedCards);
        needsRefresh = false;
    }

    /**
     * When tinted, it removes the app bar's outline provider, which drops its elevation shadow,
     * and paints the toolbar in the theme's primary colour at 0.4 alpha.
     */
    protected void setupAppBarAndToolbar(int appBarId, int toolbarId, String title, boolean homeEnabled, boolean tinted) {
        super.setupToolbar(title, toolbarId, tinted, homeEnabled);
        if (tinted) {
            ((AppBarLayout) findViewById(appBarId)).setOutlineProvider(null);
            ((Toolbar) findViewById(toolbarId)).setBackgroundColor(
                    ColorUtils.colorWithAlpha(getToolbarTheme().getPrimaryColor(), 0.4F));
        }
    }

    @Override
    public app.items.PagerItem getItem(int position) {
        return cardAdapter.getItem(position);
    }

    @Override
    public int getAnswerCount() {
        return cardAdapter.getCommentCount();
    }

    @Override
    public CommentListPresenter getPresenter() {
        return cardAdapter;
    }


    /**
     * Throws unless it is called on the main thread, then hands the runnable to runOnAdThread.
     */
    @Override
    public void runOnUi(Runnable runnable) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Can only be called from Main Thread");
        }
        runOnAdThread(runnable);
    }


    /**
     * After the data refresh, restorePosition steps back one page from the current one when that
     * page is above 0. For example, page 3 becomes page 2 with no smooth scroll.
     */
    @Override
    public void updateView(boolean restorePosition) {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            if (restorePosition) {
                int p = viewPager.getCurrentItem();
                if (p > 0) {
                    viewPager.setCurrentItem(p - 1, false);
                }
            }
        }
    }


    /**
     * Lays the view out at the origin at its current size and draws it into a new RGB_565 bitmap,
     * which uses 2 bytes per pixel and has no alpha. A zero width or height returns null, because
     * Bitmap.createBitmap rejects sizes that are not positive.
     */
    public static Bitmap captureView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        view.layout(0, 0, width, height);
        view.draw(c);
        return b;
    }

    /**
     * Holds the bitmap only between capture and wrapping in onPause, and is set back to null right
     * after.
     */
    private Bitmap pageSnapshot = null;

    @Override
    protected boolean usesFullscreenLayout() {
        return false;
    }

    @Override
    protected boolean usesDarkAdLayout() {
        return false;
    }

    @Override
    protected boolean isNightLayoutEnabled() {
        return true;
    }

    @Override
    public void setCurrentPage(int i, boolean b) {
        setPageSafely(i, b);
    }

    /**
     * With amaVolumeNav on, both volume keys are consumed for their down and up actions so the
     * system volume does not change. Other keys, and every key when the setting is off, take the
     * default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getKeyCode();
        if (AppSettings.amaVolumeNav) {
            switch (action) {
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    return handleVolumeKey(KeyEvent.KEYCODE_VOLUME_UP, event);
                }
                case KeyEvent.KEYCODE_VOLUME_DOWN: {

                    return handleVolumeKey(KeyEvent.KEYCODE_VOLUME_DOWN, event);
                }
                default: {
                    return super.dispatchKeyEvent(event);
                }
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * The slide_out exit animation is set after super.finish(), so it replaces the horizontal one
     * that SlidingBaseActivity sets; the last overridePendingTransition call wins.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out);
    }

    /**
     * pagingEnabled mirrors the last enable or disableNavigation() call and gates the volume-key handlers.
     */
    @Override
    public void enableNavigation() {
        viewPager.enablePaging();
        pagingEnabled = true;
    }

    @Override
    public void disableNavigation() {
        viewPager.disablePaging();
        pagingEnabled = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The order matters: restored card names must exist before the presenter is built, the
     * presenter before the pager adapter, and setContentLayout must run before the findViewById
     * calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        ActivityStateStore.getInstance().saveState(this, savedInstanceState);
        overridePendingTransition(R.anim.slide_up, 0);

        setContentLayout(R.layout.activity_qa);
        setupAppBarAndToolbar(R.id.appbar, R.id.toolbar, "", true, true);

        // Without extras, submissionId and submissionJson stay null and reach the presenter as
        // they are.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            submissionId = extras.getString("Submission_Id");
            submissionJson = extras.getString("THE_SUBMISSION_OBJECT");
        }

        final List<String> savedCards = new LinkedList<>();
        savedCards.addAll(restoreSavedCards(savedInstanceState));

        setupCardAdapter(savedCards);

        pagerAdapter = new ItemPagerAdapter(getSupportFragmentManager(), cardAdapter);

        viewPager = (VerticalViewPager) findViewById(R.id.verticalViewPager);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        viewPager.setAdapter(pagerAdapter);
        handler = new Handler();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(pendingRunnable, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_qa_activity, menu);
        return true;
    }



    /**
     * The presenter and pager adapter are released before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (cardAdapter != null) {
            cardAdapter.destroy();
        }
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
        super.onDestroy();
    }

    /**
     * If the current card is an AdItem, the pager advances one page with the swipe animation;
     * otherwise an ArticleHolder event is posted on the default bus.
     */
    @Override
    public void onImageDone() {
        int p = viewPager.getCurrentItem();

        if (cardAdapter.getItem(p) instanceof AdItem) {
            runSwipeAnimation(true, 0);
        } else {
            EventBus.getDefault().post(new ArticleHolder());
        }
    }


    private AppBarLayout appBar;


    /**
     * True only when the vertical offset is 0. It is updated only while the listener is attached,
     * between onResume and onPause.
     */
    boolean appBarExpanded;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        //int from 0 to -appBarTotalScrollableRange
        appBarExpanded = verticalOffset == 0;
    }

    /**
     * Home finishes the activity. Any other item returns false so default handling applies.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * The listener and the event bus are unregistered first, so no events arrive while the adapter
     * is detached.
     */
    @Override
    public void onPause() {
        appBar.removeOnOffsetChangedListener(this);
        EventBusHelper.unregisterSafely(this);
        if (needsRefresh) {
            savedPosition = viewPager.getCurrentItem();
            // Example: at position 1 with 5 items, lastCard becomes item 1's type and lastCard1
            // becomes item 0's type. lastCard2 keeps its earlier value and is saved only if that
            // value is not null. If the position is not below the count, all three keep their
            // earlier values.
            if (cardAdapter.getItemCount() > savedPosition) {
                lastCard = cardAdapter.getItem(savedPosition).getTypeName();
                if (savedPosition - 1 >= 0) {
                    lastCard1 = cardAdapter.getItem(savedPosition - 1).getTypeName();
                }
                if (savedPosition - 2 >= 0) {
                    lastCard2 = cardAdapter.getItem(savedPosition - 2).getTypeName();
                }
            }
            // lastCard is saved even when null, while the two neighbours are saved only when set.
            saveCard("last_card", lastCard);
            if (lastCard1 != null) {
                saveCard("last_card_1", lastCard1);
            }
            if (lastCard2 != null) {
                saveCard("last_card_2", lastCard2);
            }
        }

        // The captured window becomes the pager background, so the last frame stays visible behind
        // the pager once its adapter is removed below.
        pageSnapshot = captureView(getWindow().getDecorView().getRootView());
        if (pageSnapshot != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), pageSnapshot);
            viewPager.setBackgroundDrawable(bitmapDrawable);
            pageSnapshot = null;
        }

        viewPager.setAdapter(null);

        super.onPause();

    }

    @Override
    public void onResume() {
        // The snapshot background is cleared before the same pagerAdapter is reattached, then the
        // saved position is restored through the fallback in setSafeCurrentItem.
        viewPager.setBackgroundDrawable(null);
        viewPager.setAdapter(this.pagerAdapter);
        setSafeCurrentItem(savedPosition);
        super.onResume();
        EventBusHelper.registerSafely(this);
        appBar.addOnOffsetChangedListener(this);

    }

    /**
     * Each savedCards entry is stored as a string under its own key, and restoreSavedCards reads
     * those keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (Map.Entry<String, String> entry : savedCards.entrySet()) {
            outState.putString(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The NSFW flag is set from the presenter's submission, and the submission is handed to
     * AdManager. The 18+ dialog is shown when shouldShow18PlusDialog allows it. Then the pager
     * advances if the current card is an EmptyItem, or posts ArticleHolder otherwise.
     */
    @Override
    public void onVideoDone() {
        int p = viewPager.getCurrentItem();
        Submission submission;
        if ((submission = cardAdapter.getSubmission()) != null) {
            setEinsfwFlag(BooleanUtils.isTrue(submission.isNsfw()));
        }
        AdManager.getInstance().rememberSubmission(submission);
        if (shouldShow18PlusDialog(submission)) {
            show18PlusDialog();
        }
        if (cardAdapter.getItem(p) instanceof EmptyItem) {
            runSwipeAnimation(true, 0);
        } else {
            EventBus.getDefault().post(new ArticleHolder());
        }
    }


    /**
     * The animator currently in flight. runSwipeAnimation cancels it before creating another.
     */
    Animator swipeAnimator;

    /**
     * The last animated value already applied to the fake drag, so each frame drags only by the
     * difference.
     */
    private int scrollOffset = 0;

    /**
     * Animates from 0 to height - 1 over 500 ms with an accelerating curve, and each frame
     * fake-drags by the growth since the previous frame, negated when up is true. For a 1000 px
     * pager, frames at 0, 120 and 400 drag by -120 and then -280. The end callback posts
     * MenuHolder, while the cancel callback posts PostHolder instead; both end the drag and
     * re-enable paging.
     */
    private Animator createSwipeAnimator(final boolean up, int repeat) {
        ValueAnimator animator = ValueAnimator.ofInt(0, viewPager.getHeight() - 1);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
                EventBus.getDefault().post(new MenuHolder());
                enableNavigation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
                EventBus.getDefault().post(new PostHolder());
                enableNavigation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
                scrollOffset = 0;
                viewPager.beginFakeDrag();
            }
        });

        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int fuckingOffset = (Integer) valueAnimator.getAnimatedValue();
                int delta = fuckingOffset - scrollOffset;
                scrollOffset = fuckingOffset;
                viewPager.fakeDragBy((up ? -1 : 1) * delta);
            }
        });
        animator.setDuration(500);
        animator.setRepeatCount(repeat);
        return animator;
    }

    /**
     * Acts only on ACTION_DOWN, so one press moves once, but returns true for both the down and up
     * actions so neither reaches the system. dispatchKeyEvent only passes the two volume codes
     * here.
     */
    public boolean handleVolumeKey(int keyCode, KeyEvent event) {
        int action = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (action == KeyEvent.ACTION_DOWN) {
                    handleVolumeUp();
                }
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (action == KeyEvent.ACTION_DOWN) {
                    handleVolumeDown();
                }
                return true;
            }
            default: {
                return action != KeyEvent.ACTION_DOWN;
            }
        }
    }

    /**
     * Ignored while paging is disabled, for example during a running swipe. The current fragment
     * gets the first chance: if it is a scrollable list or self-text page and scrollDown returns
     * true, the press is used up there. Only otherwise does the pager move forward.
     */
    private void handleVolumeDown() {
        if (!pagingEnabled) {
            return;
        }
        if ((pagerAdapter.getPrimaryItem() instanceof ScrollableListFragment)
                && ((ScrollableListFragment) pagerAdapter.getPrimaryItem()).scrollDown()) {
            return;
        } else if ((pagerAdapter.getPrimaryItem() instanceof SubmissionSelfTextFragment)
                && ((SubmissionSelfTextFragment) pagerAdapter.getPrimaryItem()).scrollDown()) {
            return;
        }
        swipeForward(viewPager.getCurrentItem());
    }

    /**
     * Mirror of handleVolumeDown: fragments scroll up first, and the pager moves back only when
     * they cannot.
     */
    private void handleVolumeUp() {
        if (!pagingEnabled) {
            return;
        }
        if ((pagerAdapter.getPrimaryItem() instanceof ScrollableListFragment)
                && ((ScrollableListFragment) pagerAdapter.getPrimaryItem()).scrollUp()) {
            return;
        } else if ((pagerAdapter.getPrimaryItem() instanceof SubmissionSelfTextFragment)
                && ((SubmissionSelfTextFragment) pagerAdapter.getPrimaryItem()).scrollUp()) {
            return;
        }
        swipeBackward(viewPager.getCurrentItem());
    }
    /**
     * The additional text is wrapped in nested small tags and rendered as HTML. The dialog is not
     * cancelable, so it can only be left by continue, which sets adultAccepted, or by the neutral
     * button, which finishes the activity. Any exception thrown while showing it is ignored.
     */
    void show18PlusDialog() {
        String content = getString(R.string._18plus_desc)
                + "\n" + "<small><small>"
                + getString(R.string._18plus_desc_additional) + "</small></small>";

        MaterialDialog d = AppUtils.createStyledDialogBuilder(this)
                .title(R.string._18plus_title)
                .content(Html.fromHtml(content))
                .cancelable(false)
                .positiveText(R.string.continue_button)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        QAActivity.this.adultAccepted = true;
                    }
                })
                .neutralText(R.string.no_thank_you_button)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                  DialogAction which) {
                        QAActivity.this.finish();
                    }
                })
                .build();
        try {
            UiHelper.showDimmedDialog(d);
        } catch (Exception ignore) {
        }
    }

}
