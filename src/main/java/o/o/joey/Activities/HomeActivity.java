/*
 * Runs the app's home screen. A drawer layout holds a left sidebar list and a right drawer that
 * shows either subreddit or multi content. The centre is either a ViewPager, fed by one of three
 * pager adapters, or a FrameLayout into which one fragment is swapped. The page to show is tracked
 * in three strings, subToGoto, multiToGoto and ocToGoto, which most setters clear in favour of one
 * another. Drawer events arriving over EventBus, pager selections and saved state all write these
 * strings, and restoreLastPage reads them to choose an adapter or fragment. onCreate either calls
 * initViews at once or waits behind a progress dialog for a remote config refresh. onResume then
 * runs a chain of one-time dialogs, tutorials and update checks, and registers for the EventBus
 * events that onPause unregisters.
 */
package o.o.joey.Activities;

import app.feed3.ActionEntry;
import ac.DrawerInsetHelper;
import app.feed3.TopInfoViewHolder;
import app.feed3.SubredditInfoViewModel;
import app.feed3.SubredditHeader;
import app.feed3.HeaderViewModel;
import app.feed3.SubredditInfo;
import app.feed3.LoadingViewModel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebStorage;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.VisibleFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.photoviewer.AbstractDrawerContentFragment;
import app.update.AppUpdateHelper;
import app.multi.GalnoniaFragment;
import fragments.FragmentFactory;
import org.jsoup.Jsoup;
import app.accounts.AccountManager2;
import app.joey.Billing.BillingManager;
import app.holders.CloseDrawerEvent;
import app.holder.EnabledHolder;
import app.holders.FeedRefreshEvent;
import app.holder.LabelHolder;
import app.holder.ItemHolder;
import app.holder.SaveScrollEvent;
import app.holder.RestoreScrollEvent;
import app.holder.TitleHolder;
import app.holder.ScrollToTopEvent;
import app.holder.UrlHolder;
import theme.ThemeManager;
import theme.ResolvedTheme;
import theme.ThemeCache;
import app.link.LinkHandler;
import org.apache.commons.lang3.StringEscapeUtils;
import app.filter2.FilterDialogHelper;
import gdpr.GdprConsentFragment;
import app.photoviewer.SubredditFragment2;
import app.presenter.SubmissionLayouts;
import app.volume.VolumeKeyHandler;
import l9.SdInstallHelper;
import app.prefs.GesturePrefs;
import app.prefs.GeneralPrefs;
import app.prefs.MediaPrefs;
import app.prefs.CrashPrefs;
import app.prefs.FeatureFlags;
import settings.SettingsStore;
import science.ScienceTabFragment;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import p5.ItemInteraction;
import app.lists.ListUtils;
import qb.SessionCache;
import cache.CacheCleaner;
import app.sidebar2.SidebarAdapter;
import app.sidebar2.SidebarItemsBuilder;
import app.ui3.ClickListener;
import app.drawer.DividerItem;
import app.drawer.SubredditSubItem;
import app.diy.DiyFragment;
import ue.FixedList;
import app.comments2.SortTabsAdapter;
import app.feed.SubListPagerAdapter;
import app.feed.SubmissionPagerAdapter;
import w9.BuildFlags;
import reload.AppReloader;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.google.android.play.core.install.model.AppUpdateType;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import app.imageloading.ImageLoadHelper;
import app.settings.AppSettings;
import app.util5.UrlUtils;
import app.core.AppUtils;
import app.core.CollectionUtils;
import app.util5.ColorUtils;
import app.util5.ConnectivityHelper;
import app.core.DialogUtils;
import app.util5.DisplayUtils;
import app.util5.EventBusHelper;
import app.util5.FragmentPagerAdapterBase;
import app.util5.IconSpans;
import app.util5.ViewUtils;
import app.util5.RemoteConfig;
import app.util5.ResourceUtils;
import app.util5.ThreadHelper;
import iama.IamaFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.appbar.AppBarStateChangeListener;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MyCollapsingToolbarLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import o.o.joey.CustomViews.AwareScrollingViewBehavior;
import o.o.joey.CustomViews.LinearLayoutManagerS;
import o.o.joey.CustomViews.MyDrawerLayout;
import o.o.joey.MyApplication;
import o.o.joey.R;
import o.o.joey.SettingActivities.CysaTixSettings;
import o.o.joey.SettingActivities.ThemeSettingsNew;
import app.joey.Tutorial.TutorialMaster;
import app.joey.Tutorial.TutorialPrefs;

import org.greenrobot.eventbus.ThreadMode;
import net.dean.jraw.paginators.OriginalContentType;

public class HomeActivity extends BaseActivity
        implements SubredditFragment2.SubredditListener, app.accounts.FeatureFlags.SubscriptionListener {
    /**
     * Tag given to the single fragment in frame_layout. showSubredditPage, showMultiPage and
     * showOcPage all use replace with this tag, so only one tagged page fragment exists there at a
     * time.
     */
    private static final String PAGE_TAG = "home_fragment_tag";

    /**
     * Bundle key for subToGoto. onSaveInstanceState writes it and restoreGotoTargets reads it
     * back.
     */
    private static final String SUB_TO_GOTO = "SUB_TO_GOTO";

    /**
     * Bundle key for multiToGoto, written and read the same way as SUB_TO_GOTO.
     */
    private static final String MULTI_TO_GOTO = "MULTI_TO_GOTO";

    /**
     * Bundle key for ocToGoto. Unlike the other two keys, restoreGotoTargets tests it with isEmpty
     * rather than isBlank.
     */
    private static final String OC_TO_GOTO = "OC_TO_GOTO";

    /**
     * Key for the SD install tutorial. maybeShowSdTutorial uses it both for the allShown check and
     * as the key passed to showTutorialDialog.
     */
    private static final String TUTORIAL_TAG = "ESIW";

    /**
     * Static, so every instance in the process shares it. restoreGotoTargets only restores from
     * the Bundle while it is false. initViews sets it false after restoring. refreshSubPages and
     * refreshPages keep the selected tab position only while it is false.
     */
    private static boolean restoringState;

    /**
     * Static flag that onDestroy sets to true; all instances in the process share it.
     */
    private static boolean destroyed;

    /**
     * Looked up in updateToolbar. It stays null until then, which is why observeDrawerViewModels
     * can pass a null toolbar when onCreate takes the setup-dialog path.
     */
    private CollapsingToolbarLayout collapsingToolbar;

    // Tabs.
    public TabLayout slidingTabLayout;

    /**
     * Tab strip bound to viewPager in initViews. refreshSubPages and refreshPages read its
     * selected position and reselect it after an adapter refresh.
     */
    private TabLayout subListTabLayout;

    // ViewPager with all subs.
    public ViewPager viewPager;

    /**
     * Holds the single page fragment when tab mode is off. applyLayoutMode hides it in tab mode.
     */
    private FrameLayout frameLayout;

    /**
     * A tap smooth-scrolls the left drawer list to its top; a long press jumps there without
     * animation.
     */
    FloatingActionButton navigationFab;

    public MyDrawerLayout drawerLayout;

    /**
     * Eight dp converted to pixels once, when the class loads. The header observer pads custom
     * placeholder icons by this amount on every side.
     */
    private static int drawerPadding = DisplayUtils.dpToPx(8);

    /**
     * Cached result of UiHelper.isInstalledOnExternalStorage(); null means it has not been
     * computed yet in this process.
     */
    private static Boolean sdInstallNeeded;

    /**
     * Static, so the delayed disconnectAccounts call in initViews runs once per process even when
     * the activity is recreated.
     */
    private static boolean delayedLaunchDone = false;

    private static int unusedCount = 0;

    AppBarLayout appBar;

    /**
     * One of the two sibling panels in the right drawer. showMultiDrawer and showSubDrawer make
     * exactly one of them visible.
     */
    View multiRightDrawer;

    /**
     * The subreddit panel of the right drawer. It is shown by showSubDrawer and hidden by
     * showMultiDrawer.
     */
    View subRightDrawer;

    /**
     * Title of the subreddit tab to show. A blank value means none. Most setters clear multiToGoto
     * alongside it.
     */
    String subToGoto;

    /**
     * Name of an OriginalContentType constant. restoreOcPage and showOcPage parse it with valueOf,
     * and restoreLastPage gives it the highest priority.
     */
    String ocToGoto;

    /**
     * View holder built over the content root for the drawer header views. observeDrawerViewModels
     * rebuilds it on each call.
     */
    TopInfoViewHolder drawerHolder;

    /**
     * Loading flag driven by the app bar listener. Split mode sets it true when the bar expands
     * (except in night theme) and false when it collapses.
     */
    LoadingViewModel drawerViewModel;

    /**
     * Kept so observeDrawerViewModels can remove the previous title observer before adding a new
     * one. Without this, repeated theme changes would stack observers.
     */
    Observer<SubredditInfo> titleObserver;

    /**
     * Kept for the same reason as titleObserver, but for the header LiveData.
     */
    Observer<SubredditHeader> headerObserver;

    /**
     * Kept so setupLeftDrawer can cancel a delayed adapter attach that is still pending before it
     * schedules a new one.
     */
    Runnable setAdapterRunnable;

    /**
     * Pager adapter for subreddit tabs. It is created only when AppSettings.showTabLayout is set;
     * otherwise it stays null and the restore methods fall back to fragment swaps.
     */
    SubmissionPagerAdapter homeAdapter;

    /**
     * Pager adapter for the user's multis. Like homeAdapter, it exists only in tab mode.
     */
    SubListPagerAdapter subListAdapter;

    /**
     * Pager adapter for original-content types. pageChangeListener maps its positions back to enum
     * constants through indexOfType.
     */
    SortTabsAdapter multiAdapter;

    /**
     * Per-instance guard, so checkCrashReport shows its dialog at most once for each activity
     * instance.
     */
    private boolean crashDialogShown = false;

    /**
     * Counts onResume calls of this instance. maybeShowSdTutorial acts only from the second call
     * on.
     */
    private int launchCount = 0;

    /**
     * Created on first use by getUpdateManager, so onActivityResult and checkForUpdate share one
     * helper.
     */
    AppUpdateHelper updateManager = null;

    RecyclerView leftDrawerRecycler;

    /**
     * Listener currently registered on appBar. It is passed back into createOffsetListener so the
     * old one is removed before the new one is added.
     */
    AppBarLayout.OnOffsetChangedListener offsetListener;

    /**
     * Sidebar adapter. Each setupLeftDrawer call replaces it, and observeBilling and the
     * FeedRefreshEvent handler check it for null first.
     */
    SidebarAdapter postAdapter;

    /**
     * Registered only in tab mode, by initPagerAdapters. selectTabWhenLaidOut also calls it
     * directly, so the target strings and drawers update even when the selection does not actually
     * change.
     */
    ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    AppBarLayout.LayoutParams layoutParams =
                            (AppBarLayout.LayoutParams) subListTabLayout.getLayoutParams();
                    // Scroll flags on the sub-list tabs are cleared on every selection. They are
                    // set again only further down, for a page whose fragment has its own sliding
                    // tabs, so the strip otherwise stays fixed.
                    if (layoutParams.getScrollFlags() != 0) {
                        layoutParams.setScrollFlags(0);
                    }

                    // With bottom navigation, the app bar behaviour is reset when leaving a page
                    // that showed sliding tabs, so the bar is not left half scrolled.
                    if (AppSettings.bottomNav) {
                        if (slidingTabLayout.getVisibility() == View.VISIBLE) {
                            resetAppBarScroll();
                        }
                    }

                    // Hidden by default. It becomes visible again only when the selected home page
                    // is a supported fragment.
                    slidingTabLayout.setVisibility(View.GONE);
                    //Make sure viewpager adapter is same as the home and not list
                    if (viewPager.getAdapter() == homeAdapter) {
                        // Stores the tab title as the subreddit target and clears the multi
                        // target, so saved state and later restores reopen this tab.
                        setSubredditTarget(homeAdapter.getTitle(position));
                        //show the multi drawer content if the title contains "/m/" (means its multi-reddit)
                        if (StringUtils.contains(homeAdapter.getTitle(position), "/m/")) {
                            showMultiDrawer();
                        } else {
                            showSubDrawer();
                        }
                        Fragment fragment = homeAdapter.getItem(position);
                        if (isSupportedFragment(fragment)) {
                            slidingTabLayout.setVisibility(View.VISIBLE);

                            if (AppSettings.bottomNav) {
                                resetAppBarScroll();
                            }
                            slidingTabLayout.forceLayout();
                            layoutParams.setScrollFlags(
                                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                                            | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
                        } else {
                            // Unbinds the sliding tabs from any pager, so a page without tabs
                            // shows no stale ones.
                            slidingTabLayout.setupWithViewPager(null);
                        }
                    } else {
                        if (viewPager.getAdapter() == subListAdapter) {
                            setMultiTarget(subListAdapter.getTitle(position));
                        } else if (viewPager.getAdapter() == multiAdapter) {
                            // Reverse lookup: scans every enum constant and stops at the first
                            // whose index matches the position. If none matches, the three targets
                            // are left as they were.
                            for (OriginalContentType type : OriginalContentType.values()) {
                                if (multiAdapter.indexOfType(type) == position) {
                                    ocToGoto = type.name();
                                    subToGoto = "";
                                    multiToGoto = "";
                                    break;
                                }
                            }
                        }
                        slidingTabLayout.setupWithViewPager(null);

                    }

                    // Posted so it runs after the current selection is handled and
                    // getPrimaryItem refers to the newly selected page.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs after the selection has been handled, so getPrimaryItem returns
                            // the new page. multiAdapter is not considered here, so its pages
                            // never get showPage from this path.
                            FragmentPagerAdapterBase fragmentAdapter = null;
                            if (viewPager.getAdapter() == homeAdapter) {
                                fragmentAdapter = homeAdapter;
                            } else if (viewPager.getAdapter() == subListAdapter) {
                                fragmentAdapter = subListAdapter;
                            }
                            if (fragmentAdapter != null) {
                                Fragment fragment = fragmentAdapter.getPrimaryItem();
                                if (fragment != null && fragment instanceof VisibleFragment) {
                                    ((VisibleFragment) fragment).showPage();
                                }

                            }
                        }
                    });
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };

    /**
     * Whether the fragment uses the sliding tab layout.
     */
    public static boolean isSupportedFragment(Fragment fragment) {
        // A null fragment gives false, because instanceof fails on null.
        return fragment instanceof IamaFragment
                || fragment instanceof AbstractDrawerContentFragment
                || fragment instanceof ScienceTabFragment
                || fragment instanceof AbstractDrawerContentFragment || fragment instanceof DiyFragment;
    }

    /**
     * Fragment most recently put into frame_layout by a show*Page method. refreshPages checks
     * whether it is a GalnoniaFragment.
     */
    Fragment currentFragment;

    /**
     * Bound to the main looper. initViews uses it for the delayed account refresh.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Changed only through setRightDrawerOpen. areAdsDisabled reports true while it is set.
     */
    boolean rightDrawerOpen = false;

    /**
     * Kept so refreshAdState can dismiss the theme picker opened from the menu.
     */
    MaterialDialog themeDialog = null;

    /**
     * Subreddit restored from saved state. restoreSubredditPage and restoreDefaultPage compare the
     * current target with it case-insensitively and blank it once used, so the saved-state
     * fallback happens only once.
     */
    private String pendingSubToGoto;

    private void setupDrawerInsets() {
        DrawerInsetHelper.applyInsets(findViewById(R.id.home_left_drawer_recycler_view));
        DrawerInsetHelper.applyInsets(findViewById(R.id.right_drawer));
    }

    /**
     * Shows a non-cancellable agreement dialog until the APP_TOS_AGREEMENT key is marked. Agreeing
     * marks it; declining starts ExitActivity.
     */
    private void checkTermsOfService() {
        TutorialPrefs state = TutorialMaster.getPrefs();

        // Runs before the agreement check, so the signature check happens on every onCreate,
        // including after the user has agreed.
        verifySignature(this);

        if (state.allShown("APP_TOS_AGREEMENT")) {
            return;
        }

        DialogUtils.showDialog(DialogUtils.newDialogBuilder(this)
                .title(R.string.hello_there)
                .content(R.string.app_tos_agreement, true)
                .positiveText(R.string.agree)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        TutorialMaster.getPrefs()
                                .markShown("APP_TOS_AGREEMENT");
                        DialogUtils.showToast(R.string.welcome_msg, 1);
                        // initDeferredAdsFlow runs 10 seconds after agreeing, through
                        // runOnAdThread.
                        DialogUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnAdThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initDeferredAdsFlow();
                                    }
                                });
                            }
                        }, 10000L);

                    }
                })
                .cancelable(false)
                .negativeText(R.string.no_thank_you_button)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        // Declining leaves the key unmarked, so the dialog comes back on the next
                        // launch.
                        ExitActivity.start(HomeActivity.this, true);
                    }
                })
                .build());

    }

    /**
     * Rebuilds the sidebar. The toolbar is refreshed first; then, if the recycler exists, the
     * scroll listener, layout manager and a new adapter are installed. The adapter is attached one
     * second later, and the drawer listener is set last. It is called from initDrawerViews and
     * from each account or subscription refresh.
     */
    private void setupLeftDrawer(boolean force) {
        updateToolbar();

        // updateToolbar has already run, so the toolbar is refreshed even before initDrawerViews
        // has found the recycler.
        if (leftDrawerRecycler == null) {
            return;
        }

        // Clears the old listeners first, because this method runs on every account or
        // subscription change and listeners would otherwise pile up.
        leftDrawerRecycler.clearOnScrollListeners();

        leftDrawerRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the user starts dragging the list, the keyboard is hidden and the
                // right-drawer flag is cleared. setRightDrawerOpen then resumes ads unless the
                // night theme is on. Both steps are skipped if no input service is returned.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    if (null != imm) {
                        imm.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);
                        setRightDrawerOpen(false);
                    }
                }
            }
        });
        leftDrawerRecycler.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        leftDrawerRecycler.setLayoutManager(new LinearLayoutManagerS(this));
        // A fresh adapter is built from the builder's current items on each call, so the list
        // reflects the latest accounts and subscriptions.
        postAdapter = new SidebarAdapter(SidebarItemsBuilder.getInstance().getItems());
        // Cancels an attach that is still pending from an earlier call. Two quick calls then
        // schedule only one attach, and it uses the newest postAdapter.
        leftDrawerRecycler.removeCallbacks(setAdapterRunnable);
        setAdapterRunnable = new Runnable() {
            @Override
            public void run() {
                leftDrawerRecycler.setAdapter(postAdapter);
                // The adapter is attached 1 second later. At that point the spacer footer is
                // added below the rows.
                postAdapter
                        .addScrollableFooter(new DividerItem(DisplayUtils.dpToPx(8),
                                DialogUtils.getInteger(R.integer.color_subject_background), null));
            }
        };
        // One-second delay. Until it fires, the recycler has no adapter, and observeBilling's
        // updateWarningItem works on an adapter that is not yet attached.
        leftDrawerRecycler.postDelayed(setAdapterRunnable, 1000L);

        // Returning false leaves long presses unconsumed.
        postAdapter.addListener(new ItemInteraction.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);

        MyDrawerLayout.DrawerListener drawerListener =
                new MyDrawerLayout.DrawerListener() {
                    // Holds the drawer states recorded by onDrawerStateChanged. onDrawerOpened
                    // reads entries 0 and 1.
                    FixedList<Integer> states = new FixedList<>(2);

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {

                    }

                    @Override
                    public void onDrawerOpened(View view) {
                        // The swipe-margin tip appears only while it has not been shown, the user
                        // is logged in, and the first two recorded states are DRAGGING and then
                        // SETTLING.
                        if (!TutorialMaster.getPrefs()
                                .allShown("SWIPE_MARGIN_FOR_DRAWER")
                                && AccountManager2.getInstance().isLoggedIn()
                                && states.size() >= 2 && states.get(0).intValue() == MyDrawerLayout.STATE_DRAGGING
                                && states.get(1).intValue() == MyDrawerLayout.STATE_SETTLING) {
                            TutorialMaster.showTextSnackbar(0L,
                                    "SWIPE_MARGIN_FOR_DRAWER",
                                    DialogUtils.getString(R.string.swipe_margin_for_drawer_tutorial),
                                    false);
                        }
                    }

                    @Override
                    public void onDrawerClosed(View view) {
                        InputMethodManager imm =
                                (InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        if (null != imm) {
                            imm.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);
                            setRightDrawerOpen(false);
                        }
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {
                        // States are recorded only under the same tutorial and login conditions
                        // that onDrawerOpened checks, so the list stays empty once the tip has
                        // been shown.
                        if (!TutorialMaster.getPrefs()
                                .allShown("SWIPE_MARGIN_FOR_DRAWER")
                                && AccountManager2.getInstance().isLoggedIn()) {
                            states.add(newState);
                        }
                    }
                };

        // Add drawer listener.
        drawerLayout.setDrawerListener(drawerListener);
    }

    /**
     * Name of the multi to show. A blank value means none. restoreLastPage prefers it over
     * subToGoto but not over ocToGoto.
     */
    String multiToGoto;

    /**
     * Refreshes the account's subscriptions and multireddits and clears the session cache.
     * initViews calls it once per process, 10 seconds after the first launch.
     */
    private void disconnectAccounts() {
        // All three calls act on the current user. refreshMultis is given the username from
        // AccountManager2.
        app.accounts.FeatureFlags.getInstance().refreshSubs(false, false, false, false);
        app.accounts.FeatureFlags.getInstance().refreshMultis(AccountManager2.getInstance().getUsername());
        SessionCache.getInstance().reset();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window background is made transparent before super.onCreate and setContentView run.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);
        // Passing null instead of savedInstanceState stops the framework from restoring old
        // fragments. The Bundle still goes to initViews, so only the three target strings come
        // back.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        // If this is not the root of its task, the activity finishes at once and none of the setup
        // below runs.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // When setup is needed, initViews runs later, from the setup dialog's callback or its
        // 10-second timeout, with the same Bundle.
        if (needsSetup()) {
            showSetupDialog(savedInstanceState);
        } else {
            initViews(savedInstanceState);
        }

        // These four calls run on both paths, even while the setup dialog is still waiting. On the
        // setup path, observeDrawerViewModels sees a null collapsingToolbar here; applyThemeColors
        // calls it again after initViews.
        checkTermsOfService();
        observeDrawerViewModels();
        setupDrawerInsets();
        setupRightDrawer();
    }

    /**
     * Builds the whole home UI. The order matters: drawer views must exist before the restore
     * calls, because those call showSubDrawer or showMultiDrawer, which post on multiRightDrawer.
     * Theme colours come last, because they need the toolbar views that updateToolbar looks up.
     */
    private void initViews(Bundle savedInstanceState) {
        // Assigns the toolbar field and installs it as the action bar in one step.
        setSupportActionBar(toolbar = findViewById(R.id.toolbar));
        slidingTabLayout = findViewById(R.id.sliding_tab_layout);
        viewPager = findViewById(R.id.home_view_pager);
        subListTabLayout = findViewById(R.id.sub_list_tab_layout);
        frameLayout = findViewById(R.id.frame_layout);

        // Finds collapsingToolbar and appBar and installs the app bar listener before the pager
        // and tabs are configured.
        updateToolbar();

        // The sub-list tabs follow the pager. Reselecting a tab posts ScrollToTopEvent.
        subListTabLayout.setupWithViewPager(viewPager);
        subListTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                EventBus.getDefault().post(new ScrollToTopEvent());
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        // Visibility first, then adapters. In non-tab mode no adapters are created, and every
        // restore path later falls back to swapping fragments.
        applyLayoutMode();
        initPagerAdapters();
        // Must run before restoreLastPage. It fills multiRightDrawer and subRightDrawer, which the
        // restore methods use.
        initDrawerViews();

        // Fills the three targets from saved state or the first subreddit tab. restoreLastPage
        // then shows the matching page.
        restoreGotoTargets(savedInstanceState);
        restoreLastPage();

        // Removed again in onDestroy.
        app.accounts.FeatureFlags.getInstance().addSubscriptionListener(this);

        // Fires 10 seconds after the first initViews in the process. The static flag blocks later
        // instances from repeating it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!delayedLaunchDone) {
                    delayedLaunchDone = true;
                    disconnectAccounts();
                }
            }
        }, 10000L);

        // Cleared after the restore, so later refreshes keep the user's selected tab.
        restoringState = false;
        observeBilling();
        // Last step, because it reads the toolbar theme and calls observeDrawerViewModels and
        // updateAppBar, which need the views found above.
        applyThemeColors();
    }

    /**
     * Adjusts the right drawer's insets only when the dark theme, split layout and insets are all
     * enabled.
     */
    private void setupRightDrawer() {
        if (isDarkThemeEnabled() && SettingsStore.getInstance().isSplitLayout()
                && DrawerInsetHelper.isInsetEnabled()) {
            View view = findViewById(R.id.right_drawer);
            if (view != null) {
                view.setFitsSystemWindows(false);
            }
            DrawerInsetHelper.applyTopInset(view);
        }
    }

    /**
     * Uses the Bundle only when at least one target is present and no restore is under way;
     * otherwise the target defaults to the user's first subreddit tab. Example: a Bundle with
     * SUB_TO_GOTO "pics" and no other keys sets subToGoto and pendingSubToGoto to "pics" and
     * leaves the multi and oc targets null. restoreLastPage then calls
     * restoreSubredditPage("pics"). With an empty tab list and no Bundle, subToGoto stays null.
     */
    private void restoreGotoTargets(Bundle savedInstanceState) {
        // Restore state.
        if (savedInstanceState != null
                && (!StringUtils.isBlank(savedInstanceState.getString(SUB_TO_GOTO))
                || !StringUtils.isBlank(savedInstanceState.getString(MULTI_TO_GOTO))
                || !StringUtils.isEmpty(savedInstanceState.getString(OC_TO_GOTO)))
                && !restoringState) {
            // pendingSubToGoto keeps the restored subreddit, so a missing tab can still be opened
            // once from saved state.
            subToGoto = savedInstanceState.getString(SUB_TO_GOTO);
            pendingSubToGoto = subToGoto;
            multiToGoto = savedInstanceState.getString(MULTI_TO_GOTO);
            ocToGoto = savedInstanceState.getString(OC_TO_GOTO);
        } else {
            List<String> subs =
                    app.accounts.FeatureFlags.getInstance().getSubredditTabs(
                            AccountManager2.getInstance().getUsername());
            if (!ListUtils.isEmpty(subs)) {
                subToGoto = subs.get(0);
            }
        }
    }

    /**
     * Resets the stored launch count when the install time is newer than the stored one, then adds
     * one. Example: on a first run the stored time is older, so the count becomes 0 and then 1;
     * the next launch makes it 2. onPostCreate calls it on each creation.
     */
    private void updateLaunchCount() {
        long installTime = DialogUtils.getInstallTime(this);

        if (installTime > FeatureFlags.getInstance().getInstallTime()) {
            FeatureFlags.getInstance().setInstallTime(installTime);
            FeatureFlags.getInstance().setLaunchCount(0);
        }

        FeatureFlags.getInstance()
                .setLaunchCount(FeatureFlags.getInstance().getLaunchCount() + 1);
    }

    /**
     * The LiveData observer is tied to this activity's lifecycle. True shows the donate item,
     * refreshes the list and clears the warning on a later frame. False or null selects the
     * warning item, but only while online.
     */
    private void observeBilling() {
        BillingManager.getInstance()
                .getEntitlement()
                .observe(HomeActivity.this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean value) {
                        // BooleanUtils.isTrue treats null as false, so an unset entitlement takes
                        // the else branch.
                        if (BooleanUtils.isTrue(value)) {
                            if (postAdapter != null) {
                                postAdapter.showDonate();
                                postAdapter.refresh();
                                if (leftDrawerRecycler != null) {
                                    // Posted so the warning update runs after the refresh above
                                    // has been queued on the recycler.
                                    leftDrawerRecycler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            postAdapter.updateWarningItem(false);
                                        }
                                    });
                                }
                            }
                        } else if (ConnectivityHelper.isOnline(false)) {
                            // postAdapter may still be null when entitlement arrives before
                            // setupLeftDrawer has run.
                            if (postAdapter != null) {
                                postAdapter.selectWarningItem();
                            }
                        }


                    }
                });
    }

    /**
     * Finds the drawer views, sets the swipe edge sizes, wires the navigation button, builds the
     * sidebar and finds the two right-drawer panels, in that order.
     */
    public void initDrawerViews() {
        leftDrawerRecycler = findViewById(R.id.home_left_drawer_recycler_view);

        drawerLayout = findViewById(R.id.drawer_layout);

        // Posted so the edge sizes are set after the drawer is attached. Both swipe margins come
        // from GesturePrefs in dp and are converted to pixels.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerLayout.setEdgeSize(
                        DisplayUtils.dpToPx(GesturePrefs.getInstance().getLeftDrawerSwipeMargin()),
                        DisplayUtils.dpToPx(GesturePrefs.getInstance().getRightDrawerSwipeMargin()));
            }
        });

        navigationFab = findViewById(R.id.navigation_fab);

        // Shrinks the button to a fixed 32 dp.
        navigationFab.setCustomSize(DisplayUtils.dpToPx(32));

        navigationFab.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (leftDrawerRecycler != null) {
                    leftDrawerRecycler.smoothScrollToPosition(0);
                }
            }
        });
        navigationFab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (leftDrawerRecycler != null) {
                    leftDrawerRecycler.scrollToPosition(0);
                }
                return true;
            }
        });

        // The sidebar is built before findDrawerViews, but nothing in setupLeftDrawer uses the
        // right-drawer panels.
        setupLeftDrawer(true);

        findDrawerViews();
    }

    private void findDrawerViews() {
        multiRightDrawer = findViewById(R.id.right_drawer_multi);
        subRightDrawer = findViewById(R.id.right_drawer_sub);
    }

    /**
     * Tab mode hides the fragment container and shows the tab strip. Otherwise the pager and tab
     * strip are both hidden, leaving frame_layout as it was in the layout.
     */
    private void applyLayoutMode() {
        if (AppSettings.showTabLayout) {
            frameLayout.setVisibility(View.GONE);
            subListTabLayout.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.GONE);
            subListTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adapters exist only in tab mode. In non-tab mode they stay null, and restoreOcPage,
     * restoreSubredditPage and restoreMultiPage take their fallback branches.
     */
    private void initPagerAdapters() {
        if (AppSettings.showTabLayout) {
            homeAdapter = new SubmissionPagerAdapter(getSupportFragmentManager());
            subListAdapter = new SubListPagerAdapter(getSupportFragmentManager(),
                    AccountManager2.getInstance().getUsername());
            multiAdapter = new SortTabsAdapter(getSupportFragmentManager());
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    private void showLayoutOptions() {
    }

    /**
     * Resets the pager's scrolling behaviour only when it is an AwareScrollingViewBehavior. Any
     * other behaviour, or none, is left alone.
     */
    private void resetAppBarScroll() {
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
        if (layoutParams.getBehavior() != null
                && layoutParams.getBehavior() instanceof AwareScrollingViewBehavior) {
            ((AwareScrollingViewBehavior) layoutParams.getBehavior()).reset();
        }
    }

    /**
     * Creates the helper on first use and returns the same instance afterwards.
     */
    private AppUpdateHelper getUpdateManager() {
        if (updateManager == null) {
            updateManager = new AppUpdateHelper(this);
        }
        return updateManager;
    }

    /**
     * A null holder yields a null observer. Otherwise a null info clears the stats line, and any
     * other value writes its text.
     */
    public static Observer<SubredditInfo> createTitleObserver(final TopInfoViewHolder holder) {
        if (holder == null) {
            return null;
        }
        return new Observer<SubredditInfo>() {
            @Override
            public void onChanged(SubredditInfo title) {
                if (title == null) {
                    holder.statsView.setText(null);
                } else {
                    holder.statsView.setText(title.getText());
                }
            }
        };
    }

    /**
     * Fills the drawer header from SubredditHeader. A null info only clears the chips. Banner and
     * icon loads are cancelled before a new image is set, so a slower earlier load cannot
     * overwrite the current one.
     */
    public static Observer<SubredditHeader> createHeaderObserver(final TopInfoViewHolder holder,
            final CollapsingToolbarLayout collapsingToolbar) {
        if (holder == null) {
            return null;
        }
        return new Observer<SubredditHeader>() {
            @Override
            public void onChanged(final SubredditHeader info) {
                // The theme is resolved from the holder's view on each change, so a theme switch
                // is picked up the next time the header updates.
                final ResolvedTheme theme = ThemeCache.getThemeForView(holder.itemView);
                final Context context = holder.itemView.getContext();
                if (info == null) {
                    holder.chipGroup.removeAllViews();
                } else {
                    // The container is made visible by the first non-null header and is never
                    // hidden again here.
                    holder.container.setVisibility(View.VISIBLE);
                    holder.headlineView.setText(info.getTitle());
                    // Any pending banner load is cancelled before the new source is set.
                    ImageLoadHelper.getInstance().cancel(holder.bannerView);
                    if (!StringUtils.isBlank(info.getBannerUrl())) {
                        holder.bannerView.setImageResource(R.color.transparent);
                        holder.bannerView.setBackgroundColor(Color.TRANSPARENT);
                        // The URL is HTML-unescaped first, so an entity such as &amp; in it
                        // becomes & before loading.
                        ImageLoadHelper.getInstance().load(true, holder.bannerView,
                                StringEscapeUtils.unescapeHtml4(info.getBannerUrl()), null, false);
                    } else {
                        holder.bannerView.setImageResource(R.color.transparent);
                        holder.bannerView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    ImageLoadHelper.getInstance().cancel(holder.iconView);
                    // Posted padding reset. A custom placeholder posts its own padding after this
                    // one, and posted runnables run in order, so custom icons end with
                    // drawerPadding and all others with zero.
                    holder.iconView.post(new Runnable() {
                        @Override
                        public void run() {
                            holder.iconView.setPadding(0, 0, 0, 0);
                        }
                    });
                    if (!StringUtils.isBlank(info.getIconUrl())) {
                        holder.iconView.setImageResource(R.color.transparent);
                        holder.iconView.setBackgroundColor(Color.TRANSPARENT);
                        ImageLoadHelper.getInstance().load(true, holder.iconView,
                                StringEscapeUtils.unescapeHtml4(info.getIconUrl()), null, false);
                    } else if (info.getPlaceholderRes() > 0) {
                        if (SubredditSubItem.isCustomIcon(info.getPlaceholderRes())) {
                            holder.iconView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.iconView.getPaddingLeft() != drawerPadding) {
                                        holder.iconView.setPadding(drawerPadding, drawerPadding,
                                                drawerPadding, drawerPadding);
                                    }
                                }
                            });
                        }
                        int iconColor = theme.getCanvasColor();
                        int backgroundColor = theme.getMainTextColor();
                        Drawable drawable = ResourceUtils.tintDrawable(
                                ResourceUtils.getDrawable(context, info.getPlaceholderRes()), iconColor);
                        holder.iconView.setImageDrawable(drawable);
                        holder.iconView.setBackgroundColor(backgroundColor);
                    } else {
                        holder.iconView.setImageResource(R.color.transparent);
                        holder.iconView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // The description is unescaped and parsed by Jsoup into plain text. If parsing
                    // throws, the raw description is shown unchanged.
                    String description = info.getDescription();
                    if (description != null) {
                        try {
                            description = Jsoup.parse(
                                    StringEscapeUtils.unescapeHtml4(info.getDescription())).text();
                        } catch (Throwable e) {
                        }
                    }
                    holder.descView.setText(description);
                    final ChipGroup chipGroup = holder.chipGroup;
                    // Chips are rebuilt on a later frame. Removing all views first stops repeated
                    // header updates from duplicating chips.
                    chipGroup.post(new Runnable() {
                        @Override
                        public void run() {
                            chipGroup.removeAllViews();
                            List<ActionEntry> actions = info.getItems();
                            if (actions != null) {
                                for (final ActionEntry action : actions) {
                                    Chip chip = new Chip(context);
                                    ChipDrawable chipDrawable = ChipDrawable.createFromAttributes(
                                            context, null, R.attr.chipStyle,
                                            R.style.Widget_MaterialComponents_Chip_Action);
                                    chipDrawable.setChipBackgroundColor(
                                            DisplayUtils.createColorStateList(theme.getCanvasColor()));
                                    chip.setChipDrawable(chipDrawable);
                                    // Each label is lowercased and then capitalised: "HOT POSTS"
                                    // becomes "Hot posts".
                                    chip.setText(StringUtils.capitalize(
                                            StringUtils.lowerCase(action.getLabel())));
                                    chip.setAllCaps(false);
                                    int textColor = theme.getMainTextColor();
                                    chip.setTextColor(textColor);
                                    chip.setChipStrokeColor(DisplayUtils.createColorStateList(textColor));
                                    // A positive priority is passed as the drawable resource for
                                    // the chip icon, tinted with the text colour. Zero or below
                                    // means no icon.
                                    if (action.getPriority() > 0) {
                                        chip.setChipIcon(ResourceUtils.getTintedDrawable(context,
                                                action.getPriority(), textColor));
                                    }
                                    chip.setOnClickListener(new ClickListener() {
                                        @Override
                                        public void onClicked(View v) {
                                            // A chip whose entry has no action does nothing when
                                            // tapped.
                                            Runnable runnable = action.getAction();
                                            if (runnable != null) {
                                                runnable.run();
                                            }
                                        }
                                    });
                                    chipGroup.addView(chip);
                                }
                            }
                            chipGroup.invalidate();
                            chipGroup.requestLayout();
                        }
                    });
                }
                // Relayout of the collapsing toolbar is posted so a header that changed size is
                // measured again. This also runs for a null header.
                if (collapsingToolbar != null) {
                    collapsingToolbar.post(new Runnable() {
                        @Override
                        public void run() {
                            collapsingToolbar.invalidate();
                            collapsingToolbar.requestLayout();
                        }
                    });
                }
            }
        };
    }

    /**
     * Opens the profile screen with the name in the "username" extra.
     */
    private void openUserProfile(String username) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("username", username);
        startActivity(intent);
    }

    /**
     * Reports the screen as locked when the back button is set to open the left drawer, or when
     * the base class says so.
     */
    @Override
    public boolean isScreenLocked() {
        return GeneralPrefs.getInstance().isOpenLeftdrawerWithBackButton() || super.isScreenLocked();
    }

    /**
     * Ads also count as disabled while the right drawer is flagged open.
     */
    @Override
    public boolean areAdsDisabled() {
        return super.areAdsDisabled() || isRightDrawerOpen();
    }

    private boolean isRightDrawerOpen() {
        return rightDrawerOpen;
    }

    /**
     * Static cache: the external-storage check runs once per process, and later calls return the
     * stored Boolean.
     */
    private boolean isSdInstallSupported() {
        if (sdInstallNeeded == null) {
            sdInstallNeeded = app.util5.UiHelper.isInstalledOnExternalStorage();
        }
        return sdInstallNeeded;
    }

    /**
     * Returns true when either the volume handler or the normal dispatch handled the key. If the
     * normal dispatch throws, false is returned, because intercepted is false at that point.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        boolean intercepted = VolumeKeyHandler.getInstance().handleKeyEvent(this, ev);
        if (!intercepted) {
            boolean dontHandleKey;
            try {
                dontHandleKey = super.dispatchKeyEvent(ev);
            } catch (Throwable e) {
                return intercepted;
            }
            if (!dontHandleKey) {
                return false;
            }
        }

        return true;
    }

    /**
     * Offers the image styles as a single-choice list, preselected from the current setting. A
     * choice saves the enum name and reloads the app. The "custom" button opens the full settings
     * screen instead.
     */
    public void showImageStyleDialog() {
        MaterialDialog.ListCallbackSingleChoice callback = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which,
                    CharSequence text) {
                // Index which is mapped onto ImageStyle.values(), so the label list must follow
                // the enum order.
                AppSettings.prefs.edit()
                        .putString("PREF_SUBMISSION_IMAGE_STYLE",
                                SubmissionLayouts.ImageStyle.values()[which].name())
                        .apply();
                AppReloader.getInstance().reload();
                return true;
            }
        };

        MaterialDialog.Builder dialogBuilder = DialogUtils.newDialogBuilder(this);
        dialogBuilder.title(R.string.image_type);
        dialogBuilder.items(SubmissionLayouts.ImageStyle.getLabels());
        dialogBuilder.itemsCallbackSingleChoice(CysaTixSettings.getImageStyleIndex(),
                callback);
        dialogBuilder.negativeText(R.string.custom)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        Intent i = new Intent(HomeActivity.this, CysaTixSettings.class);
                        startActivity(i);
                    }
                });
        DialogUtils.showDialog(dialogBuilder.build());

    }



    /**
     * The multi target is cleared before the base class handles the account change, because multis
     * belong to a particular account.
     */
    @Override
    public void onAccountChanged(boolean failed) {
        multiToGoto = "";
        super.onAccountChanged(failed);
    }

    /**
     * After an update completes, the sub-list pages are refreshed through runOnAdThread.
     */
    @Override
    public void onUpdateComplete() {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                refreshPages();
            }
        });
    }

    /**
     * Subscription changes refresh the subreddit pages, also through runOnAdThread.
     */
    @Override
    public void onSubscriptionsChanged() {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                refreshSubPages();
            }
        });
    }

    @Override
    public void onContentReady() {

    }

    /**
     * Rebuilds the sidebar after the base class updates the accounts.
     */
    @Override
    public void onAccountsUpdated() {
        super.onAccountsUpdated();
        setupLeftDrawer(false);
    }

    @Override
    protected void reparentAppBarChildren() {
        super.reparentAppBarChildren();

        // With the dark theme on, views tagged with the always_fits_system_windows string get
        // fitsSystemWindows.
        if (isDarkThemeEnabled()) {
            ViewUtils.setFitsSystemWindowsByTag(findViewById(android.R.id.content),
                    DialogUtils.getString(R.string.always_fits_system_windows));
        }


    }

    /**
     * Once a banner loads, the immersive-mode tip is scheduled four seconds later, and only while
     * it has not yet been shown. showImmersiveTutorial checks again before showing it.
     */
    @Override
    protected void onBannerLoaded() {
        super.onBannerLoaded();
        if (!TutorialMaster.getPrefs()
                .allShown("IMMERSIVE_MODE_TUTORIAL")) {
            DialogUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showImmersiveTutorial();
                }
            }, 4000L);
        }
    }

    /**
     * Theme colours are applied again whenever the base class refreshes the toolbar and menu.
     */
    @Override
    protected void refreshToolbarAndMenu() {
        super.refreshToolbarAndMenu();
        applyThemeColors();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // When the update flow comes back cancelled, the update manager handles it.
        if (requestCode == AppUpdateHelper.REQUEST_CODE
                && resultCode == RESULT_CANCELED) {
            getUpdateManager().handleActivityResult();
        }
        // The base class receives every result, including the cancelled update case handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checked in order: an open left drawer, then an open right drawer, then the back-opens-drawer
     * setting, then exit confirmation. Only when all of these fail does the default back action
     * run.
     */
    @Override
    public void onBackPressed() {
        // Close left/right drawers if open on back pressed.

        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
        } else if (GeneralPrefs.getInstance().isOpenLeftdrawerWithBackButton()) {
            // With this setting on, back never leaves the screen: it closes an open drawer or
            // opens the left one.
            if (drawerLayout != null) {
                drawerLayout.openDrawer(GravityCompat.START, true);
            }
        } else if (AppSettings.defaultExitConfirmation) {
            MaterialDialog.Builder dialogBuilder = DialogUtils.newDialogBuilder(this);
            dialogBuilder.title(R.string.exit_title)
                    .positiveText(R.string.exit)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                            HomeActivity.this.finish();
                        }
                    })
                    .neutralText(R.string.cancel)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .checkBoxPrompt(getString(R.string.dont_ask_again), false,
                            new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView,
                                        boolean isChecked) {

                                    // The checkbox writes the setting as soon as it changes,
                                    // before the user picks exit or cancel. Checking it stores
                                    // false, so later back presses leave without asking.
                                    AppSettings.prefs.edit()
                                            .putBoolean(
                                                    "PREF_DEFAULT_EXIT_CONFIRMATION",
                                                    !isChecked)
                                            .apply();

                                }
                            });
            DialogUtils.showDialog(dialogBuilder.build());

        } else {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_activity, menu);
        return true;
    }

    /**
     * Listeners are removed before super.onDestroy. The cache cleanup then runs on the background
     * executor, so the main thread does not wait for it.
     */
    @Override
    protected void onDestroy() {
        ThemeManager.getInstance().removeListener(this);
        app.accounts.FeatureFlags.getInstance().removeSubscriptionListener(this);
        super.onDestroy();
        destroyed = true;
        // The clear-on-exit setting decides whether the application caches are cleared. Web
        // storage and the cache cleaner run every time.
        ThreadHelper.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {

                if (MediaPrefs.getInstance().isClearCacheOnExit()) {
                    MyApplication.clearCaches(MyApplication.getInstance());
                }
                // Web storage and the cache cleaner each have their own catch, so a failure in one
                // does not skip the other.
                try {
                    WebStorage.getInstance().deleteAllData();
                } catch (Throwable e) {
                    //Ignore
                }
                try {
                    CacheCleaner.getInstance().clearCache();
                } catch (Throwable e) {

                }
            }
        });


    }

    /**
     * Drawer selections switch the visible page and then close the drawers. They are delivered on
     * the main thread and then routed through runOnAdThread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final LabelHolder event) {
        // The drawer label is used as a multi name, and the drawers close after the page switches.
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                restoreMultiPage(event.getLabel());
                drawerLayout.closeDrawers();
            }
        });


    }

    /**
     * The enum constant's name becomes the OC target, which restoreOcPage parses back with
     * valueOf.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ItemHolder event) {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                restoreOcPage(event.getItem().name());
                drawerLayout.closeDrawers();
            }
        });


    }

    /**
     * The title goes to restoreSubredditPage. It shows the tab if it exists and otherwise opens
     * the subreddit in its own screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final TitleHolder event) {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                restoreSubredditPage(event.getTitle());
                drawerLayout.closeDrawers();
            }
        });
    }

    /**
     * Surrounding whitespace is stripped before the value is used as a username.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final UrlHolder event) {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                openUserProfile(StringUtils.strip(event.getUrl()));
            }
        });


    }

    /**
     * Decides whether input is a link or a subreddit name. A parsed Uri with a path, or any input
     * ending in "/", goes to LinkHandler. A parsed Uri without a path counts as a valid name.
     * Unparsed input must pass isValidSubredditName. Anything else shows a toast.
     */
    private void openSubreddit(String subreddit) {
        Uri uri = UrlUtils.parseUrl(subreddit);
        boolean validSub = app.accounts.FeatureFlags.isValidSubredditName(subreddit);
        if (uri != null) {
            if (!StringUtils.isBlank(uri.getPath()) || StringUtils.endsWith(subreddit, "/")) {
                LinkHandler.openLink(this, uri.toString(), uri.toString(), null, true, null);
                return;
            }
            // Reached only for a parsed Uri without a path or trailing slash, which is then opened
            // as a subreddit.
            validSub = true;
        }
        // Valid names open SubredditActivity with the "subreddit" extra, leaving the home page as
        // it is.
        if (validSub) {
            Intent intent = new Intent(this, SubredditActivity.class);
            intent.putExtra("subreddit", subreddit);
            startActivity(intent);
        } else {
            DialogUtils.showToast(R.string.enter_valid_url_sub_domain, 6);
        }
    }

    /**
     * Non-tab mode: puts the current user's profile fragment for the named multi into
     * frame_layout. It sets the multi target, clears the subreddit target and shows the multi
     * panel.
     */
    private void showMultiPage(String multiName) {
        if (StringUtils.isBlank(multiName)) {
            showSubredditPage("");
        }
        multiToGoto = multiName;
        subToGoto = "";
        showMultiDrawer();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is built for the logged-in username and the multi name together.
        currentFragment = FragmentFactory.createProfileFragment(
                AccountManager2.getInstance().getUsername(), multiName);
        if (isSupportedFragment(currentFragment)) {
            slidingTabLayout.setVisibility(View.VISIBLE);
        } else {
            slidingTabLayout.setVisibility(View.GONE);
            slidingTabLayout.setupWithViewPager(null);
        }
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, currentFragment,
                PAGE_TAG);
        fragmentTransaction.commit();

    }

    /**
     * Non-tab mode: puts a subreddit fragment into frame_layout. It clears the multi and oc
     * targets and shows the subreddit panel. An empty name is passed straight to the factory.
     */
    private void showSubredditPage(String name) {
        subToGoto = name;
        multiToGoto = "";
        ocToGoto = "";
        showSubDrawer();
        FragmentManager fragmentManager = getSupportFragmentManager();
        currentFragment = FragmentFactory.createSubredditFragment(name);
        if (isSupportedFragment(currentFragment)) {
            slidingTabLayout.setVisibility(View.VISIBLE);
        } else {
            slidingTabLayout.setVisibility(View.GONE);
            slidingTabLayout.setupWithViewPager(null);
        }
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, currentFragment,
                PAGE_TAG);
        fragmentTransaction.commit();
    }

    /**
     * The event's flag is passed to setRightDrawerOpen, which pauses or resumes ads only when the
     * value changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EnabledHolder event) {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                setRightDrawerOpen(event.getEnabled());
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseDrawerEvent event) {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
            }
        });
    }

    /**
     * A feed refresh asks the sidebar to update its warning item with true, the opposite of the
     * entitlement path's false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FeedRefreshEvent event) {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                if (postAdapter != null) {
                    postAdapter.updateWarningItem(true);
                }
            }
        });
    }

    /**
     * Replaces the app bar listener. The previous one is passed in so it can be unregistered. In
     * non-split mode the returned value is null, so nothing is stored.
     */
    private void updateAppBar() {
        AppBarLayout.OnOffsetChangedListener listener = createOffsetListener(
                (MyCollapsingToolbarLayout) collapsingToolbar,
                appBar, toolbar, drawerViewModel, HomeActivity.this,
                new Runnable() {
                    @Override
                    public void run() {
                        applyStatusBarFromToolbar();
                    }
                }, offsetListener);
        offsetListener = listener;
    }

    /**
     * Each handled item returns false, and so does the default path. The home button opens the
     * left drawer if the layout exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(Gravity.LEFT, true);
                }
                return false;


            case R.id.menu_filter_posts: {
                FilterDialogHelper.showFilterDialog(this, true);
                return false;
            }


            case R.id.menu_post_layout: {


                // Depending on the build flag, this either shows layout options or opens the post
                // type dialog.
                if (BuildFlags.layoutOptionsEnabled) {
                    showLayoutOptions();
                } else {
                    CysaTixSettings.showPostTypeDialog(HomeActivity.this);
                }

                return false;
            }


            case R.id.menu_image_style: {
                showImageStyleDialog();
                return false;
            }


            case R.id.menu_theme:
                themeDialog = ThemeSettingsNew.showThemePicker(this, true);
                return false;
        }

        return false;
    }

    /**
     * No setup is needed once the remote config has a stored time. Otherwise setup is needed until
     * the settings store reports it complete.
     */
    private boolean needsSetup() {
        if (RemoteConfig.getInstance().hasStoredTime()) {
            return false;
        }
        return !SettingsStore.getInstance().isSetupComplete();
    }

    /**
     * Shows a non-cancellable progress dialog and defers initViews until the remote config either
     * succeeds or fails, or 10 seconds pass. Example: a reply after 3 s builds the views at 3 s
     * and dismisses the dialog at 3.25 s. At 10 s the timeout removes the listener and runs the
     * runnable again; the once flag blocks a second initViews, so only the dismissal repeats.
     */
    private void showSetupDialog(final Bundle savedInstanceState) {
        TutorialMaster.dismissCurrent();
        // One-element arrays let the anonymous classes below change the flag and reach the dialog
        // after it is built.
        final boolean[] once = new boolean[] {false};
        final MaterialDialog[] dialog = new MaterialDialog[1];

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The first caller builds the views. Later callers from success, failure or
                    // the timeout only schedule a dismissal.
                    if (!once[0]) {
                        once[0] = true;
                        initViews(savedInstanceState);
                    }
                    DialogUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.dismissDialog(dialog[0]);
                        }
                    }, 250L);
                } catch (Throwable e) {
                }
            }
        };

        String content = DialogUtils.getString(R.string.setting_up_things);
        long installAge = DialogUtils.getDaysSinceInstall(MyApplication.getInstance());
        // Installs more than one day old get a different wording.
        if (installAge > 1L) {
            content = DialogUtils.getString(R.string.setting_up_things_for_old_install);
        }
        dialog[0] = DialogUtils.newDialogBuilder(this)
                .progress(true, 100)
                .content(content)
                .cancelable(false)
                .build();
        // The settings store launch count goes up when the dialog is actually shown, not when it
        // is built.
        dialog[0].setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                SettingsStore.getInstance()
                        .setLaunchCount(SettingsStore.getInstance().getLaunchCount() + 1);
            }
        });
        // Both outcomes lead to the same runnable on the main thread, so a failed refresh still
        // lets the screen open.
        final RemoteConfig.RemoteConfigListener runOnce =
                new RemoteConfig.RemoteConfigListener() {
                    @Override
                    public void onSuccess() {
                        DialogUtils.runOnMain(runnable);
                    }

                    @Override
                    public void onFailure() {
                        DialogUtils.runOnMain(runnable);
                    }
                };
        RemoteConfig.getInstance().addListener(runOnce);
        RemoteConfig.getInstance().refreshIfStale();
        DialogUtils.showDialog(dialog[0]);
        // The timeout removes the listener first, so a late config reply no longer reaches the
        // runnable.
        DialogUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteConfig.getInstance().removeListener(runOnce);
                    runnable.run();
                } catch (Throwable e) {
                }
            }
        }, 10000L);


    }

    @Override
    protected void recreateActivity() {
        recreate();
    }

    @Override
    public void refreshAdState() {
        DialogUtils.dismissDialog(themeDialog);
        super.refreshAdState();
    }

    @Override
    protected boolean usesSplitLayout() {
        return SettingsStore.getInstance().isSplitLayout();
    }

    /**
     * Skips the bottom navigation tip if it was already shown. Marks it shown without displaying
     * it if bottom navigation is already on. Waits for a later onResume while the consent dialog
     * is showing or the user is logged out.
     */
    private void showBottomNavTutorial() {
        if (TutorialMaster.getPrefs().allShown("BOTTOM_NAVIGATION")) {
            return;
        }
        if (AppSettings.bottomNav) {
            TutorialMaster.getPrefs().markShown("BOTTOM_NAVIGATION");
            return;
        }
        if (GdprConsentFragment.isDialogShowing()) {
            return;
        }

        if (!AccountManager2.getInstance().isLoggedIn()) {
            return;
        }

        TutorialMaster.dismissCurrent();

        TutorialMaster.showActionSnackbar(0L, "BOTTOM_NAVIGATION",
                DialogUtils.getString(R.string.bottom_nav_tutorial_content),
                DialogUtils.getString(R.string.later_literal), new Runnable() {
                    @Override
                    public void run() {
                        TutorialMaster.dismissCurrent();
                        app.util5.UiHelper.showSnackbar(
                                DialogUtils.getString(R.string.bottom_nav_post_negative_action), Snackbar.LENGTH_LONG);
                    }
                }, DialogUtils.getString(R.string.bottom_nav_tutorial_positive_action_text),
                new Runnable() {
                    @Override
                    public void run() {
                        // Accepting turns on bottom navigation and reloads. One second later the
                        // current tip is dismissed and a confirmation snackbar appears.
                        AppSettings.prefs.edit()
                                .putBoolean("PREF_BOTTOM_NAV", true)
                                .apply();
                        AppReloader.getInstance().reload();
                        DialogUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TutorialMaster.dismissCurrent();
                                TutorialMaster.showTextSnackbarRes(0L, null,
                                        R.string.bottom_nav_post_positive_action, false);
                            }
                        }, 1000L);

                    }
                });
    }


    /**
     * Closes the app when the signing certificate hash does not match.
     */
    public static void verifySignature(Context context) {
        // Hashes the first signing certificate's character form with String.hashCode and compares
        // the decimal text with a fixed value. On a mismatch the activity finishes and the process
        // exits. The context must be an Activity for the cast to work.
        try {
            PackageInfo info =
                    context.getPackageManager().getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            String hashString =
                    Integer.toString(info.signatures[0].toCharsString().hashCode());
            if (!hashString.equals("-565831522")) {
                ((Activity) context).finish();
                System.exit(0);
            }
        } catch (Throwable e) {
            // Any throwable, checked or not, is rethrown without wrapping through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    /**
     * Does nothing unless the tip is pending and the activity is resumed. When immersive mode is
     * already on or the platform is unsupported, the tip is marked shown and never offered. While
     * the consent dialog is showing it is skipped this time and not marked.
     */
    private void showImmersiveTutorial() {
        TutorialPrefs state = TutorialMaster.getPrefs();
        if (state.allShown("IMMERSIVE_MODE_TUTORIAL")) {
            return;
        }
        if (isActivityResumed()) {
            if (!AppSettings.immersiveMode && AppUtils.isPlatformSupported()) {
                if (GdprConsentFragment.isDialogShowing()) {
                    return;
                }
                TutorialMaster.dismissCurrent();
                TutorialMaster.showActionSnackbar(0L,
                        "IMMERSIVE_MODE_TUTORIAL",
                        DialogUtils.getString(R.string.immersive_mode_tutorial_content),
                        DialogUtils.getString(R.string.later_literal), new Runnable() {
                            @Override
                            public void run() {
                                TutorialMaster.dismissCurrent();
                                app.util5.UiHelper.showSnackbar(
                                        DialogUtils.getString(R.string.immersive_mode_later_action), Snackbar.LENGTH_LONG);
                            }
                        },
                        DialogUtils.getString(R.string.immersive_mode_positive_label),
                        new Runnable() {
                            @Override
                            public void run() {
                                TutorialMaster.dismissCurrent();
                                AppSettings.prefs.edit()
                                        .putBoolean("PREF_IMMERSIVE_MODE", true)
                                        .apply();
                                AppReloader.getInstance().reload();
                                DialogUtils.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        TutorialMaster.showTextSnackbarRes(0L, null,
                                                R.string.immersive_mode_positive_action, false);
                                    }
                                }, 1000L);
                            }
                        });
            } else {
                state.markShown("IMMERSIVE_MODE_TUTORIAL");
            }
        }
    }


    /**
     * Acts only when the value changes, so repeated true events pause ads once. In night theme the
     * flag still changes but ads are neither paused nor resumed.
     */
    private void setRightDrawerOpen(boolean value) {
        if (rightDrawerOpen != value) {
            rightDrawerOpen = value;
            if (!isNightTheme()) {
                if (rightDrawerOpen) {
                    pauseAds();
                } else {
                    resumeAds();
                }
            }
        }
    }

    /**
     * Connects the drawer header to two ViewModels. The loading model is fetched once and kept.
     * The holder and both observers are rebuilt, with the old observer removed before the new one
     * is registered. applyThemeColors calls this again after every theme pass.
     */
    private void observeDrawerViewModels() {
        if (drawerViewModel == null) {
            drawerViewModel = ViewModelProviders.of(this)
                    .get(LoadingViewModel.class);
        }
        // A new holder is built over the content root, so the observers write into the views that
        // exist now.
        drawerHolder = new TopInfoViewHolder(findViewById(android.R.id.content));
        SubredditInfoViewModel actionViewModel =
                ViewModelProviders.of(HomeActivity.this)
                        .get(SubredditInfoViewModel.class);
        actionViewModel.getInfo().removeObserver(titleObserver);
        titleObserver = createTitleObserver(drawerHolder);
        actionViewModel.getInfo().observe(HomeActivity.this, titleObserver);

        //subreddit info
        HeaderViewModel infoViewModel =
                ViewModelProviders.of(this)
                        .get(HeaderViewModel.class);
        infoViewModel.getHeader().removeObserver(headerObserver);
        headerObserver =
                createHeaderObserver(drawerHolder, collapsingToolbar);
        infoViewModel.getHeader().observe(HomeActivity.this, headerObserver);
    }

    /**
     * Shows the crash dialog once per instance when CrashPrefs reports a crash. Every button in
     * the dialog clears that flag, so later instances do not show it again.
     */
    private void checkCrashReport() {
        if (crashDialogShown) {
            return;
        }
        if (CrashPrefs.getInstance().isCrashedByChrome()) {
            crashDialogShown = true;
            showCrashDialog();
        }
    }

    private void showCrashDialog() {
        DialogUtils.showDialog(DialogUtils.newDialogBuilder(this)
                .title(DialogUtils.getString(R.string.crash_dialog_title))
                .content(DialogUtils.getString(R.string.chrome_crash_message))
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        // Clears the crash flag, then opens the store page of the package named in
                        // a string resource.
                        CrashPrefs.getInstance().setCrashedByChrome(false);
                        app.util5.UiHelper.openPlayStore(HomeActivity.this,
                                DialogUtils.getString(R.string.chrome_package_name));
                    }
                })
                .positiveText(R.string.got_to_market)
                .negativeText(R.string.report_bug)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        CrashPrefs.getInstance().setCrashedByChrome(false);
                        if (AccountManager2.getInstance().isLoggedIn()) {
                            Intent intent =
                                    new Intent(HomeActivity.this, SubmitActivity.class);

                            intent.putExtra("subreddit",
                                    DialogUtils.getString(R.string.sub_name_without_r));
                            startActivity(intent);
                        } else {
                            DialogUtils.showToast(R.string.login_to_action, 6);
                        }
                    }
                })
                .neutralText(R.string.cancel)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        CrashPrefs.getInstance().setCrashedByChrome(false);
                    }
                })
                .build());
    }

    /**
     * Non-cancellable. Both buttons end in ExitActivity; the positive one first opens this app's
     * store page.
     */
    private void showDeprecationDialog() {
        MaterialDialog.Builder builder = DialogUtils.newDialogBuilder(this)
                .cancelable(false);

        String title = DialogUtils.getString(R.string.deprecation_title);
        String content = DialogUtils.getString(R.string.deprecation_content);

        builder.title(title)
                .content(content)
                .positiveText(R.string.got_to_market)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        app.util5.UiHelper.openPlayStore(HomeActivity.this,
                                DialogUtils.getString(R.string.package_name));

                        ExitActivity.start(HomeActivity.this, true);
                    }
                })
                .negativeText(R.string.close)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        ExitActivity.start(HomeActivity.this, true);
                    }
                });

        DialogUtils.showDialog(builder.build());
    }

    /**
     * Needs in-app update support. A remote value of 493 or more shows the deprecation dialog and
     * starts an immediate update. Example: 500 takes the immediate path, while 400 or no value
     * starts a flexible update.
     */
    private void checkForUpdate() {
        if (!DialogUtils.isInAppUpdateSupported()) {
            return;
        }
        Integer dvc = RemoteConfig.getInstance()
                .getDvc();
        if (dvc != null) {
            if (493 <= dvc.intValue()) {
                showDeprecationDialog();
                getUpdateManager().startUpdate(AppUpdateType.IMMEDIATE, true);
            } else {
                getUpdateManager().startUpdate(AppUpdateType.FLEXIBLE, false);
            }

        } else {
            getUpdateManager().startUpdate(AppUpdateType.FLEXIBLE, false);
        }
    }

    /**
     * launchCount is incremented before the comparison, so the first onResume gives 1 and skips
     * the tutorial and the second gives 2. The tutorial and storage checks run only once the count
     * passes.
     */
    private void maybeShowSdTutorial() {
        if (++launchCount > 1 && !TutorialMaster.getPrefs()
                .allShown(TUTORIAL_TAG) && isSdInstallSupported()) {
            TutorialMaster.showTutorialDialog(TutorialMaster.oneDayMillis,
                    DialogUtils.getString(R.string.sd_install_title),
                    DialogUtils.getString(R.string.sd_install_message), this,
                    TUTORIAL_TAG, null);
        }
    }

    /**
     * Builds a tutorial string with inline icons and shows it at most once, gated by the
     * PEEK_TUTORIAL key. Any failure while building is swallowed, and then no dialog is shown.
     */
    private void showPeekTutorial() {
        try {
            TutorialPrefs state = TutorialMaster.getPrefs();
            if (state.allShown("PEEK_TUTORIAL")) {
                return;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    DialogUtils.getString(R.string.peek_tutorial_1));
            Drawable link = ResourceUtils.getTintedDrawable(this, R.drawable.link,
                    getToolbarTheme().getTintColor());
            link.setBounds(0, 0, link.getIntrinsicWidth(), link.getIntrinsicHeight());
            // The link icon covers the last character of the first string; the text icon later
            // covers the last character of the second. Those characters are therefore not shown.
            builder.setSpan(new ImageSpan(link, ImageSpan.ALIGN_BOTTOM), builder.length() - 1,
                    builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(DialogUtils.getString(R.string.peek_tutorial_2));
            Drawable text = ResourceUtils.getTintedDrawable(this,
                    R.drawable.text_content_type, getToolbarTheme().getTintColor());
            text.setBounds(0, 0, text.getIntrinsicWidth(), text.getIntrinsicHeight());
            builder.setSpan(new ImageSpan(text, ImageSpan.ALIGN_BOTTOM), builder.length() - 1,
                    builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(DialogUtils.getString(R.string.peek_tutorial_3));
            // The comment icon is appended as its own span source, not laid over existing text.
            builder.append(IconSpans.getInstance().getCommentIcon());
            builder.append(DialogUtils.getString(R.string.peek_tutorial_4));
            TutorialMaster.showSpannableDialog(TutorialMaster.oneDayMillis,
                    DialogUtils.getString(R.string.peek_tutorial_title), builder, this,
                    "PEEK_TUTORIAL", null);
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Either of the two flag checks shows a non-cancellable dialog and returns early. In that case
     * the rest of onResume, including EventBus registration, never runs.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The OK button finishes the activity.
        if (MyApplication.getInstance().getCommunityFlag()) {
            MaterialDialog.Builder builder =
                    DialogUtils.newDialogBuilder(this);
            String xprivacyTitle =
                    DialogUtils.getString(R.string.xprivacy_title);
            builder.title(xprivacyTitle)
                    .content(R.string.xprivacy_message, true)
                    .cancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                            finish();
                        }
                    })
                    .positiveText(R.string.ok);
            DialogUtils.showDialog(builder.build());
            return;
        }

        // Besides OK, which finishes, this dialog offers a button that opens this app's details
        // screen and then finishes.
        if (MyApplication.getInstance().isAdFree()) {
            MaterialDialog.Builder builder =
                    DialogUtils.newDialogBuilder(this);
            String keystoreFailTitle = DialogUtils.getString(R.string.keystore_fail_title);
            String keystoreFailMessage =
                    DialogUtils.getString(R.string.keystore_fail_message);
            builder.title(keystoreFailTitle)
                    .content(keystoreFailMessage)
                    .cancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                            finish();
                        }
                    })
                    .positiveText(R.string.ok)
                    .neutralText(R.string.clear_app_data)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                            try {
                                Intent appPropIntent =
                                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                appPropIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri =
                                        Uri.parse("package:" + getPackageName());
                                appPropIntent.setData(uri);
                                startActivity(appPropIntent);
                            } catch (ActivityNotFoundException e) {
                                // If the details screen cannot be opened, the general list of
                                // installed apps is opened instead.
                                Intent intent =
                                        new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            }
                            finish();
                        }
                    });
            DialogUtils.showDialog(builder.build());
            return;
        }
        // Installs the SD helper or reports it installed. Any exception is ignored, so the steps
        // below still run.
        try {
            if (!SdInstallHelper.isInstalled(this)) {
                SdInstallHelper.install(this);
            } else {
                SdInstallHelper.onInstalled();
            }
        } catch (Exception e) {
            //Ignore
        }
        showBottomNavTutorial();

        showPeekTutorial();

        maybeShowSdTutorial();

        // Registered only while resumed, since onPause unregisters. Drawer events that arrive
        // while paused are not handled here.
        EventBusHelper.registerSafely(this);

        fixCurrentSubreddit();

        checkCrashReport();

        checkForUpdate();

        changelog.ChangelogHelper.showWhatsNewIfNeeded();
    }

    /**
     * Checks the subreddit target against the current user's tab list.
     */
    private void fixCurrentSubreddit() {
        if (StringUtils.isBlank(subToGoto)) {
            return;
        }
        List<String> names = app.accounts.FeatureFlags.getInstance()
                .getSubredditTabs(AccountManager2.getInstance().getUsername());
        // A target that is not in the list ends up blank. Example: with tabs [a, b] and target
        // "c", subToGoto becomes "".
        if (!CollectionUtils.contains(names, subToGoto)) {
            if (viewPager != null && homeAdapter != null
                    && viewPager.getAdapter() == homeAdapter) {
                subToGoto = homeAdapter.getTitle(viewPager.getCurrentItem());
            }
            subToGoto = "";
        }
    }

    /**
     * Non-tab fallback: an OC target comes first, a blank multi target falls through to the
     * default subreddit logic, and any other multi target opens the multi page.
     */
    private void restoreFallbackPage() {
        if (!StringUtils.isBlank(ocToGoto)) {
            showOcPage(ocToGoto);
        } else if (StringUtils.isBlank(multiToGoto)) {
            restoreDefaultPage();
        } else {
            showMultiPage(multiToGoto);
        }
    }

    /**
     * Unregisters before super.onPause, so no event is handled after pausing starts.
     */
    @Override
    protected void onPause() {

        EventBusHelper.unregisterSafely(this);
        super.onPause();
    }

    /**
     * All three targets are saved, null or not. restoreGotoTargets decides later which of them
     * count.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putString(SUB_TO_GOTO, subToGoto);
        outState.putString(MULTI_TO_GOTO, multiToGoto);
        outState.putString(OC_TO_GOTO, ocToGoto);

        super.onSaveInstanceState(outState);
    }

    /**
     * Counts each creation of this activity after onCreate has finished.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        updateLaunchCount();
    }

    /**
     * Switches to the page for an OC type name. An unknown name falls back to the first subreddit
     * tab, or to nothing when there are no tabs. In non-tab mode it goes to restoreFallbackPage,
     * which shows the fragment for the target just stored.
     */
    private void restoreOcPage(String target) {
        OriginalContentType type;
        try {
            type = OriginalContentType.valueOf(target);
        } catch (Throwable e) {
            List<String> list = app.accounts.FeatureFlags.getInstance().getSubredditTabs(
                    AccountManager2.getInstance().getUsername());
            if (!ListUtils.isEmpty(list)) {
                restoreSubredditPage(list.get(0));
            }
            return;
        }
        // The sliding tabs are hidden before any adapter work, because OC pages never use them.
        slidingTabLayout.setVisibility(View.GONE);
        slidingTabLayout.setupWithViewPager(null);
        subToGoto = "";
        multiToGoto = "";
        ocToGoto = target;
        if (multiAdapter != null) {
            final int position = multiAdapter.indexOfType(type);
            // A type missing from the adapter gives a negative index. The targets have then
            // changed, but the visible page has not.
            if (position >= 0) {
                // The primary item is cleared on the other two adapters. Each call has its own
                // catch, so a failure in one does not stop the switch.
                try {
                    homeAdapter.setPrimaryItem(null, 0, null);
                } catch (Exception e) {
                }
                try {
                    subListAdapter.setPrimaryItem(null, 0, null);
                } catch (Exception e) {
                }
                showSubDrawer();
                // The adapter is set only when it differs, so the current one is not reset
                // needlessly.
                if (viewPager.getAdapter() != multiAdapter) {
                    viewPager.setAdapter(multiAdapter);
                }
                // Posted so the page is selected after the adapter change has been processed.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(position);
                    }
                });
            }
        } else {
            restoreFallbackPage();
        }
    }

    /**
     * Switches to a subreddit tab. Input is trimmed first, so " pics " becomes "pics". Tab mode
     * has three outcomes: select an existing tab, fall back once for a saved-state target, or open
     * the subreddit in its own screen. Non-tab mode uses restoreFallbackPage.
     */
    private void restoreSubredditPage(String subreddit) {
        String name = StringUtils.trim(subreddit);
        multiToGoto = "";
        subToGoto = name;
        ocToGoto = "";
        if (homeAdapter != null) {
            // Index of the trimmed title in the home adapter; it is negative when the tab is
            // missing.
            final int position = homeAdapter.indexOfTitle(name);
            if (position >= 0) {
                // As in onPageSelected, a title containing "/m/" picks the multi panel.
                if (StringUtils.contains(name, "/m/")) {
                    showMultiDrawer();
                } else {
                    showSubDrawer();
                }
                try {
                    subListAdapter.setPrimaryItem(null, 0, null);
                } catch (Exception e) {
                }
                try {
                    multiAdapter.setPrimaryItem(null, 0, null);
                } catch (Exception e) {
                }
                if (viewPager.getAdapter() != homeAdapter) {
                    viewPager.setAdapter(homeAdapter);
                }
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(position);
                    }
                });
                if (isSupportedFragment(homeAdapter.getItem(position))) {
                    slidingTabLayout.setVisibility(View.VISIBLE);
                }
            } else if (viewPager.getAdapter() != homeAdapter
                    && StringUtils.equalsIgnoreCase(subToGoto, pendingSubToGoto)) {
                // Reached when the saved-state target is missing. position is negative here, and
                // ViewPager clamps negative items to 0, so the first home tab is shown.
                // pendingSubToGoto is then cleared, so this happens only once.
                viewPager.setAdapter(homeAdapter);
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(position);
                    }
                });
                pendingSubToGoto = "";
            } else {
                // A tab that is missing outside the saved-state case opens the subreddit in its
                // own screen, without changing the pager.
                openSubreddit(name);
            }
        } else {
            // Both other targets were cleared above, so the fallback reaches restoreDefaultPage.
            restoreFallbackPage();
        }
    }

    /**
     * Switches the pager to the multi list and selects the named multi. If the multi is not there,
     * only the targets change and the tabs are hidden. Non-tab mode uses restoreFallbackPage.
     */
    private void restoreMultiPage(String name) {
        slidingTabLayout.setVisibility(View.GONE);
        slidingTabLayout.setupWithViewPager(null);
        subToGoto = "";
        multiToGoto = name;
        ocToGoto = "";
        if (subListAdapter != null) {
            final int position = subListAdapter.indexOf(name);
            // Non-negative only when the name is in the sub-list adapter.
            if (position >= 0) {
                try {
                    homeAdapter.setPrimaryItem(null, 0, null);
                } catch (Exception e) {
                }
                try {
                    multiAdapter.setPrimaryItem(null, 0, null);
                } catch (Exception e) {
                }
                showMultiDrawer();
                if (viewPager.getAdapter() != subListAdapter) {
                    viewPager.setAdapter(subListAdapter);
                }
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(position);
                    }
                });
            }
        } else {
            restoreFallbackPage();
        }
    }

    /**
     * Non-tab mode. A target among the user's tabs becomes the page fragment. A missing
     * saved-state target opens in its own screen, with the first tab shown underneath, and then
     * pendingSubToGoto is cleared. Any other missing target only opens its own screen.
     */
    private void restoreDefaultPage() {
        if (CollectionUtils.contains(
                app.accounts.FeatureFlags.getInstance().getSubredditTabs(
                        AccountManager2.getInstance().getUsername()),
                subToGoto)) {
            showSubredditPage(subToGoto);
        } else {
            if (StringUtils.equalsIgnoreCase(subToGoto, pendingSubToGoto)) {
                openSubreddit(subToGoto);
                List<String> list = app.accounts.FeatureFlags.getInstance().getSubredditTabs(
                        AccountManager2.getInstance().getUsername());
                if (!ListUtils.isEmpty(list)) {
                    showSubredditPage(list.get(0));
                }
                pendingSubToGoto = "";
            } else {
                openSubreddit(subToGoto);
            }
        }
    }

    /**
     * Non-tab mode: shows the fragment for an OC type. An unknown name shows the subreddit page
     * with an empty name instead.
     */
    private void showOcPage(String target) {
        OriginalContentType type = null;
        try {
            type = OriginalContentType.valueOf(target);
        } catch (Throwable e) {
            showSubredditPage("");
            return;
        }
        ocToGoto = target;
        multiToGoto = "";
        subToGoto = "";
        showSubDrawer();
        FragmentManager fragmentManager = getSupportFragmentManager();
        currentFragment = FragmentFactory.createOptionsFragment(type);
        if (isSupportedFragment(currentFragment)) {
            slidingTabLayout.setVisibility(View.VISIBLE);
        } else {
            slidingTabLayout.setVisibility(View.GONE);
            slidingTabLayout.setupWithViewPager(null);
        }
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, currentFragment,
                PAGE_TAG);
        fragmentTransaction.commit();
    }

    /**
     * Sets the multi target and clears the subreddit target; ocToGoto is left unchanged.
     */
    private void setMultiTarget(String value) {
        multiToGoto = value;
        subToGoto = "";
    }

    /**
     * Sets the subreddit target and clears the multi target; ocToGoto is left unchanged.
     */
    private void setSubredditTarget(String value) {
        subToGoto = value;
        multiToGoto = "";
    }

    /**
     * Priority is OC, then multi, then subreddit. Example: oc "" and multi "x" call
     * restoreMultiPage("x"). With both blank, restoreSubredditPage gets subToGoto, even when it is
     * null.
     */
    private void restoreLastPage() {
        if (!StringUtils.isBlank(ocToGoto)) {
            restoreOcPage(ocToGoto);
        } else if (StringUtils.isBlank(multiToGoto)) {
            restoreSubredditPage(subToGoto);
        } else {
            restoreMultiPage(multiToGoto);
        }
    }

    /**
     * Rebuilds the sidebar, then refreshes the home adapter while keeping the selected tab and
     * letting pages save and restore scroll through events. Any exception during the refresh is
     * swallowed.
     */
    private void refreshSubPages() {
        int pos = 0;

        setupLeftDrawer(false);

        if (homeAdapter != null) {
            try {
                // During a restore, position 0 is used instead of the strip's selection.
                if (!restoringState) {
                    pos = subListTabLayout.getSelectedTabPosition();
                }

                // Scroll state is saved before and restored after the refresh, so pages that
                // listen for these events keep their position.
                EventBus.getDefault().post(new SaveScrollEvent());

                homeAdapter.refresh();
                EventBus.getDefault().post(new RestoreScrollEvent());
                // The tab is reselected only when the pager is showing the home adapter.
                if (viewPager.getAdapter() != null
                        && viewPager.getAdapter() == homeAdapter) {
                    selectTabWhenLaidOut(pos);
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Refreshes the galnonia pages and falls back to the subreddit pages
     * when the current galnonia is gone.
     */
    private void refreshPages() {

        setupLeftDrawer(false);
        if (subListAdapter != null) {
            try {
                // Same rule as refreshSubPages: the selected position, or 0 while restoring.
                int pos = !restoringState ? subListTabLayout.getSelectedTabPosition() : 0;


                subListAdapter.refresh();

                if (viewPager.getAdapter() != null
                        && viewPager.getAdapter() == subListAdapter) {
                    selectTabWhenLaidOut(pos);
                }
            } catch (Exception ignored) {

            }
        }
        // In tab mode, an emptied sub-list adapter on screen is replaced by the home adapter, so
        // the pager never shows zero pages.
        if (AppSettings.showTabLayout && subListAdapter != null) {


            if (viewPager.getAdapter() == subListAdapter
                    && subListAdapter.getCount() == 0) {
                if (homeAdapter != null) {
                    viewPager.setAdapter(homeAdapter);
                }
            }

        }

        // Non-tab mode: if the shown multi no longer exists, the multi target is cleared and the
        // first subreddit tab is restored. Example: names [a] and target "b" end up showing the
        // first tab.
        if (!AppSettings.showTabLayout) {
            if (currentFragment instanceof GalnoniaFragment) {
                List<String> multiNames =
                        app.accounts.FeatureFlags.getInstance().getMultiNames();
                if (!CollectionUtils.contains(multiNames, multiToGoto)) {
                    multiToGoto = "";
                    List<String> list =
                            app.accounts.FeatureFlags.getInstance().getSubredditTabs(
                                    AccountManager2.getInstance().getUsername());
                    if (!ListUtils.isEmpty(list)) {
                        subToGoto = list.get(0);
                    }

                    restoreLastPage();
                }
            }
        }


    }

    /**
     * Posted on multiRightDrawer, so findDrawerViews must have filled both panel fields first.
     */
    private void showMultiDrawer() {
        multiRightDrawer.post(new Runnable() {
            @Override
            public void run() {
                multiRightDrawer.setVisibility(View.VISIBLE);
                subRightDrawer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The reverse of showMultiDrawer, with the same precondition.
     */
    private void showSubDrawer() {
        multiRightDrawer.post(new Runnable() {
            @Override
            public void run() {
                multiRightDrawer.setVisibility(View.GONE);
                subRightDrawer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Colours both tab strips and the navigation button from the toolbar theme, then rebuilds the
     * header observers and the app bar listener so they use the same theme.
     */
    private void applyThemeColors() {
        int accentColor = getToolbarTheme().getMainTextColor();
        // Unselected tab text uses a colour readable on the accent; the selected tab uses the
        // accent itself.
        int textColor = ColorUtils.getTextColorOn(accentColor);
        if (subListTabLayout != null) {
            subListTabLayout.setSelectedTabIndicatorColor(accentColor);
            subListTabLayout.setTabTextColors(textColor, accentColor);
            subListTabLayout.setBackgroundColor(getToolbarTheme().getCanvasColor());
        }
        if (slidingTabLayout != null) {
            slidingTabLayout.setSelectedTabIndicatorColor(accentColor);
            slidingTabLayout.setTabTextColors(textColor, accentColor);
            slidingTabLayout.setBackgroundColor(getToolbarTheme().getCanvasColor());
        }
        if (navigationFab != null) {
            navigationFab.setColorFilter(ThemeCache.getThemeForView(navigationFab).getTintColor().intValue());
            navigationFab.setBackgroundTintList(
                    DisplayUtils.createColorStateList(
                            ThemeCache.getThemeForView(navigationFab).getAccentColor()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                navigationFab.setOutlineAmbientShadowColor(
                        ThemeCache.getThemeForView(navigationFab).getTintColor());
                navigationFab.setOutlineSpotShadowColor(
                        ThemeCache.getThemeForView(navigationFab).getTintColor());
            }
        }
        if (collapsingToolbar != null) {
            collapsingToolbar.setContentScrimColor(
                    ThemeCache.getThemeForView(collapsingToolbar).getCanvasColor());
        }
        // Rebuilding here also gives the observers the collapsingToolbar found earlier, which may
        // have been null on the first call.
        observeDrawerViewModels();
        updateAppBar();
    }

    /**
     * Selects a tab after the next layout pass. A position outside the current adapter's count
     * becomes 0; for example, 5 with three pages gives 0.
     */
    private void selectTabWhenLaidOut(final int realPosition) {
        if (subListTabLayout == null) {
            return;
        }
        final ViewTreeObserver viewTreeObserver =
                subListTabLayout.getViewTreeObserver();
        // A listener can only be added to an observer that is still alive.
        if (viewTreeObserver.isAlive()) {
            // Pending layout listeners are triggered first. The listener added next waits for the
            // following layout pass.
            viewTreeObserver.dispatchOnGlobalLayout();
            viewTreeObserver.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // Removes itself on the first call, so it runs only once.
                            subListTabLayout.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            try {
                                if (viewPager.getAdapter() == null) {
                                    return;
                                }
                                // Starts at 0 and keeps realPosition only if it fits the adapter
                                // currently on the pager.
                                int position = 0;
                                if (viewPager.getAdapter() == homeAdapter
                                        && realPosition < homeAdapter.getCount()) {
                                    position = realPosition;
                                } else if (viewPager.getAdapter() == subListAdapter
                                        && realPosition < subListAdapter.getCount()) {
                                    position = realPosition;
                                } else if (viewPager.getAdapter() == multiAdapter
                                        && realPosition < multiAdapter.getCount()) {
                                    position = realPosition;
                                }
                                TabLayout.Tab tab = subListTabLayout.getTabAt(position);
                                tab.select();
                                // Called directly so the targets and drawers update even when the
                                // tab was already selected and no selection event fires.
                                pageChangeListener.onPageSelected(position);
                            } catch (Exception ex) {
                            }
                        }
                    });
        }
    }

    /**
     * Static and reusable. Without a collapsing toolbar or app bar, the old listener is returned
     * unchanged. In non-split mode the toolbar is moved out of the collapsing layout and null is
     * returned. In split mode a new expanded/collapsed listener replaces the old one.
     */
    public static AppBarLayout.OnOffsetChangedListener createOffsetListener(
            final MyCollapsingToolbarLayout collapsingToolbar, AppBarLayout appBar,
            final Toolbar toolbar, final LoadingViewModel viewModel,
            final BaseActivity activity, final Runnable runnable,
            AppBarLayout.OnOffsetChangedListener oldListener) {
        // Returned unchanged when either layout is null, so callers keep the listener that is
        // still registered.
        AppBarLayout.OnOffsetChangedListener localListener = oldListener;

        // The content scrim is set to the canvas colour even when appBar is null.
        if (collapsingToolbar != null) {
            collapsingToolbar.setContentScrimColor(ThemeCache.getThemeForContext(activity).getCanvasColor());

            if (appBar != null) {
                if (oldListener != null) {
                    appBar.removeOnOffsetChangedListener(oldListener);
                }

                // Non-split: the collapsing layout is hidden and its insets removed.
                if (!SettingsStore.getInstance().isSplitLayout()) {
                    collapsingToolbar.setVisibility(View.GONE);

                    if (activity.isDarkThemeEnabled()) {
                        DrawerInsetHelper.removeInsets(((ViewGroup) activity.findViewById(
                                android.R.id.content)).getChildAt(0));
                    }


                    DrawerInsetHelper.removeInsets(appBar);

                    // Example: app bar children [collapsing, tabs] give index 0. The toolbar is
                    // then inserted at 0 and the collapsing layout moves to 1.
                    int toolbarPosition = -1;
                    for (int i = 0; i < appBar.getChildCount(); i++) {
                        if (appBar.getChildAt(i) == collapsingToolbar) {
                            toolbarPosition = i;
                            break;
                        }
                    }

                    if (toolbarPosition >= 0 && toolbar != null) {
                        for (int i = 0; i < collapsingToolbar.getChildCount(); i++) {
                            if (collapsingToolbar.getChildAt(i) == toolbar) {
                                collapsingToolbar.removeView(toolbar);

                                // The toolbar takes the collapsing layout's place and scrolls away
                                // and snaps back with the content.
                                appBar.addView(toolbar, toolbarPosition);

                                AppBarLayout.LayoutParams params =
                                        (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                                params.setScrollFlags(
                                        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                                                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                                                | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
                                break;
                            }
                        }
                    }
                    // No listener is registered in this mode, so the caller stores null.
                    localListener = null;
                } else {
                    collapsingToolbar.setVisibility(View.VISIBLE);
                    // Split mode: title colours, the loading flag and status bar styling follow
                    // the expanded and collapsed states.
                    localListener = new AppBarStateChangeListener(
                            collapsingToolbar) {
                        @Override
                        public void onStateChanged(AppBarLayout appBarLayout,
                                State state) {
                            switch (state) {
                                // Expanded: the title is transparent and loading is true, except
                                // in night theme. The status bar turns translucent, and the light
                                // status bar flag is cleared unless fullscreen is allowed.
                                case EXPANDED:
                                    if (!activity.isNightTheme()) {
                                        if (toolbar != null) {
                                            toolbar.setTitleTextColor(Color.TRANSPARENT);
                                            toolbar.setSubtitleTextColor(Color.TRANSPARENT);
                                        }

                                        if (viewModel != null) {
                                            viewModel.setLoading(true);
                                        }
                                    }
                                    collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
                                    activity.getWindow()
                                            .setFlags(
                                                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                                                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                                    // The light status bar flag is cleared only when fullscreen is
                                    // not allowed.
                                    if (!AppUtils.isFullscreenAllowed()) {
                                        BaseActivity.clearSystemUiFlags(activity,
                                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                                    }
                                    break;
                                // Collapsed: the theme's main text colour is restored, loading is
                                // false, the canvas scrim is applied, translucency is cleared, and
                                // the caller's runnable runs last.
                                case COLLAPSED:
                                    ResolvedTheme themeColorData =
                                            ThemeCache.getThemeForContext(activity);
                                    if (toolbar != null) {
                                        toolbar.setTitleTextColor(themeColorData.getMainTextColor().intValue());
                                        toolbar.setSubtitleTextColor(themeColorData.getMainTextColor().intValue());
                                    }
                                    if (viewModel != null) {
                                        viewModel.setLoading(false);
                                    }
                                    collapsingToolbar.setStatusBarScrimColor(themeColorData.getCanvasColor());
                                    activity.getWindow()
                                            .clearFlags(
                                                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                    // The runnable is optional and runs only on collapse.
                                    // HomeActivity passes applyStatusBarFromToolbar.
                                    if (runnable != null) {
                                        runnable.run();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                    };

                    appBar.addOnOffsetChangedListener(localListener);

                }
            }
        }

        return localListener;
    }

    /**
     * Sets up the toolbar, finds the collapsing toolbar and app bar, then rebuilds the app bar
     * listener. The last step must follow the lookups because it reads both fields.
     */
    private void updateToolbar() {
        setupToolbar(DialogUtils.getString(R.string.app_name), R.id.toolbar, isNightTheme() || !SettingsStore.getInstance()
                .isSplitLayout(), true, R.drawable.hamburger);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        appBar = findViewById(R.id.appbar);
        // Runs after the two lookups above, which it needs.
        updateAppBar();
    }

    /**
     * The cast to T is erased, so any throwable, checked or not, is thrown without being declared.
     * The return type lets callers write "throw sneakyThrow(e)"; the method never returns
     * normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
