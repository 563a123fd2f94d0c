/*
 * Shows the scrolling post feed for one named subreddit or special listing inside a drawer page.
 * onCreate reads the arguments, picks a starting sort and builds the FAB controller; onCreateView
 * creates the post provider and wires the list, pull-to-refresh and adapter; reloadPosts then
 * pushes the name, sort and time period into the provider and reloads it. The sort dialogs change
 * the fields, make a new requestId and may broadcast through DataSessionManager. Each listener
 * skips a broadcast that carries its own requestId. NSFW info can defer loading behind an adult
 * warning until the page is shown. EventBus events arrive only between onResume and onPause.
 */
package app.photoviewer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import app.holder.ActivityToggleHolder;
import app.holders.LabelledItem;
import app.holders.ListingPosition;
import app.holder.ScrollToTopEvent;
import app.holder.RestoreScrollEvent;
import app.holder.SaveScrollEvent;
import app.holder.TextFlagPair;

import app.profile.UserInfoFragment;
import app.presenter.SubmissionContext;
import app.ui.animation.SwipeRevealAnimator;

import app.comments2.ContributionFeedFragment;
import app.feed.ErrorAdapter;
import app.comments2.ContentListing;
import app.comments2.FeedAdapter;
import app.browser.PanelStateHelper;

import app.core.CollectionUtils;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.util5.AppUtils;
import app.util5.EventBusHelper;
import app.util5.RetryableAsyncTask;
import app.util5.ThreadHelper;

import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;

import app.report.ReportActions;

import app.feed3.ActionEntry;
import app.feed3.SubredditInfoViewModel;
import app.feed3.SubredditLoaderViewModel;
import app.feed3.HeaderViewModel;
import app.feed3.LoadingViewModel;

import fragments.SubmissionListFragment;

import java.util.concurrent.atomic.AtomicBoolean;

import api.ApiError;

import app.fab.BaseFabController;
import app.censor.ThresholdGate;

import app.cache.PrecacheManager;

import app.prefs.AnimationPrefs;
import app.prefs.ViewPrefs;
import settings.SettingsStore;

import app.ui.FragmentVisibilityTracker;

import cache.DataSessionManager;
import cache.ObjectCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.dean.jraw.models.Subreddit;

import o.o.joey.R;
import o.o.joey.Activities.BaseActivity;
import o.o.joey.Activities.SubGallaryActivity;
import o.o.joey.SettingActivities.PostSettings;
import app.joey.Tutorial.TutorialMaster;

import org.greenrobot.eventbus.ThreadMode;

import app.notify.ContentStateCache;

import app.cache2.SubredditPrefsCache;
import app.cache2.SubredditInfo;
import app.cache2.SubredditInfoCache;

import app.ui3.ClickListener;


import search.SearchHelper;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;

public class SubredditFragment2 extends DrawerContentFragment implements ContentListing.LoadingListener, DataSessionManager.Listener {

    /**
     * Names in this list, together with blank names, make isDefaultSubreddit true. isSortable is
     * then false, so sorting shows a snackbar instead of the dialog, and the dialog leaves out the
     * per-subreddit default checkbox.
     */
    public static final List<String> RANDOM_SUBREDDITS = Arrays.asList("random", "randnsfw", "myrandom", "friends", "RPAN Livestream");

    /**
     * The listing that supplies posts. It is created in onCreateView through createPostProvider,
     * which subclasses may override. The sticky LabelledItem and ListingPosition events are
     * matched against it by identity.
     */
    protected ContributionFeedFragment postProvider;
    /**
     * Activity-scoped model whose loading value the static isSubscribable reads to decide whether
     * a toolbar click opens sorting.
     */
    LoadingViewModel userViewModel;
    /**
     * Created lazily the first time fetchSubredditInfo runs for a subscribable name, then reused.
     */
    SubredditLoaderViewModel subredditViewModel;
    /**
     * The loaded model, or null until the view model delivers one whose display name matches. It
     * is cleared when the name changes, so updateSidebar falls back to a header built from the
     * name alone.
     */
    Subreddit subreddit;
    /**
     * The host activity, cast in onAttach. It is told when content is ready and when the not-found
     * page asks to close.
     */
    SubredditListener listener;
    BaseFabController readPostsHelper;
    RecyclerView recyclerView;
    MenuItem menuItem;
    /**
     * Sorting options
     */
    protected Sorting sort;
    /**
     * Holds a sort picked from the first dialog that still needs a time period; showTimeSortDialog
     * moves it into sort once a period is chosen.
     */
    Sorting pendingSort;
    protected TimePeriod sortTime;
    FeedAdapter postAdapter;
    /**
     * Tags sort and time broadcasts. A fresh value is made on each local sort change, and
     * onSortChanged and onTimeChanged drop any notification whose id equals this one.
     */
    UUID requestId = UUID.randomUUID();
    /**
     * Name of the subreddit if first launched
     */
    private String originalName;

    /**
     * Mirrors the "add as default" checkbox in the sort dialog. While it is true, each sort or
     * time choice is also stored as this subreddit's saved default.
     */
    private boolean addAsDefault = false;
    /**
     * Set by RestoreScrollEvent and consumed once by the scroll listener that SaveScrollEvent
     * installs.
     */
    private boolean scrollRestoring = false;

    /**
     * Shared by reference with UserInfoFragment.showAdultWarning, together with userSortLoaded.
     * While this one is false, shouldLoadOnStart always allows loading.
     */
    private AtomicBoolean sortLoaded = new AtomicBoolean(false);

    /**
     * Read by shouldLoadOnStart, by applyPostSettings as the NSFW flag for the listing, and by
     * applySubredditInfo to decide whether loading must wait for the warning.
     */
    private AtomicBoolean userSortLoaded = new AtomicBoolean(false);

    /**
     * True while loading waits for the adult warning. loadIfPending clears it before showing the
     * dialog, so the dialog shows once per pending load.
     */
    private boolean pendingLoad;

    FeedScrollHelper feedScrollHelper = new FeedScrollHelper();
    LoadSubredditTask loadTask;

    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Written by saveScrollPosition and applied by the restore listener as a position plus a pixel
     * offset.
     */
    int scrollOffset = 0, scrollPosition = 0;

    protected String subredditName;

    /**
     * False when the argument flag "lala" is set. It stops onShown, setOpenPending, the
     * LabelledItem event and the warning callback from starting the initial load.
     */
    protected boolean autoLoad = true;

    public void onReset() {
    }

    /**
     * Makes sure the header action list is never empty. An empty list gets one entry that opens
     * the right drawer, while null is passed through unchanged.
     */
    private List<ActionEntry> ensureSidebarItem(List<ActionEntry> actionItemList) {
        if (actionItemList == null) {
            return null;
        } else if (actionItemList.size() == 0) {
            actionItemList.add(
                    new ActionEntry(DialogUtils2.getString(R.string.sidebar), R.drawable.info_outline, new Runnable() {
                        @Override
                        public void run() {
                            openDrawerGravity(Gravity.RIGHT);
                        }
                    }, getContext())
            );
        }
        return actionItemList;
    }

    /**
     * Must run before initHelpers, because loadDefaultSort looks up the saved sort by
     * subredditName. With no arguments it returns at once, so subredditName stays null and
     * autoLoad keeps its default of true.
     */
    protected void readArguments() {
        final Bundle args = getArguments();
        if (args == null) {
            return;
        }

        // A missing key gives an empty name, which isDefaultSubreddit treats as blank and
        // therefore not sortable.
        subredditName = args.getString("subreddit", "");
        originalName = subredditName;

        // Info is looked up only for ordinary names. Special listings and multi-names joined with
        // "+" are skipped; for example "pics+aww" contains "+" and gets no lookup.
        if (!subredditName.equalsIgnoreCase("frontpage") && !subredditName.equalsIgnoreCase("popular")
                && !subredditName.equalsIgnoreCase("all") && !subredditName.equalsIgnoreCase("RPAN Livestream")
                && !subredditName.equalsIgnoreCase("friends") && !subredditName.equalsIgnoreCase("mod")
                && !subredditName.equalsIgnoreCase("random") && !subredditName.equalsIgnoreCase("myrandom")
                && !subredditName.equalsIgnoreCase("randnsfw") && !subredditName.contains("+")) {
            //load subreddit info for non special subs
            loadSubredditInfo();
        }
        autoLoad = !args.getBoolean("lala", false);
    }

    /**
     * Formats the report text with the current name and hands it to ReportActions.
     */
    private void reportSubreddit() {
        String dest = DialogUtils2.formatString(R.string.report_sub, subredditName);
        ReportActions.sendReportMessage(getContext(), false, dest);
    }

    /**
     * Cached info counts only when its NSFW flag is known. Otherwise LoadSubredditTask fetches the
     * subreddit, writes the flag into the same cache and then calls applySubredditInfo.
     */
    private void loadSubredditInfo() {
        SubredditInfo result = SubredditInfoCache.getInstance().getCachedInfo(subredditName);
        boolean dataIsValid = result != null && result.getNsfw() != null;

        if (dataIsValid) {
            applySubredditInfo(result);
        } else {
            startLoadSubreddit(subredditName);
        }
    }

    /**
     * Null gives false, and so does any name isDefaultSubreddit accepts. For example "friends"
     * gives false while "all" gives true.
     */
    public static boolean isSortable(String subredditName) {
        if (subredditName == null) {
            return false;
        }
        return !isDefaultSubreddit(subredditName);
    }

    /**
     * Runs after each finished load, and only for names FeatureFlags marks subscribable. The
     * observer is attached once with this fragment as lifecycle owner, and later calls only ask
     * the model to load again. Any exception is swallowed, which leaves the header built from the
     * name.
     */
    private void fetchSubredditInfo() {
        try {
            if (FeatureFlags.isSubscribable(subredditName)) {
                if (subredditViewModel == null) {
                    subredditViewModel = ViewModelProviders.of(this).get(SubredditLoaderViewModel.class);
                    subredditViewModel.getSubreddit().observe(this, new androidx.lifecycle.Observer<Subreddit>() {
                        @Override
                        public void onChanged(Subreddit subreddit) {
                            // The shared model may deliver a subreddit for another name, so only a
                            // case-insensitive match on the current name is kept and shown.
                            if (subreddit != null && org.apache.commons.lang3.StringUtils.equalsIgnoreCase(subreddit.getDisplayName(), subredditName)) {
                                //only load the value if it  relates to this activity
                                SubredditFragment2.this.subreddit = subreddit;
                                updateSidebar();
                            }
                        }
                    });
                }

                subredditViewModel.loadSubreddit(subredditName);
            }
        } catch (Throwable throwable) {
            //trivial catch
        }
    }

    /**
     * Builds the header actions in this order: a sort entry for sortable names, then either join
     * and details entries for subscribable names or a trending entry for "frontpage" when it is
     * not subscribable. ensureSidebarItem fills in an entry when the list would be empty. A blank
     * name gets only that fallback entry.
     */
    private List<ActionEntry> buildSidebarItems(final String subredditName) {
        List<ActionEntry> actionItems = new ArrayList<>();
        if (org.apache.commons.lang3.StringUtils.isBlank(subredditName)) {
            return ensureSidebarItem(actionItems);
        }
        if (isSortable(subredditName)) {
            // The label comes from sortLabel, which returns null while sort is null.
            actionItems.add(
                    new ActionEntry(sortLabel(sort, sortTime), R.drawable.sort,
                            new Runnable() {
                                @Override
                                public void run() {
                                    showSortDialog();
                                }
                            }, getContext())
            );
        }
        if (FeatureFlags.isSubscribable(subredditName)) {
            // The icon and label reflect the join state when the list is built. The click handler
            // reads the state again, because the header can outlive a change.
            boolean isJoined = ContentStateCache.isSubredditFavorite(subredditName, null);
            int joinId = isJoined ?
                    R.drawable.check_circle
                    : R.drawable.plus;
            String joinLabel = DialogUtils2.getString(isJoined ? R.string.joined :
                    R.string.join);
            actionItems.add(
                    new ActionEntry(joinLabel, joinId,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Joining and leaving both need a logged-in account; without
                                    // one a toast is shown and nothing changes.
                                    if (!AccountManager2.getInstance().isLoggedIn()) {
                                        DialogUtils.showToast(R.string.login_to_action, 6);
                                        return;
                                    }
                                    boolean isJoined = ContentStateCache.isSubredditFavorite(subredditName, null);
                                    // Joining takes effect at once, while leaving goes through a
                                    // confirmation dialog.
                                    if (!isJoined) {
                                        FeatureFlags.setSubscribed(subredditName, true);
                                        return;
                                    }
                                    boolean confirmSubscriptionRemoval = true;
                                    if (confirmSubscriptionRemoval) {
                                        Context context = getContext();
                                        // When the fragment is detached there is no context, and
                                        // the click does nothing.
                                        if (context != null) {
                                            DialogUtils.showDialog(
                                                    DialogUtils2.builder(context)
                                                            .title(R.string.unsubscribe_confirmation_title)
                                                            .content(
                                                                    DialogUtils2.formatString(
                                                                            R.string.unsubscribe_confirmation_content,
                                                                            subredditName
                                                                    )
                                                            )
                                                            .positiveText(R.string.unsubscribe)
                                                            .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                                                @Override
                                                                public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                                                    FeatureFlags.setSubscribed(subredditName, false);
                                                                }
                                                            })
                                                            .negativeText(R.string.cancel)
                                                            .build()
                                            );
                                        }
                                    } else {
                                        FeatureFlags.setSubscribed(subredditName, false);
                                    }
                                }
                            }, getContext())
            );

            actionItems.add(
                    new ActionEntry(DialogUtils2.getString(R.string.community_details),
                            R.drawable.info_outline, new Runnable() {
                        @Override
                        public void run() {
                            openDrawerGravity(Gravity.RIGHT);
                        }
                    }, getContext())
            );
        } else if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(subredditName, "frontpage")) {
            actionItems.add(
                    new ActionEntry(DialogUtils2.getString(R.string.trending_on_reddit),
                            R.drawable.trending_up, new Runnable() {
                        @Override
                        public void run() {
                            openDrawerGravity(Gravity.RIGHT);
                        }
                    }, getContext())
            );
        }
        return ensureSidebarItem(actionItems);
    }

    /**
     * Appends the time period only for TOP and CONTROVERSIAL. TOP with WEEK gives "TOP : WEEK",
     * TOP with a null period gives "TOP", and HOT gives "HOT".
     */
    public static String sortLabel(Sorting sort, TimePeriod sortTime) {
        if (sort == null) {
            return null;
        }
        String sortName = sort.name().toUpperCase();
        if (sort == Sorting.TOP || sort == Sorting.CONTROVERSIAL) {
            if (sortTime != null) {
                sortName += " : " + sortTime.name().toUpperCase();
            }
        }
        return sortName;
    }

    /**
     * Scroll the list to the top
     */
    private void scrollToTop(boolean smooth) {
        // Both branches post to the view's queue so the scroll runs after any pending layout.
        // Exceptions thrown there are ignored, and nothing happens before the list exists.
        if (recyclerView != null) {
            if (smooth) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.smoothScrollToPosition(0);
                        } catch (Exception ignored) {

                        }
                    }
                });
            } else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.scrollToPosition(0);
                        } catch (Exception ignored) {

                        }
                    }
                });
            }
        }
    }

    /**
     * Precedence is: the session-wide sort when sorting is shared everywhere and the session is
     * active; otherwise the subreddit's saved pair, but only when both sort and period are set;
     * otherwise the session defaults.
     */
    private void loadDefaultSort() {
        if (ViewPrefs.getInstance().isChangeSortEverywhere() && DataSessionManager.getInstance().isActive()) {
            sort = DataSessionManager.getInstance().getSort();
            sortTime = DataSessionManager.getInstance().getTimePeriod();
        } else {
            SubredditInfo subredditInfo = SubredditInfoCache.getInstance().getCachedInfo(subredditName);
            if (subredditInfo != null && subredditInfo.getSorting() != null && subredditInfo.getTimePeriod() != null) {
                sort = subredditInfo.getSorting();
                sortTime = subredditInfo.getTimePeriod();
            } else {
                sort = DataSessionManager.getInstance().getDefaultSort();
                sortTime = DataSessionManager.getInstance().getDefaultTimePeriod();
            }
        }
    }

    private static boolean isDefaultSubreddit(String name) {
        // A blank name counts as default, which keeps empty or missing names out of sorting.
        if (org.apache.commons.lang3.StringUtils.isBlank(name)) {
            return true;
        }
        return CollectionUtils.contains(RANDOM_SUBREDDITS, name);
    }

    private void initAndRegister() {
        // The provider must exist before PrecacheManager registration and before onCreateView
        // builds the adapter around it. Each call replaces the provider with a new one.
        createPostProvider();
        PrecacheManager.getInstance().setFragment(postProvider, this);
    }

    private void showSortDialog() {
        // "frontpage" gets its own option list, and the index lookups below use whichever list was
        // chosen.
        final List<Sorting> options =
                org.apache.commons.lang3.StringUtils.equalsIgnoreCase(subredditName, "frontpage")
                        ? DialogUtils2.frontpageSortOptions
                        : DialogUtils2.sortTypes;

        com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice onClickListener = new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // The first three entries apply at once. Any later entry is parked in pendingSort
                // while a second dialog asks for the time period.
                if (position >= 3) {
                    pendingSort = options.get(position);
                    showTimeSortDialog();
                } else {
                    sort = options.get(position);
                    // The saved default pairs the new sort with the current sortTime.
                    if (addAsDefault) {
                        SubredditInfoCache subredditInfoStore = SubredditInfoCache.getInstance();
                        subredditInfoStore.updateSortingAndTimePeriod(subredditName, sort, sortTime);
                    }
                    // A new id lets other listeners accept the broadcast in refreshWithReset,
                    // while this fragment still drops the echo.
                    requestId = UUID.randomUUID();
                    refreshWithReset(true);
                }
                return true;
            }
        };

        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = DialogUtils2.builder(ctx);
        builder.title(R.string.sort_type_choice_title);
        builder.items(DialogUtils2.sortLabels(options));
        // The current sort is preselected by its index in the chosen list.
        builder.itemsCallbackSingleChoice(
                DialogUtils2.sortIndex(options, sort),
                onClickListener
        );

        boolean isDefaultSubreddit = isDefaultSubreddit(subredditName);
        if (!isDefaultSubreddit) {
            // The checkbox starts unchecked each time the dialog opens, whatever was chosen last
            // time.
            addAsDefault = false;
            builder.checkBoxPrompt(
                    DialogUtils2.formatString(R.string.add_as_default_sort_for_sub, subredditName),
                    addAsDefault,
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Ticking the box saves the current pair right away. A sort picked
                            // afterwards is saved again because addAsDefault is then true.
                            if (isChecked) {
                                SubredditInfoCache subredditInfoStore = SubredditInfoCache.getInstance();
                                subredditInfoStore.updateSortingAndTimePeriod(subredditName, sort, sortTime);
                            }
                            addAsDefault = isChecked;
                        }
                    }
            );
            // The clear button appears only when a complete saved pair exists. Clearing it
            // recomputes the sort through loadDefaultSort and reloads.
            SubredditInfo subredditInfo = SubredditInfoCache.getInstance().getCachedInfo(subredditName);
            if (subredditInfo != null && subredditInfo.getSorting() != null && subredditInfo.getTimePeriod() != null) {
                builder.negativeText(
                        DialogUtils2.formatString(R.string.clear_default_sort_for_sub, subredditName)
                ).onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        SubredditInfoCache store = SubredditInfoCache.getInstance();
                        store.updateSortingAndTimePeriod(subredditName, null, null);
                        loadDefaultSort();
                        reloadPosts();
                    }
                });
            }
        }
        // The neutral button leaves the dialog and opens the post settings screen.
        builder.neutralText(R.string.change_default_sort_popup)
                .onNeutral(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        Intent i = new Intent(getContext(), PostSettings.class);
                        startActivity(i);
                    }
                });
        DialogUtils.showDialog(builder.build());
    }

    private void onSortClicked() {
        // A name that is not sortable gets a short snackbar with white text that names the
        // listing, and no dialog.
        if (isSortable(subredditName)) {
            showSortDialog();
        } else {
            Snackbar sb = Snackbar.make(
                    getView(),
                    DialogUtils2.formatString(
                            R.string.error_friend_sort,
                            subredditName
                    ),
                    Snackbar.LENGTH_SHORT
            );

            ((TextView) sb.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            sb.show();
        }
    }

    private void showTimeSortDialog() {
        // Commits pendingSort and the chosen period together. refreshWithReset(false) only
        // broadcasts the sort, without asking others to reload, and refreshAll then reloads this
        // list and broadcasts the period under the same requestId.
        com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice sortItemTimeListener = new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View itemView, int position, CharSequence text) {
                sortTime = DialogUtils2.sortTimeOptions.get(position);
                sort = pendingSort;
                if (addAsDefault) {
                    SubredditInfoCache subredditInfoStore = SubredditInfoCache.getInstance();
                    subredditInfoStore.updateSortingAndTimePeriod(subredditName, sort, sortTime);
                }
                requestId = UUID.randomUUID();
                refreshWithReset(false);
                refreshAll();
                return true;
            }
        };

        com.afollestad.materialdialogs.MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(getContext());
        dialogBuilder.title(R.string.sort_type_choice_title);
        dialogBuilder.items(DialogUtils2.sortTimeLabels());
        // Passing -1 leaves no period preselected.
        dialogBuilder.itemsCallbackSingleChoice(-1, sortItemTimeListener);
        DialogUtils.showDialog(dialogBuilder.build());
    }

    /**
     * The settings are pushed before the reload so the provider fetches with the current name,
     * sort and period. The action bar is refreshed so its title and subtitle match. postProvider
     * must already exist; onCreateView makes the first call.
     */
    private void reloadPosts() {
        applyPostSettings();

        refreshActionBar();
        postProvider.reload(true);
    }

    /**
     * Called with the FAB controller's hide-read state and forwards that flag unchanged to the
     * provider.
     */
    private void setLoadingState(boolean value) {
        postProvider.publishVisibleSubmissions(value);
    }

    /**
     * Does nothing while detached or while this is not the shown page. The items are built on the
     * calling thread; the activity-scoped models are fed on the background executor, with the
     * loaded subreddit when there is one and otherwise by name.
     */
    private void updateSidebar() {
        if (getActivity() == null) {
            return;
        }
        if (!isShownPage()) {
            return;
        }
        final HeaderViewModel userModel = ViewModelProviders.of(getActivity()).get(HeaderViewModel.class);
        final List<ActionEntry> items = buildSidebarItems(subredditName);
        final SubredditInfoViewModel postActionViewModel = ViewModelProviders.of(getActivity()).get(SubredditInfoViewModel.class);
        ThreadHelper.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (subreddit != null) {
                    postActionViewModel.showInfo(subreddit);
                    userModel.showSubredditHeader(subreddit, items);
                } else {
                    postActionViewModel.loadInfo(subredditName);
                    userModel.showHeaderForName(subredditName, items);
                }
            }
        });
    }

    private void saveScrollPosition() {
        /* Save the scroll position*/
        final View firstChild = recyclerView.getChildAt(0);
        // The offset is the first child's top minus the top padding. A child top of 40 with
        // padding 16 gives 24, and an empty list gives 0.
        scrollOffset = (firstChild == null)
                ? 0
                : (firstChild.getTop() - recyclerView.getPaddingTop());
        // Only a staggered grid updates scrollPosition, from the first span's first visible item.
        // Other layout managers keep the previous value.
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            int[] firstVisibleItem = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);

            if (firstVisibleItem != null && firstVisibleItem.length > 0) {
                scrollPosition = firstVisibleItem[0];
            }
        }
    }

    /**
     * Setting the flag to true tries loadIfPending right away. If the page is not shown, the flag
     * stays set until onShown tries again. Clearing it does not call back, so there is no
     * recursion.
     */
    private void setPendingLoad(boolean pendingLoad) {
        this.pendingLoad = pendingLoad;
        if (pendingLoad) {
            loadIfPending();
        }
    }

    private void loadPostsIfNeeded() {
        // When shouldLoadOnStart refuses, the content is shown with an empty name instead of the
        // subreddit's.
        if (shouldLoadOnStart()) {
            showSubredditContent(subredditName);
        } else {
            showSubredditContent("");
        }
    }

    private void applyPostSettings() {
        // Only a SubmissionListFragment receives the name, sort, period and NSFW flag. Any other
        // provider only gets this fragment as a load listener.
        if (postProvider instanceof SubmissionListFragment) {
            SubmissionListFragment listFragment = (SubmissionListFragment) postProvider;
            listFragment.setSubredditName(subredditName);
            listFragment.setTimePeriod(sortTime);
            listFragment.setSort(sort);
            listFragment.setShowNsfw(org.apache.commons.lang3.BooleanUtils.isTrue(userSortLoaded.get()));
        }
        postProvider.addLoadListener(this);
    }

    private void applySubredditInfo(SubredditInfo info) {
        if (info == null) {
            return;
        }
        // Info for another name is ignored. A name that differs only in letter case, such as
        // "pics" against "Pics", passes this check, and the cached spelling is then adopted and
        // the title redrawn.
        if (!org.apache.commons.lang3.StringUtils.equalsIgnoreCase(info.getName(), subredditName)) {
            //the data does not corresponds to the current name
            return;
        }
        if (!org.apache.commons.lang3.StringUtils.equals(info.getName(), subredditName)) {
            subredditName = info.getName();
            refreshActionBar();
        }
        if (org.apache.commons.lang3.BooleanUtils.isTrue(info.getNsfw())) {
            setNsfwContent(true);
        }
        // A restricted subreddit defers loading until the content warning is passed, unless
        // the user is logged in.
        if (org.apache.commons.lang3.BooleanUtils.isTrue(info.getNsfw())
                && !AppUtils.isLoggedIn()
                && !org.apache.commons.lang3.BooleanUtils.isTrue(userSortLoaded.get())) {
            setPendingLoad(true);
        }
    }


    /**
     * True when the model's loading value is explicitly false, or when the settings do not
     * restrict sorting. A null model or a null value with restricted sorting gives false.
     */
    public static boolean isSubscribable(LoadingViewModel model) {
        boolean result1 = false;
        if (model != null) {
            Boolean subscribed = model.getLoading().getValue();
            result1 = org.apache.commons.lang3.BooleanUtils.isFalse(subscribed);
        }
        boolean result2 = !SettingsStore.getInstance().isSortRestricted();
        return result1 || result2;
    }

    private boolean canReport() {
        // Ordinary names can be reported. Special listings can be reported only when the name
        // first opened was "random" or "randnsfw".
        return !FeatureFlags.isSpecialSub(subredditName) || isRandomSub();
    }


    private boolean isPending() {
        return pendingLoad;
    }

    private boolean shouldLoadOnStart() {
        // Loading is allowed before sortLoaded becomes true; after that, only while userSortLoaded
        // is also true.
        if (org.apache.commons.lang3.BooleanUtils.isTrue(sortLoaded.get())) {
            return org.apache.commons.lang3.BooleanUtils.isTrue(userSortLoaded.get());
        } else {
            return true;
        }
    }

    private boolean isRandomSub() {
        // Checks originalName, so the shuffle and report options stay after a random listing has
        // resolved to a real name.
        return org.apache.commons.lang3.StringUtils.equalsIgnoreCase(originalName, "random") || org.apache.commons.lang3.StringUtils.equalsIgnoreCase(originalName, "randnsfw");
    }

    private void loadIfPending() {
        // Needs both a pending flag and the shown page. The flag is cleared before the dialog, and
        // showAdultWarning gets two callbacks: one reloads posts, and the other loads when
        // autoLoad, a running activity and the shown page all allow it, then tells the host the
        // content is ready.
        if (isPending() && isShownPage()) {
            setPendingLoad(false);
            UserInfoFragment.showAdultWarning(sortLoaded, userSortLoaded, getContext(), null,
                    new Runnable() {
                        @Override
                        public void run() {
                            reloadPosts();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            if (autoLoad && isActivityRunning() && isShownPage()) {
                                loadPostsIfNeeded();
                            }
                            listener.onContentReady();
                        }
                    });
        }
    }

    private void showSidebarTutorial() {
        // Once every tip under this key has been shown, the gate is no longer refreshed.
        if (TutorialMaster.getPrefs().allShown("SUBREDDIT_SIDEBAR")) {
            return;
        }
        ThresholdGate.getInstance().refreshGate();
    }

    /*This method is used to refresh the list against the current sort*/
    private void refreshWithReset(boolean forceRefresh) {
        // forceRefresh reloads this list and is also sent along, so receivers reload only when it
        // is true. Nothing is broadcast unless sorting is shared everywhere, and a BEST sort is
        // never broadcast.
        if (forceRefresh) {
            reloadPosts();
        }
        if (ViewPrefs.getInstance().isChangeSortEverywhere() && sort != Sorting.BEST) {
            DataSessionManager.getInstance().notifySort(sort, requestId, forceRefresh);
        }
    }

    public void onRefresh() {
        postProvider.reload(true);
    }

    private void refreshAll() {
        // Reloads locally first; the period broadcast then reaches other listeners, and this
        // fragment skips it by requestId.
        reloadPosts();
        if (ViewPrefs.getInstance().isChangeSortEverywhere()) {
            DataSessionManager.getInstance().notifyTimePeriod(sortTime, requestId);
        }
    }


    @Override
    public void onLoadStarted() {
        // Posted to the layout's queue, so the spinner starts after any pending layout pass.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    protected void updateActionBarTitle() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity ac = (AppCompatActivity) activity;

            // The subtitle is cleared first, so unsortable names show none. TOP or CONTROVERSIAL
            // without a period also end with an empty subtitle.
            ac.getSupportActionBar().setSubtitle(null);

            if (isSortable(subredditName)) {
                if (sort == null)
                    return;
                String sortName = sort.name().toUpperCase();
                if (sort == Sorting.TOP || sort == Sorting.CONTROVERSIAL) {

                    if (sortTime == null) {
                        return;
                    }
                    sortName += " : " + sortTime.name().toUpperCase();
                }
                // The doubled small tags shrink the sort text under the title.
                ac.getSupportActionBar().setSubtitle(Html.fromHtml("<small><small>" + sortName + "</small></small>"));
            }
        }
    }

    protected void refreshActionBar() {
        // Only the shown page writes to the activity's action bar and header, so a page that is
        // not shown cannot overwrite the visible one's title.
        if (!isShownPage()) {
            return;
        }
        updateSidebar();
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity ac = (AppCompatActivity) activity;
            if (ac.getSupportActionBar() == null) {
                return;
            }
            ac.getSupportActionBar().setTitle(null);
            ac.getSupportActionBar().setTitle(subredditName);
            updateActionBarTitle();
        }
    }

    @Override
    public void onLoadFinished() {
        // Stops the spinner. When the user can see the list, it is pushed through a dragging state
        // and then an idle one, so scroll-state listeners run as if a scroll had just ended, and
        // then the sidebar tutorial is checked.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                if (isSeenByUser()) {
                    new androidx.recyclerview.widget.ScrollStateSetter().setScrollState(recyclerView, RecyclerView.SCROLL_STATE_DRAGGING).setScrollState(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
                    showSidebarTutorial();
                }
            }
        });

        refreshActionBar();

        // Each finished load asks for the subreddit model again, which may rebuild the header with
        // full details.
        fetchSubredditInfo();
    }

    @Override
    public void onSortChanged(Sorting sort, UUID requestId, boolean refresh) {
        // Drops its own broadcast. Otherwise it adopts the sort and reloads only when the sender
        // asked for a refresh; the local requestId stays the same.
        if (this.requestId.equals(requestId)) {
            return;
        }
        this.sort = sort;
        if (refresh) {
            reloadPosts();
        }
    }

    @Override
    public void onTimeChanged(TimePeriod sortTime, UUID requestId) {
        // A foreign period change always reloads, unlike a sort change, which reloads only on
        // request.
        if (this.requestId.equals(requestId)) {
            return;
        }
        this.sortTime = sortTime;
        reloadPosts();
    }

    public void startLoadSubreddit(String subredditName) {
        // Names containing "." are never fetched. Otherwise a new task replaces the one stored in
        // loadTask and runs on the executor shared with ContributionFeedFragment.
        if (org.apache.commons.lang3.StringUtils.contains(subredditName, ".")) {
            return;
        }
        loadTask = new LoadSubredditTask(subredditName);
        loadTask.startOn(ContributionFeedFragment.executor);
    }

    @Override
    public void onShownChanged(boolean visible) {
        super.onShownChanged(visible);
        // readPostsHelper is null until initHelpers has run in onCreate.
        if (readPostsHelper != null) {
            readPostsHelper.updateFabs(BaseFabController.ListingType.subreddit);
        }
    }

    public String getOriginalName() {
        return originalName;
    }

    @Override
    protected String screenName() {
        return "sf";
    }

    public String getSubredditName() {
        return subredditName;
    }

    protected void initHelpers() {
        // Registration depends on the setting at creation time, while onDestroyView removes the
        // listener whether or not it was added. getActivity must not be null here, which holds
        // after onAttach.
        if (ViewPrefs.getInstance().isChangeSortEverywhere()) {
            DataSessionManager.getInstance().addListener(this);
        }
        loadDefaultSort();
        userViewModel = ViewModelProviders.of(getActivity()).get(LoadingViewModel.class);
        readPostsHelper = new BaseFabController() {
            @Override
            protected void scrollToTop(boolean end) {
                SubredditFragment2.this.scrollToTop(end);
            }

            @Override
            protected void setHideRead(boolean state) {
                // Turning the state off also queues a one-time tutorial snackbar before the state
                // is forwarded.
                if (!state) {
                    TutorialMaster.showTextSnackbar(0L, "REMOVE_READ_POSTS",
                            DialogUtils2.getString(R.string.tutorial_remove_read_post_content), false);
                }
                setLoadingState(state);
            }
        };
    }

    @Override
    protected void onShown() {
        // Order matters. The title comes first, then the pending warning, the precache refresh,
        // the scroll-state nudge and the auto-load. FAB actions follow for the current name, and
        // last the toolbar click is set up to open sorting when isSubscribable allows.
        super.onShown();
        refreshActionBar();
        loadIfPending();
        PrecacheManager.getInstance().refreshFragment(postProvider);
        new androidx.recyclerview.widget.ScrollStateSetter().setScrollState(recyclerView, RecyclerView.SCROLL_STATE_DRAGGING).setScrollState(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        if (autoLoad && isActivityRunning()) {
            loadPostsIfNeeded();
        }
        readPostsHelper.setupFabActions(subredditName, BaseFabController.ListingType.subreddit);
        if (getActivity() instanceof BaseActivity) {
            View toolbar = ((BaseActivity) getActivity()).getToolbar();
            if (toolbar != null) {
                toolbar.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        if (SubredditFragment2.isSubscribable(userViewModel) && isSeenByUser()) {
                            onSortClicked();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onHostPageSelected(int position) {
        super.onHostPageSelected(position);
        PanelStateHelper.applyState(postAdapter, position);
    }

    protected void createPostProvider() {
        // Subclasses may return a different listing. applyPostSettings then configures it only if
        // it is a SubmissionListFragment.
        postProvider = new SubmissionListFragment();
    }

    @Override
    protected void setOpenPending() {
        // When the page is already shown, the initial load starts at once instead of waiting for
        // onShown.
        super.setOpenPending();
        if (autoLoad && isShownPage()) {
            loadPostsIfNeeded();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds the FAB controller to the activity's views now that the activity exists; the
        // controller itself was made in onCreate.
        readPostsHelper.bindViews(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only AppCompatActivity contexts are cast; any other context leaves listener null. A host
        // of that type that lacks SubredditListener gets a ClassCastException with an explanatory
        // message.
        if (context instanceof AppCompatActivity) {
            try {
                listener = (SubredditListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(
                        context.toString()
                                + " must implement the rquired listner interface"
                );
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hands the new configuration to the scroll helper together with the list.
        feedScrollHelper.onConfigurationChanged(recyclerView, newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // readArguments must come first, because initHelpers picks the sort from subredditName.
        readArguments();

        initHelpers();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Each findItem check stops an item from being added twice when the menu is built again.
        // Shuffle appears only for random listings, and report only when canReport allows it.
        if (isRandomSub()) {
            if (menu.findItem(R.id.shuffle) == null) {
                menuItem = menu.add(0, R.id.shuffle, 0, R.string.menu_random).setIcon(R.drawable.shuffle);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        if (menu.findItem(R.id.exhibition) == null) {
            menuItem = menu.add(0, R.id.exhibition, 0, R.string.menu_exhibition).setIcon(R.drawable.slideshow);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (menu.findItem(R.id.refresh) == null) {
            menuItem = menu.add(0, R.id.refresh, 0, R.string.menu_refresh).setIcon(R.drawable.refresh);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        if (menu.findItem(R.id.sort) == null) {
            menuItem = menu.add(0, R.id.sort, 0, R.string.sort_by).setIcon(R.drawable.sort);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        if (menu.findItem(R.id.sidebar) == null) {
            menuItem = menu.add(0, R.id.sidebar, 0, R.string.sidebar);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        if (canReport()) {
            if (menu.findItem(R.id.report) == null) {
                menuItem = menu.add(0, R.id.report, 0, R.string.report);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
        // The title is redrawn after the menu is built, but only when this is the shown page.
        refreshActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.subreddit_fragment, container, false);
        // The provider is created before the adapter, which is handed it along with the list. The
        // view ends by calling reloadPosts for the first load.
        initAndRegister();
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SubredditFragment2.this.onRefresh();
            }
        });
        DialogUtils2.styleSwipeRefresh(swipeRefreshLayout);
        feedScrollHelper.setGridLayout(recyclerView, true);
        feedScrollHelper.attach(recyclerView, postProvider);
        // The FAB controller's scroll listener is attached here, so it sees every scroll of the
        // list.
        recyclerView.addOnScrollListener(readPostsHelper.scrollListener);

        postAdapter = new FeedAdapter(getActivity(), this, postProvider, recyclerView, null, SubmissionContext.NORMAL_SUB_VIEW, true);
        recyclerView.setAdapter(postAdapter);
        // The swipe-reveal item animator is used only when the animation preference is on;
        // otherwise the list keeps its default animator.
        if (AnimationPrefs.getInstance().isPostAnimation()) {
            SwipeRevealAnimator itemAnimator = new SwipeRevealAnimator(recyclerView);
            recyclerView.setItemAnimator(itemAnimator);
        }
        reloadPosts();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Releases the adapter, detaches the load listener and the session listener, and cancels
        // any subreddit fetch still in flight.
        super.onDestroyView();

        if (postAdapter != null) {
            postAdapter.release();
        }

        if (postProvider != null) {
            postProvider.removeLoadListener(this);
        }
        DataSessionManager.getInstance().removeListener(this);

        DialogUtils.cancelTask(loadTask);
    }

    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LabelledItem labelledItem) {
        // The sticky event is matched by provider identity and removed, so it is handled once. Its
        // label becomes the new name, and the old model is cleared so that info, title and header
        // are rebuilt for that name.
        if (labelledItem.getItem() == postProvider) {
            org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(labelledItem);
            subredditName = labelledItem.getLabel();
            subreddit = null;
            refreshActionBar();
            loadSubredditInfo();

            setPendingRefresh(true);
            if (autoLoad && isActivityRunning() && isShownPage()) {
                loadPostsIfNeeded();
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityToggleHolder event) {
        // Acts only when the event belongs to this activity and the list is seen by the user. The
        // event's enabled flag is passed through unchanged as scrollPage's last argument.
        if (event.getActivity() == getActivity() && isSeenByUser()) {
            if (event.getEnabled()) {
                FeedScrollHelper.scrollPage(recyclerView, postAdapter, postProvider, true);
            } else {
                FeedScrollHelper.scrollPage(recyclerView, postAdapter, postProvider, false);
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScrollToTopEvent event) {
        // Jumps without animation, and only in the page the user can see.
        if (isSeenByUser()) {
            scrollToTop(false);
        }
    }

    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final ListingPosition listingPosition) {
        // A sticky position for this provider is consumed once and applied after the next layout
        // pass.
        if (postProvider == listingPosition.getListing()) {
            org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(listingPosition);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(listingPosition.getPosition());
                }
            });
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextFlagPair event) {
        // A case-insensitive name match rebuilds the header, so changes such as join state appear.
        if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(subredditName, event.getText())) {
            updateSidebar();
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RestoreScrollEvent event) {
        // The flag is set from the view's queue, so it takes effect after pending layout, and the
        // next scroll callback then restores.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                scrollRestoring = true;
            }
        });
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SaveScrollEvent event) {
        // Saves the position at once. The listener keeps saving on each scroll until the restore
        // flag is seen; it then restores the saved position and offset on a staggered grid and
        // removes itself. After 800 ms it is removed anyway, so a restore has to arrive within
        // that time.
        saveScrollPosition();

        final RecyclerView.OnScrollListener restoreListener =
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dy) {
                        super.onScrolled(view, dx, dy);
                        if (scrollRestoring) {
                            scrollRestoring = false;
                            if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                                        layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
                                    }
                                });
                            }
                            //make one shot
                            recyclerView.removeOnScrollListener(this);
                        } else {
                            saveScrollPosition();
                        }
                    }
                };
        recyclerView.addOnScrollListener(restoreListener);

        //remove after this period of length
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.removeOnScrollListener(restoreListener);
            }
        }, 800);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions are ignored when the user cannot see this page, so hidden pages of the same
        // activity stay inactive.
        if (!isSeenByUser()) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.refresh:
                reloadPosts();
                return true;
            case R.id.exhibition:
                Intent intent = new Intent(getContext(), SubGallaryActivity.class);
                // The provider is passed to the gallery through ObjectCache under a random key.
                // The key and the first visible index travel as intent extras.
                String id = UUID.randomUUID().toString();
                ObjectCache.getInstance().put(id, postProvider);
                intent.putExtra("oisdlk3232iodzfl", id);
                intent.putExtra("KL300", FeedScrollHelper.getFirstVisibleIndex(recyclerView, postProvider));
                getContext().startActivity(intent);
                return true;
            case R.id.sort:
                onSortClicked();
                return true;
            case R.id.search:
                SearchHelper.showSearchDialog(getContext(), subredditName);
                return true;
            case R.id.report:
                reportSubreddit();
                return true;
            case R.id.shuffle:
                // Shuffle goes back to the name first opened, clears the loaded model and reloads.
                subredditName = originalName;
                subreddit = null;
                refreshActionBar();
                reloadPosts();
                return true;
            case R.id.sidebar:
                openDrawerGravity(Gravity.RIGHT);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // EventBus registration lasts only from onResume to onPause. Sticky events that were
        // posted earlier are delivered when the fragment registers again.
        FragmentVisibilityTracker.getInstance().onFragmentDestroyed(this);
        super.onPause();
        EventBusHelper.unregisterSafely(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusHelper.registerSafely(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Callbacks the host activity must provide. onCloseRequested has an empty default, so a host
     * that does not override it ignores the not-found button.
     */
    public interface SubredditListener {
        void onContentReady();

        default void onCloseRequested() {
        }
    }

    /**
     * Fetches the subreddit model for one name off the main thread. A cached override wins;
     * otherwise the model is fetched through redditClient and stored. Any result has its NSFW flag
     * written to SubredditInfoCache before it returns.
     */
    public class LoadSubredditTask extends RetryableAsyncTask<Void, Subreddit> {
        ErrorClassifier.ErrorType errorType = null;
        private final String subredditName;

        LoadSubredditTask(String subredditName) {
            this.subredditName = subredditName;
        }

        @Override
        protected void onError(ApiError error, ErrorClassifier.ErrorType type) {
            Runnable retryAction = new Runnable() {
                @Override
                public void run() {
                    // Retry reloads the provider, but the error adapter stays on the list.
                    postProvider.reload(true);
                }
            };

            // The adapter comes from the errorType field that doInBackground set when it
            // classified the failure.
            recyclerView.setAdapter(new ErrorAdapter(errorType, retryAction));
        }

        @Override
        protected Subreddit doInBackground(Void... voids) {
            try {
                Subreddit result = SubredditPrefsCache.getWithOverride(subredditName);
                if (result == null) {
                    result = redditClient.getSubreddit(subredditName);
                    SubredditPrefsCache.putWithOverride(result);
                }
                if (result != null) {
                    SubredditInfoCache
                            .getInstance()
                            .updateNsfw(result.getDisplayName(), result.isNsfw());
                }
                return result;
            } catch (Exception e) {
                // An IllegalArgumentException is not classified, so onPostExecute treats it like a
                // missing subreddit.
                if (!(e instanceof IllegalArgumentException)) {
                    errorType = ErrorClassifier.classify(e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Subreddit subreddit) {
            super.onPostExecute(subreddit);
            // There are three outcomes. A classified error shows the retry page. A null result
            // without one shows a not-found page whose button asks the host to close. A result
            // applies the cached info.
            if (subreddit == null && errorType != null) {
                onError(null, errorType);
            } else if (subreddit == null) {
                Runnable onTryAgainClicked = new Runnable() {
                    @Override
                    public void run() {
                        SubredditFragment2.this.listener.onCloseRequested();
                    }
                };
                ErrorAdapter errorAdapter = new ErrorAdapter(ErrorClassifier.ErrorType.NOT_FOUND_404, onTryAgainClicked);
                errorAdapter.setButtonText(
                        DialogUtils2.getString(R.string.go_back_button)
                );
                errorAdapter.setMessage(
                        DialogUtils2.formatString(R.string.error_subreddit_not_found, subredditName)
                );
                // The provider stops feeding the post adapter before the not-found page replaces
                // it, and the swap is posted to run after the current layout.
                postProvider.removeListener(postAdapter);
                recyclerView.post(() -> recyclerView.setAdapter(errorAdapter));
            } else {
                // Info is read back from the cache by display name, so it carries the NSFW flag
                // written in doInBackground, and applySubredditInfo can take up the server's
                // spelling.
                SubredditInfo subredditInfo = SubredditInfoCache.getInstance().getCachedInfo(subreddit.getDisplayName());
                applySubredditInfo(subredditInfo);
            }
        }
    }

}
