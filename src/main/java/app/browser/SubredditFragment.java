/*
 * Shows one subreddit's feed in a drawer page by wiring a ContributionFeedFragment post source to
 * a RecyclerView through FeedAdapter, swipe-to-refresh and a FAB controller. On creation it reads
 * the name from the arguments and picks a sort from the shared session, the per-subreddit cache or
 * the global default. For ordinary names it checks the cached NSFW flag or fetches the subreddit
 * in a LoadSubredditTask; an NSFW result for a logged-out user sets a pending refresh that shows
 * an adult warning once the page is shown. Sort and time choices made in dialogs update the
 * fields, rebind the source and reload it, and when "change sort everywhere" is on they are
 * broadcast through DataSessionManager tagged with sessionId so this fragment skips its own echo.
 * EventBus events, registered in onResume and dropped in onPause, rename the feed, scroll it, and
 * save or restore its position; header actions go to activity-scoped view models on a background
 * thread.
 */
package app.browser;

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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import app.holder.ActivityToggleHolder;
import app.holder.RestoreScrollEvent;
import app.holder.SaveScrollEvent;
import app.holder.ScrollToTopEvent;
import app.holder.TextFlagPair;
import app.holder.TitledReference;
import app.holder.WeakListRef;

import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;
import app.cache.PrecacheManager;
import app.cache2.SubredditInfo;
import app.cache2.SubredditInfoCache;
import app.cache2.SubredditPrefsCache;
import app.censor.ThresholdGate;
import app.fab.BaseFabController;
import app.feed3.ActionEntry;
import app.feed3.HeaderViewModel;
import app.feed3.LoadingViewModel;
import app.feed3.SubredditInfoViewModel;
import app.feed3.SubredditLoaderViewModel;
import app.notify.ContentStateCache;
import app.presenter.SubmissionContext;
import app.prefs.AnimationPrefs;
import app.prefs.EphemeralPrefs;
import app.prefs.ViewPrefs;
import app.profile.UserInfoFragment;
import app.ui.FragmentVisibilityTracker;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.EventBusHelper;
import app.util5.RetryableAsyncTask;
import app.util5.StringListUtils;
import app.util5.ThreadHelper;
import app.util5.UiHelper;
import app.comments2.ContentListing;
import app.comments2.ContributionFeedFragment;
import app.comments2.FeedAdapter;
import app.photoviewer.FeedScrollHelper;
import app.photoviewer.PageVisibilityHelper;
import app.comments2.StatusAdapter;
import cache.DataSessionManager;
import cache.ObjectCache;
import app.ui.animation.SwipeRevealAnimator;
import navigation.SubmissionListFragment;
import report.ReportUtils;
import search.SearchHelper;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import api.ApiError;
import java.util.concurrent.atomic.AtomicBoolean;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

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
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;

/**
 * Acts as the post source's load listener to drive the refresh spinner, and as a
 * DataSessionManager listener to take sort and time changes made elsewhere.
 */
public class SubredditFragment extends app.photoviewer.DrawerContentFragment implements ContentListing.LoadingListener, DataSessionManager.Listener {
    /**
     * Current feed name; it can differ from the argument value after applySubredditInfo adopts the
     * cached casing or a TitledReference event swaps in a label.
     */
    protected String subredditName;
    /**
     * Set by createPostSource from onCreateView, so it is null until the view exists; refreshData
     * and the load callbacks depend on it.
     */
    protected ContributionFeedFragment postSource;
    protected SwipeRefreshLayout swipeRefresh;
    FeedAdapter postAdapter;
    RecyclerView recyclerView;

    FeedScrollHelper gridHelper = new FeedScrollHelper();

    //State
    private boolean restoreScroll = false;
    /**
     * Keeps the name from the arguments unchanged, so the random check and the shuffle action
     * still see it after subredditName is replaced.
     */
    private String baseSubredditName;
    protected TimePeriod sortTime;
    protected Sorting sortMode;
    /**
     * Holds a sort that needs a time span while the time dialog is open; sortMode itself changes
     * only once a time is picked.
     */
    Sorting pendingSortMode;
    /**
     * Reset to false each time the sort dialog opens for a non-special name, so a previous
     * dialog's checkbox is not reused.
     */
    private boolean saveDefaultSort = false;
    /**
     * Sent with each shared sort or time broadcast; a new value is made before each local change
     * so listeners can tell whether a notification came from this fragment.
     */
    UUID sessionId = UUID.randomUUID();
    /**
     * Pixel offset of the first attached child from the list's top padding, saved with
     * scrollPosition for a later scrollToPositionWithOffset.
     */
    int scrollOffset = 0;
    int scrollPosition = 0;
    BaseFabController fabController;
    Subreddit subreddit;
    NavigationListener listener;
    MenuItem menuItem;
    /**
     * Latest info fetch, kept so onDestroyView can cancel it.
     */
    LoadSubredditTask loadTask;
    /**
     * Created lazily in observeSubredditInfo, so its observer is registered only once per
     * fragment.
     */
    SubredditLoaderViewModel subredditViewModel;
    /**
     * Activity-scoped loading model read by shouldShowDetails before a toolbar tap opens the sort
     * dialog.
     */
    LoadingViewModel subscriptionViewModel;
    /**
     * False when the argument under "lala" is true; then automatic post loading in onShown,
     * setOpenPending and the event handlers is skipped.
     */
    protected boolean shouldLoad = true;

    public SubredditFragment() {
    }

    //Subreddits that should not be sorted
    public static final List<String> SPECIAL_SUBREDDITS = Arrays.asList("random", "randnsfw", "myrandom", "friends", "RPAN Livestream");

    /**
     * Mutates and returns the given list: null passes through, an empty list gets a single entry
     * that opens the right drawer, and a non-empty list is left as is. The list must be mutable,
     * as the ArrayList from buildActions is.
     */
    private List<ActionEntry> ensureSidebarAction(List<ActionEntry> actionEntries) {
        if (actionEntries == null) return null;
        if (actionEntries.size() == 0) actionEntries.add(new ActionEntry(AppUtils.getString2(R.string.sidebar), R.drawable.info_outline, new Runnable() {
            @Override
            public void run() {
                openDrawerGravity(Gravity.RIGHT);
            }
        }, getContext()));
        return actionEntries;
    }

    /**
     * Without arguments all fields keep their defaults. The name is set before loadSubredditInfo
     * because that method reads subredditName.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) return;
        // A missing key gives an empty name, which isSpecialSubreddit treats as special, so no
        // sort is offered.
        subredditName = args.getString(SUBREDDIT_NAME, "");
        baseSubredditName = subredditName;
        // Aggregate and special feeds have no single subreddit to look up; the checks ignore case,
        // so "All" is skipped too, and any combined name such as "pics+funny" is skipped by the
        // "+" test.
        if (!subredditName.equalsIgnoreCase("frontpage") && !subredditName.equalsIgnoreCase("popular") && !subredditName.equalsIgnoreCase("all") && !subredditName.equalsIgnoreCase("RPAN Livestream")
                && !subredditName.equalsIgnoreCase("friends")
                && !subredditName.equalsIgnoreCase("mod")
                && !subredditName.equalsIgnoreCase("random")
                && !subredditName.equalsIgnoreCase("myrandom")
                && !subredditName.equalsIgnoreCase("randnsfw")
                && !subredditName.contains("+")
               )
        {
            loadSubredditInfo();
        }
        shouldLoad = !args.getBoolean("lala",false);
    }

    /**
     * Sends a message-style report whose text is built from the current subredditName.
     */
    private void reportSubreddit() {

        ReportUtils.messageReport(getContext(), false, AppUtils.getFormattedString(R.string.report_sub,subredditName));
    }

    /**
     * Without a cached NSFW flag the info is fetched through showSubredditError, which starts a
     * LoadSubredditTask; with one, the cached info is applied at once without a network call.
     */
    private void loadSubredditInfo() {
        //Load sub info to determine if we need to adult confirm the user
        SubredditInfo info = SubredditInfoCache.getInstance().getCachedInfo(subredditName);
        //fetch the subreddit when the nsfw flag is not cached yet
        if (info == null || info.getNsfw() == null) {
            showSubredditError(subredditName);
        } else {
            applySubredditInfo(info);
        }

    }

    /**
     * Null gives false; any other name is sortable unless isSpecialSubreddit matches it. For
     * example "pics" gives true, while "Friends" and "" give false.
     */
    public static boolean isSortable(String subredditName) {
        if (subredditName == null) return false;
        return !isSpecialSubreddit(subredditName);
    }



    /**
     * Called after each finished load, so the subreddit is requested again each time, while the
     * null check keeps a single observer on the fragment-scoped view model.
     */
    private void observeSubredditInfo() {
        try {
            if (!FeatureFlags.isSubscribable(subredditName)) return;
            if (subredditViewModel == null) {
                // Scoping to this fragment and observing with it as lifecycle owner stops updates
                // once the fragment is destroyed.
                subredditViewModel = ViewModelProviders.of(SubredditFragment.this).get(SubredditLoaderViewModel.class);
                subredditViewModel.getSubreddit().observe(SubredditFragment.this, new Observer<Subreddit>() {
                    @Override
                    public void onChanged(Subreddit subreddit) {
                        // A result whose getDisplayName() does not match the current subredditName, ignoring
                        // case, is dropped. This keeps a late result for a name replaced by a
                        // TitledReference event from showing.
                        if (subreddit != null && StringUtils.equalsIgnoreCase(subreddit.getDisplayName(), subredditName)) {
                            SubredditFragment.this.subreddit = subreddit;
                            updateSubredditInfo();
                        }
                    }
                });
            }
            // Asked again on every call, even when the view model already exists.
            subredditViewModel.loadSubreddit(subredditName);
        } catch (Throwable t) {
        }
    }

    /**
     * Builds header actions in a fixed order: sort when sortable, then join/joined and community
     * details when subscribable, or a trending entry for "frontpage". A name that is none of these
     * gets only the sidebar entry from ensureSidebarAction, as an empty name does.
     */
    private List<ActionEntry> buildActions(String name) {
        List<ActionEntry> actionEntries = new ArrayList<>();
        if (StringUtils.isEmpty(name)) {
            //need this to show sidebar
            return ensureSidebarAction(actionEntries);
        }

        //Sort button
        if (isSortable(name)) {
            // The label comes from sortLabel, so it is null while sortMode is unset and reads like
            // "TOP : WEEK" for timed sorts.
            actionEntries.add(new ActionEntry(sortLabel(sortMode, sortTime), R.drawable.sort, new Runnable() {
                @Override
                public void run() {
                    showSortDialog();
                }
            },getContext()));
        }

        if (FeatureFlags.isSubscribable(name)) {
            // The join state read here only picks the icon and label at build time; the click
            // handler reads it again because it may have changed since the header was built.
            boolean isJoined = ContentStateCache.isSubredditFavorite(name, null);
            int icon = isJoined ? R.drawable.check_circle : R.drawable.plus;
            String label = AppUtils.getString2(isJoined ? R.string.joined : R.string.join);
            actionEntries.add(new ActionEntry(label, icon, new Runnable() {
                @Override
                public void run() {
                    // Joining or leaving needs a logged-in account; otherwise only a toast is
                    // shown.
                    if (!AccountManager2.getInstance().isLoggedIn()) {
                        UiHelper.showShortToastRes(R.string.login_to_action, 6);
                        return;
                    }
                    boolean isJoined = ContentStateCache.isSubredditFavorite(name, null);
                    //quick action
                    if (isJoined) {
                        //prompt
                        if (true) {
                            // With no context, such as after detaching, the click does nothing.
                            if (getContext() != null) {
                                MaterialDialog materialDialog = AppUtils.createStyledDialogBuilder(getContext())
                                        .title(R.string.unsubscribe_confirmation_title)
                                        .content(AppUtils.getFormattedString(R.string.unsubscribe_confirmation_content, name))
                                        .positiveText(R.string.unsubscribe).onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                // Leaving happens only on the dialog's positive
                                                // button; cancel leaves the subscription in place.
                                                FeatureFlags.setSubscribed(name, false);
                                            }
                                        }).negativeText(R.string.cancel).build();
                                UiHelper.showFullscreenDialog(materialDialog);
                            }

                        } else {
                            FeatureFlags.setSubscribed(name, false);
                        }


                    } else {
                        // Joining needs no confirmation.
                        FeatureFlags.setSubscribed(name, true);
                    }
                }
            }, getContext()));

            actionEntries.add(new ActionEntry(AppUtils.getString2(R.string.community_details), R.drawable.info_outline, new Runnable() {
                @Override
                public void run() {
                    openDrawerGravity(Gravity.RIGHT);
                }
            }, getContext()));
        } else if (StringUtils.equalsIgnoreCase(name, "frontpage")) {
            // The frontpage has no subreddit page of its own, so this entry opens the same right
            // drawer under a trending label.
            actionEntries.add(new ActionEntry(AppUtils.getString2(R.string.trending_on_reddit), R.drawable.trending_up, new Runnable() {
                @Override
                public void run() {
                    openDrawerGravity(Gravity.RIGHT);
                }
            }, getContext()));
        }
        return ensureSidebarAction(actionEntries);
    }

    /**
     * Only TOP and CONTROVERSIAL carry a time span. TOP with WEEK gives "TOP : WEEK", TOP with a
     * null time gives "TOP", HOT with any time gives "HOT", and a null sort gives null.
     */
    public static String sortLabel(Sorting sortMode, TimePeriod sortTime) {
        if (sortMode == null) return null;
        String sortName = sortMode.name().toUpperCase();
        if (sortMode == Sorting.TOP || sortMode == Sorting.CONTROVERSIAL) {
            if (sortTime == null) return sortName;
            sortName = sortName + " : " + sortTime.name().toUpperCase();
        }
        return sortName;
    }

    /**
     * Both branches post the scroll so it runs after pending layout work on the list; a null list
     * does nothing and exceptions from the scroll are dropped.
     */
    private void scrollToTop(boolean smooth) {
        if (recyclerView != null) {
            if (smooth) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.smoothScrollToPosition(0);

                        } catch (Exception t) {
                        }
                    }
                });

            } else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.scrollToPosition(0);
                        } catch (Exception t) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Picks the sort in order: the shared session sort when "change sort everywhere" is on and the
     * session is active, then a per-subreddit default only when both sort and time are cached,
     * then the global defaults. A cached sort with a null time falls through to the defaults.
     */
    private void loadDefaultSort() {
        if (ViewPrefs.getInstance().isChangeSortEverywhere() && DataSessionManager.getInstance().isActive()) {
            //load from datasessionmanager
            sortMode = DataSessionManager.getInstance().getSort();
            sortTime = DataSessionManager.getInstance().getTimePeriod();


        } else {
            SubredditInfo subredditInfo = SubredditInfoCache.getInstance().getCachedInfo(subredditName);
            if (subredditInfo != null && subredditInfo.getSorting() != null && subredditInfo.getTimePeriod() != null) {
                sortMode = subredditInfo.getSorting();
                sortTime = subredditInfo.getTimePeriod();
            } else {
                sortMode = DataSessionManager.getInstance().getDefaultSort();
                sortTime = DataSessionManager.getInstance().getDefaultTimePeriod();
            }
        }

    }


    /**
     * Null or empty names count as special; otherwise the name is matched against
     * SPECIAL_SUBREDDITS ignoring case, so "RANDOM" matches.
     */
    private static boolean isSpecialSubreddit(String subredditName) {
        if (StringUtils.isEmpty(subredditName)) return true;
        return StringListUtils.containsIgnoreCase(SPECIAL_SUBREDDITS, subredditName);
    }

    /**
     * Creates the post source and registers it with PrecacheManager; onCreateView calls this first
     * because everything after it uses postSource.
     */
    private void registerEventBus() {
        createPostSource();
        PrecacheManager.getInstance().setFragment(postSource, SubredditFragment.this);
    }

    /**
     * The frontpage offers its own list of sort types. The callback is built before the context
     * check, so a detached fragment returns without showing anything.
     */
    private void showSortDialog() {

        final List<Sorting> sortTypes;
        if (StringUtils.equalsIgnoreCase(subredditName, "frontpage")) sortTypes = AppUtils.frontpageSortTypes;
        else sortTypes = AppUtils.sortTypes;


        MaterialDialog.ListCallbackSingleChoice callback = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                //sorts from position 3 on need a time span, which is asked in another dialog
                if (position < 3) {
                    sortMode = sortTypes.get(position);
                    if (saveDefaultSort) {
                        //update default
                        SubredditInfoCache.getInstance().updateSortingAndTimePeriod(subredditName, sortMode, sortTime);
                    }
                    // A fresh id is needed before applySortChange broadcasts, so that
                    // onSortChanged ignores the notification this fragment sent itself.
                    sessionId = UUID.randomUUID();
                    // Passing true reloads here at once and lets listeners reload when they see
                    // the broadcast.
                    applySortChange(true);
                } else {
                    // sortMode is left untouched, so dismissing the time dialog keeps the old
                    // sort.
                    pendingSortMode = sortTypes.get(position);
                    showTimeDialog();
                }
                return true;
            }
        };


        Context context = getContext();
        if (context == null) {
            return;
        }

        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(context);

        builder.title(R.string.sort_type_choice_title);



        builder.items(AppUtils.getSortNames(sortTypes));
        // Preselects the entry matching the current sortMode.
        builder.itemsCallbackSingleChoice(AppUtils.indexOfSortType(sortTypes, sortMode), callback);
        if (!isSpecialSubreddit(subredditName)) {
            saveDefaultSort = false;
            // Only non-special names get a per-subreddit default option.
            builder.checkBoxPrompt(AppUtils.getFormattedString(R.string.add_as_default_sort_for_sub, subredditName), saveDefaultSort, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) { //on checked
                        // Checking the box saves the current sort and time at once; the chosen
                        // sort is saved again after selection because saveDefaultSort is then
                        // true.
                        SubredditInfoCache.getInstance().updateSortingAndTimePeriod(subredditName, sortMode, sortTime);
                    }
                    saveDefaultSort = isChecked;
                }
            });
            SubredditInfo subredditInfo = SubredditInfoCache.getInstance().getCachedInfo(subredditName);
            // The clear option appears only when a complete default (sort and time) is cached,
            // matching what loadDefaultSort will use.
            if (subredditInfo != null && subredditInfo.getSorting() != null && subredditInfo.getTimePeriod() != null) {
                builder.negativeText(AppUtils.getFormattedString(R.string.clear_default_sort_for_sub, subredditName)).onNegative(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Clearing stores null sort and time, then loadDefaultSort falls back to
                        // the session or global defaults before the feed reloads.
                        SubredditInfoCache.getInstance().updateSortingAndTimePeriod(subredditName, null, null);
                        loadDefaultSort();
                        refreshData();
                    }
                });
            }

        }


        // Opens the app-wide post settings screen where the global default sort is set.
        builder.neutralText(R.string.change_default_sort_popup).onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Intent intent = new Intent(getContext(), PostSettings.class);
                startActivity(intent);
            }
        });

        MaterialDialog dialog = builder.build();
        UiHelper.showFullscreenDialog(dialog);
    }

    /**
     * Non-sortable names get a snackbar instead of the dialog; getView() must be non-null at that
     * point.
     */
    private void onSortClicked() {

        if (isSortable(subredditName)) {
            showSortDialog();
        } else {

            Snackbar snackbar = Snackbar.make(getView(), AppUtils.getFormattedString(R.string.error_friend_sort, subredditName), Snackbar.LENGTH_SHORT);
            ((TextView) (snackbar.getView()).findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * Shown only after a sort that needs a time span was picked; -1 starts with no entry selected.
     */
    private void showTimeDialog() {

        MaterialDialog.ListCallbackSingleChoice callback = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // Positions index AppUtils.timeSpans, so getTimeSpanNames must list the names in
                // the same order.
                sortTime = AppUtils.timeSpans.get(position);
                sortMode = pendingSortMode; //set sort mode only if time was chosen
                if (saveDefaultSort) {
                    SubredditInfoCache.getInstance().updateSortingAndTimePeriod(subredditName, sortMode, sortTime);

                }
                // This must be set before applySortChange and applyTimeChange, because both pass
                // the id with the broadcast and onSortChanged and onTimeChanged compare against
                // it.
                sessionId = UUID.randomUUID(); //new session so new sort dont fire itself
                // Passing false skips the reload here and marks the sort broadcast as not
                // reloading, so this fragment and its listeners reload once, on the time change
                // that follows.
                applySortChange(false);
                applyTimeChange();
                return true;
            }
        };


        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(getContext());

        builder.title(R.string.sort_type_choice_title);


        builder.items(AppUtils.getTimeSpanNames());
        builder.itemsCallbackSingleChoice(-1, callback);
        MaterialDialog dialog = builder.build();
        UiHelper.showFullscreenDialog(dialog);
    }

    /**
     * Order matters: the source gets the current name and sort before the toolbar updates and the
     * source reloads. postSource must already exist, so this only works once onCreateView has
     * created it.
     */
    private void refreshData() {
        bindAdapter();
        updateToolbar();
        postSource.reload(true);

    }

    /**
     * Forwards the FAB's hide-read toggle to the post source.
     */
    private void applyReadPostsSetting(boolean doVisible) {
        postSource.publishVisibleSubmissions(doVisible);

    }

    /**
     * Does nothing without an activity or while the page is not shown. Actions are built on the
     * calling thread because they need the context, and the view model calls run on the background
     * executor. A loaded Subreddit gives a full header; otherwise the header shows only the name
     * and info is loaded by name.
     */
    private void updateSubredditInfo() {
        if (getActivity() == null) return;
        if (!isShownPage()) {
            return;
        }
        final HeaderViewModel viewModel = ViewModelProviders.of(getActivity()).get(HeaderViewModel.class);
        final List<ActionEntry> actions = buildActions(subredditName);
        final SubredditInfoViewModel infoModel = ViewModelProviders.of(getActivity()).get(SubredditInfoViewModel.class);
        ThreadHelper.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (subreddit != null) {
                    infoModel.showInfo(subreddit);
                    viewModel.showSubredditHeader(subreddit, actions);
                } else {
                    infoModel.loadInfo(subredditName);
                    viewModel.showHeaderForName(subredditName, actions);
                }
            }
        });
    }

    /**
     * Offset is the first attached child's top minus the top padding; a child at top -30 with
     * padding 0 saves -30. The position is only updated for a staggered grid and keeps its old
     * value otherwise.
     */
    private void saveScrollPosition() {
        View v = recyclerView.getChildAt(0);
        scrollOffset = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager manager = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager());
            int[] positions = manager.findFirstVisibleItemPositions(null);
            if (positions != null && positions.length > 0) {
                scrollPosition = positions[0];
            }
        }
    }

    private boolean refreshPending;

    /**
     * Setting true tries to run at once; while the page is hidden it stays pending until onShown
     * calls refreshIfPending. Setting false only clears it.
     */
    private void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
        if(refreshPending) refreshIfPending();
    }

    /**
     * Passes the real name only when shouldLoadPosts allows it, and an empty name otherwise.
     */
    private void loadPosts() {
        if (shouldLoadPosts()) {
            showSubredditContent(subredditName);
        } else {
            showSubredditContent("");
        }
    }

    /**
     * Only a SubmissionListFragment is configured with the name, the two sort fields and the
     * loaded flag; any source is then registered for load callbacks.
     */
    private void bindAdapter() {
        if (postSource instanceof SubmissionListFragment) {
            SubmissionListFragment submissionFragment = (SubmissionListFragment) postSource;
            submissionFragment.setSubredditName(subredditName);
            submissionFragment.setTimeFilter(sortMode);
            submissionFragment.setSortOrder(sortTime);
            submissionFragment.setFilterNsfw(BooleanUtils.isTrue(loadedFlag.get()));
        }

        postSource.addLoadListener(this);
    }
    /**
     * Info for another name is ignored; a match that differs only in case switches subredditName
     * to the cached form, so "Pics" becomes "pics" and the toolbar title is redrawn.
     */
    private void applySubredditInfo(SubredditInfo info) {
        if(info==null) return;
        if (!StringUtils.equalsIgnoreCase(info.getName(), subredditName)) return;
        //if sub name has changed, update it
        if (!StringUtils.equals(info.getName(), subredditName)) {
            this.subredditName = info.getName();
            updateToolbar();
        }

        if (BooleanUtils.isTrue(info.getNsfw())) {
            setNsfwContent(true);
        }

        // A logged-out user on an NSFW subreddit, with no positive loaded flag yet, gets a pending
        // refresh that shows the adult warning when the page is shown.
        if (BooleanUtils.isTrue(info.getNsfw()) && !AppUtils.isLoggedIn() && !BooleanUtils.isTrue(loadedFlag.get())) {
            //not loaded, pending refresh
            setRefreshPending(true);

        }
    }

    /**
     * True when the loading value is true or still null, or when the ephemeral isShif pref is off;
     * a null model leaves only the pref test.
     */
    public static boolean shouldShowDetails(LoadingViewModel loadingViewModel){
        boolean isLoading = loadingViewModel!=null && BooleanUtils.isNotFalse(loadingViewModel.getLoading().getValue());
        return  isLoading || !EphemeralPrefs.getInstance().isShif();
    }

    /**
     * The report item is added when FeatureFlags.isReportable returns false for the current name,
     * or when the base name is a random feed.
     */
    private boolean canReport(){
        return !FeatureFlags.isReportable(subredditName) || isRandomSubreddit();

    }

    private boolean isRefreshPending() {
        return refreshPending;
    }

    /**
     * Examples: alt flag false gives true whatever loadedFlag holds; alt true with loadedFlag
     * false gives false.
     */
    private boolean shouldLoadPosts() {
        if (BooleanUtils.isTrue(loadedFlagAlt.get())) {
            //alt loaded, we can use loaded value
            return BooleanUtils.isTrue(loadedFlag.get());

        } else {
            //alt not loaded, we cant use loaded value
            return true;
        }
    }
    /**
     * Uses the base name, so the shuffle item stays after a random feed has been renamed to the
     * subreddit it resolved to; only "random" and "randnsfw" count.
     */
    private boolean isRandomSubreddit() {
        return StringUtils.equalsIgnoreCase(baseSubredditName, "random") || StringUtils.equalsIgnoreCase(baseSubredditName, "randnsfw");
    }

    /**
     * The flag is cleared before the warning is shown, so a second call from onShown or
     * setRefreshPending cannot show it twice. The first callback reloads the feed; the second
     * loads posts when still allowed and then asks the host to go back.
     */
    private void refreshIfPending() {
        if (isRefreshPending() && isShownPage()) {
            setRefreshPending(false);
            UserInfoFragment.showAdultWarning(loadedFlagAlt, loadedFlag, getContext(), null, new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (shouldLoad && isActivityRunning() && isShownPage()) {
                        loadPosts();
                    }
                    listener.onGoBack();
                }
            });
        }
    }

    /**
     * Refreshes the ThresholdGate only while the sidebar tutorial has not been fully shown.
     */
    private void showTutorialIfNeeded() {
        if (!TutorialMaster.getPrefs().allShown("SUBREDDIT_SIDEBAR")) {
            ThresholdGate.getInstance().refreshGate();
        }
    }

    /**
     * A BEST sort is never broadcast, so other screens keep their own sort when this one picks
     * BEST.
     */
    private void applySortChange(boolean refresh) {
        if (refresh) refreshData();

        if (ViewPrefs.getInstance().isChangeSortEverywhere() && sortMode != Sorting.BEST) {
            DataSessionManager.getInstance().notifySort(sortMode, sessionId, refresh);
        }
    }

    /**
     * Always reloads this feed, unlike applySortChange, and broadcasts the time only when the
     * shared sort setting is on.
     */
    private void applyTimeChange() {
        refreshData();
        if (ViewPrefs.getInstance().isChangeSortEverywhere()) {
            DataSessionManager.getInstance().notifyTimePeriod(sortTime, sessionId);
        }
    }

    /**
     * A matching id means this fragment sent the change, which it has already applied. Without
     * reloadOnView only the field changes, and the reload waits for a later time change or
     * refresh.
     */
    @Override
    public void onSortChanged(Sorting sort, UUID id, boolean reloadOnView) {
        if (sessionId.equals(id)) return;
        sortMode = sort;
        if (reloadOnView) {
            refreshData();
        }

    }

    /**
     * Time changes from other senders always reload.
     */
    @Override
    public void onTimeChanged(TimePeriod timePeriod, UUID id) {
        if (sessionId.equals(id)) return;
        sortTime = timePeriod;
        refreshData();
    }

    /**
     * Session resets need no action here.
     */
    public void onDataReset() {
    }

    /**
     * Fetches a Subreddit for one name off the main thread; errorKind is written in doInBackground
     * and read in onPostExecute to choose between an error page, a not-found page and applying the
     * result.
     */
    public class LoadSubredditTask extends RetryableAsyncTask<Void, Subreddit> {
        /**
         * Fixed at construction, so a late result still reports the name it asked for, even if
         * subredditName changed meanwhile.
         */
        private final String requestedName;
        ErrorClassifier.ErrorType errorKind = null;

        LoadSubredditTask(String requestedName) {
            this.requestedName = requestedName;
        }

        /**
         * Replaces the feed adapter with an error page whose retry reloads the post source.
         */
        @Override
        protected void onError(ApiError apiError,ErrorClassifier.ErrorType errorType) {
            Runnable retryAction = new Runnable() {
                @Override
                public void run() {
                    postSource.reload(true);
                }
            };
            recyclerView.setAdapter(new StatusAdapter(errorKind, retryAction));
        }

        /**
         * The prefs cache is tried first and the network only on a miss, with the fetched result
         * stored back. The NSFW flag is written to the info cache on every success so
         * onPostExecute can read it.
         */
        @Override
        protected Subreddit doInBackground(Void... params) {
            try {
                //If its not in the prefs cache fetch it
                Subreddit subreddit = SubredditPrefsCache.getWithoutOverride(requestedName);
                if (subreddit == null) {
                    subreddit = redditClient.getSubreddit(requestedName);

                    SubredditPrefsCache.putWithOverride(subreddit);
                }
                //Always overwrite this
                if (subreddit != null)
                    SubredditInfoCache.getInstance().updateNsfw(subreddit.getDisplayName(), subreddit.isNsfw());

                return subreddit;
            } catch (Exception e) {
                // An IllegalArgumentException leaves errorKind null, so onPostExecute shows the
                // not-found page rather than a retryable error.
                if (!(e instanceof IllegalArgumentException)) {
                    errorKind = ErrorClassifier.classify(e);
                }
                return null;
            }

        }

        @Override
        protected void onPostExecute(Subreddit s) {
            super.onPostExecute(s);
            // A classified failure shows an error page with retry.
            if (s == null && errorKind != null) {
                onError(null, errorKind);
                return;
            }
            // A null result without a classified error is shown as not found, with a button that
            // asks the host to go back.
            if (s == null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        SubredditFragment.this.listener.onGoBack();
                    }
                };

                StatusAdapter statusAdapter = new StatusAdapter(ErrorClassifier.ErrorType.NOT_FOUND_404, runnable);
                statusAdapter.setMessage(AppUtils.getString2(R.string.go_back_button));
                statusAdapter.setTitle(AppUtils.getFormattedString(R.string.error_subreddit_not_found, requestedName));
                recyclerView.setAdapter(statusAdapter);

            } else {
               // Looks up by the server's display name, so applySubredditInfo sees the server's
               // casing and can adopt it.
               SubredditInfo subredditInfo = SubredditInfoCache.getInstance().getCachedInfo(s.getDisplayName());
               applySubredditInfo(subredditInfo);

            }
        }
    }


    /**
     * Names containing a dot start no fetch. The task is kept in loadTask so onDestroyView can
     * cancel it.
     */
    public void showSubredditError(String subredditName) {
        if (StringUtils.contains(subredditName, ".")) {
            return;
        }
        loadTask = new LoadSubredditTask(subredditName);
        loadTask.startOn(ContributionFeedFragment.executor);
    }

    /**
     * Each visibility change refreshes the FABs for a subreddit listing.
     */
    @Override
    public void onShownChanged(boolean visible) {
        super.onShownChanged(visible);
        if (fabController != null) {
            fabController.updateFabs(BaseFabController.ListingType.subreddit);
        }
    }

    public String getBaseSubredditName() {
        return baseSubredditName;
    }

    @Override
    protected String screenName() {
        return "sf";
    }

    public String getSubredditName() {
        return subredditName;
    }

    /**
     * The session listener is added only if the shared sort setting is on at creation.
     * loadDefaultSort needs subredditName, so readArguments must run first, and an attached
     * activity is needed for the view model.
     */
    protected void initState() {
        if (ViewPrefs.getInstance().isChangeSortEverywhere()) {
            DataSessionManager.getInstance().addListener(this);
        }
        loadDefaultSort();

        subscriptionViewModel = ViewModelProviders.of(getActivity()).get(LoadingViewModel.class);
        fabController = new BaseFabController() {
            @Override
            protected void scrollToTop(boolean smooth) {
                SubredditFragment.this.scrollToTop(smooth);
            }

            @Override
            protected void setHideRead(boolean enable) {
                // Turning hide-read off also shows a one-time tutorial snackbar before the setting
                // is forwarded.
                if (!enable) {
                    TutorialMaster.showTextSnackbar(0L, "REMOVE_READ_POSTS", AppUtils.getString2(R.string.tutorial_remove_read_post_content), false);
                }
                applyReadPostsSetting(enable);
            }
        };
    }

    /**
     * Runs when the page becomes visible: toolbar first, then any pending adult warning, then
     * precache, post loading and FABs. The toolbar tap opens sorting only when shouldShowDetails
     * allows and the user sees this page.
     */
    @Override
    protected void onShown() {
        super.onShown();
        updateToolbar();
        refreshIfPending();
        PrecacheManager.getInstance().refreshFragment(postSource);
        new androidx.recyclerview.widget.ScrollStateSetter().setScrollState(recyclerView, RecyclerView.SCROLL_STATE_DRAGGING).setScrollState(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        if (shouldLoad && isActivityRunning()) loadPosts();

        fabController.setupFabActions(subredditName, BaseFabController.ListingType.subreddit);
        if (getActivity() instanceof BaseActivity) {
            View toolbar = ((BaseActivity) getActivity()).getToolbar();
            if (toolbar != null) {
                toolbar.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        if(shouldShowDetails(subscriptionViewModel) && isSeenByUser()){
                            onSortClicked();
                        }
                    }
                });
            }
        }
    }

    /**
     * Lets the adapter react to the host pager's page change.
     */
    @Override
    public void onHostPageSelected(int position) {
        super.onHostPageSelected(position);
        PageVisibilityHelper.dispatchPageSelected(postAdapter, position);
    }



    /**
     * Subclasses can supply another source; bindAdapter only configures a SubmissionListFragment.
     */
    protected void createPostSource() {
        postSource = new SubmissionListFragment();
    }

    /**
     * Posting puts the spinner change on the main thread through the view's queue.
     */
    @Override
    public void onLoadStarted() {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    /**
     * Loads posts right away if automatic loading is allowed and the page is shown.
     */
    @Override
    protected void setOpenPending() {
        super.setOpenPending();
        if (shouldLoad && isShownPage()) loadPosts();
    }

    /**
     * The spinner is turned off on the main thread, and the tutorial check runs only when the user
     * sees the page. Each finished load also refreshes the toolbar and asks for the Subreddit
     * again.
     */
    @Override
    public void onLoadFinished() {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
                if (SubredditFragment.this.isSeenByUser()) {
                    new androidx.recyclerview.widget.ScrollStateSetter().setScrollState(recyclerView, RecyclerView.SCROLL_STATE_DRAGGING).setScrollState(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
                    showTutorialIfNeeded();
                }
            }
        });
        updateToolbar();
        observeSubredditInfo();
    }

    /**
     * The subtitle is cleared first, so non-sortable names, a null sort, or TOP/CONTROVERSIAL with
     * no time leave none. TOP with DAY shows "TOP : DAY" in doubly reduced text.
     */
    protected void updateActionBarTitle() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) return;
        if (fragmentActivity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) fragmentActivity;
            appCompatActivity.getSupportActionBar().setSubtitle(null);
            if (!isSortable(subredditName)) return;
            Sorting sortType = sortMode;
            if (sortType == null) return;
            String sortName = sortType.name().toUpperCase();
            if (sortType == Sorting.TOP || sortType == Sorting.CONTROVERSIAL) {
                if (sortTime == null) return;
                sortName = sortName + " : " + sortTime.name().toUpperCase();
            }
            appCompatActivity.getSupportActionBar().setSubtitle(Html.fromHtml("<small><small>" + sortName + "</small></small>"));
        }
    }

    /**
     * Hidden pages do nothing, so only the visible page sets the shared action bar; the header
     * info is refreshed before the title and subtitle.
     */
    protected void updateToolbar() {
        if (!isShownPage()) {
            return;
        }
        updateSubredditInfo();
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) return;
        if (fragmentActivity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) fragmentActivity;
            if (appCompatActivity.getSupportActionBar() != null) {
                appCompatActivity.getSupportActionBar().setTitle(null);
                appCompatActivity.getSupportActionBar().setTitle(subredditName);
                updateActionBarTitle();

            }


        }

    }

    /**
     * The FAB controller made in onCreate binds to the activity's views here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fabController.bindViews(getActivity());
    }

    /**
     * Only AppCompatActivity hosts are cast; other contexts leave listener null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            try {
                listener = (NavigationListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement the rquired listner interface");

            }
        }
    }

    /**
     * Lets the grid helper adapt the list layout to the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        gridHelper.onConfigurationChanged(recyclerView, newConfig);
    }

    /**
     * Arguments are read before initState because loadDefaultSort and the FAB setup depend on the
     * name.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        readArguments();
        initState();
    }

    /**
     * Each item is added only if the menu lacks its id, so repeated calls do not duplicate
     * entries; menuItem ends up holding the last item added.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isRandomSubreddit() && menu.findItem(R.id.shuffle) == null) {
            menuItem = menu.add(Menu.NONE, R.id.shuffle, Menu.NONE, R.string.menu_random).setIcon(R.drawable.shuffle);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if(menu.findItem(R.id.exhibition)==null) {
            menuItem = menu.add(Menu.NONE, R.id.exhibition, Menu.NONE, R.string.menu_exhibition).setIcon(R.drawable.slideshow);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if(menu.findItem(R.id.refresh)==null) {
            menuItem = menu.add(Menu.NONE, R.id.refresh, Menu.NONE, R.string.menu_refresh).setIcon(R.drawable.refresh);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        if(menu.findItem(R.id.sort)==null) {
            menuItem = menu.add(Menu.NONE, R.id.sort, Menu.NONE, R.string.sort_by).setIcon(R.drawable.sort);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        if(menu.findItem(R.id.sidebar)==null) {
            menuItem = menu.add(Menu.NONE, R.id.sidebar, Menu.NONE, R.string.sidebar);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        if (canReport() && menu.findItem(R.id.report) == null) {
            menuItem = menu.add(Menu.NONE, R.id.report, Menu.NONE, R.string.report);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        super.onCreateOptionsMenu(menu, inflater);
        updateToolbar();


    }

    /**
     * The post source must exist before the grid helper, adapter and swipe listener use it; the
     * final refreshData binds the source and starts the first reload.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subreddit_fragment, container, false);
        registerEventBus();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                postSource.reload(true);
            }
        });
        AppUtils.applyRefreshColors(swipeRefresh);
        gridHelper.setGridLayout(recyclerView, true);

        gridHelper.attach(recyclerView, postSource);
        recyclerView.addOnScrollListener(fabController.scrollListener);
        postAdapter = new FeedAdapter(getActivity(), this, postSource, recyclerView, null, SubmissionContext.NORMAL_SUB_VIEW,true);
        recyclerView.setAdapter(postAdapter);

        if (AnimationPrefs.getInstance().isPostAnimation()) {
            SwipeRevealAnimator animator = new SwipeRevealAnimator(recyclerView);
            recyclerView.setItemAnimator(animator);
        }

        refreshData();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Releases the adapter and removes the load and session listeners, then cancels any pending
     * info fetch so it cannot touch the destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (postAdapter != null) postAdapter.release();

        if (postSource != null) postSource.removeLoadListener(this);
        DataSessionManager.getInstance().removeListener(this);
        UiHelper.cancelTask(loadTask);
    }

    /**
     * Sticky, so a label posted before registration still arrives; it applies only when aimed at
     * this fragment's post source and is removed so it is not delivered again. The Subreddit is
     * cleared so an older header cannot show for the new name.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TitledReference titledReference) {
        if (titledReference.getTarget() == postSource) {
            EventBus.getDefault().removeStickyEvent(titledReference);
            subredditName = titledReference.getLabel();
            subreddit = null;
            updateToolbar();
            loadSubredditInfo();
            setPendingRefresh(true);
            if (shouldLoad && isActivityRunning() && isShownPage()) loadPosts();
        }
    }

    /**
     * Acts only for events from this fragment's activity while the user sees the page; the flag
     * chooses the scroll direction.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityToggleHolder activityToggleHolder) {

        if (activityToggleHolder.getActivity() != getActivity()) return;
        if (!isSeenByUser()) return;
        if (activityToggleHolder.getEnabled()) {
            FeedScrollHelper.scrollPage(recyclerView,postAdapter,postSource,true);
        } else {
            FeedScrollHelper.scrollPage(recyclerView,postAdapter,postSource,false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScrollToTopEvent scrollToTopEvent) {
        // Only the page the user sees reacts, jumping without animation.
        if (!isSeenByUser()) return;
        scrollToTop(false);
    }

    /**
     * Sticky: the requested index is scrolled to after layout, and the event is removed so the
     * scroll happens once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final WeakListRef ref) {
        if (postSource == ref.getPage()) {
            EventBus.getDefault().removeStickyEvent(ref);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(ref.getPageIndex());
                }
            });

        }
    }

    /**
     * Refreshes the header when the event's text names this feed, ignoring case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextFlagPair textFlagPair) {
        if (StringUtils.equalsIgnoreCase(subredditName, textFlagPair.getText())) {
            updateSubredditInfo();
        }
    }


    /**
     * The flag is set through a post, so it takes effect after work already queued on the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RestoreScrollEvent restoreScrollEvent) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                restoreScroll = true;
            }
        });

    }

    /**
     * Saves the position now, then keeps saving on every scroll until restoreScroll is set; the
     * next scroll then restores the saved position (staggered grid only) and removes the listener.
     * After 800 ms the listener is removed either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SaveScrollEvent saveScrollEvent) {
        saveScrollPosition();

        final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                if (restoreScroll) {
                    restoreScroll = false;
                    if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                                staggeredGridLayoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
                            }
                        });
                    }
                    recyclerView.removeOnScrollListener(this);

                } else {
                    saveScrollPosition();
                }
            }
        };
        recyclerView.addOnScrollListener(onScrollListener);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                //if restore scroll was not fired within the delay, remove it
                recyclerView.removeOnScrollListener(onScrollListener);
            }
        }, 800);

    }

    /**
     * Returns false while the user does not see this page, so the item is left for other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isSeenByUser()) {
            return false;
        }
        switch (item.getItemId()) {

            case R.id.sort:

                onSortClicked();

                return true;
            // Returns to the base name and reloads, so a random feed resolves to a new subreddit.
            case R.id.shuffle:

                subredditName = baseSubredditName;
                subreddit = null;
                updateToolbar();
                refreshData();

                return true;
            case R.id.exhibition:
                Intent fullScreenIntent = new Intent(getContext(), SubGallaryActivity.class);
                //set post module
                String postSessionName = UUID.randomUUID().toString();
                ObjectCache.getInstance().put(postSessionName, postSource);
                fullScreenIntent.putExtra("oisdlk3232iodzfl", postSessionName);
                //set start position
                int position = FeedScrollHelper.getFirstVisibleIndex(recyclerView, postSource);
                fullScreenIntent.putExtra("KL300", position);
                getContext().startActivity(fullScreenIntent);
                return true;

            case R.id.refresh:
                refreshData();
                return true;
            case R.id.report:
                reportSubreddit();
                return true;
            case R.id.search:
                SearchHelper.showSearchDialog(getContext(),subredditName);
                return true;
            case R.id.sidebar:
                openDrawerGravity(Gravity.RIGHT);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Unregisters from the event bus so events do not reach a paused fragment.
     */
    @Override
    public void onPause() {
        FragmentVisibilityTracker.getInstance().onFragmentDestroyed(this);
        super.onPause();
        EventBusHelper.unregisterSafely(this);
    }

    /**
     * Event handling resumes only while the fragment is resumed.
     */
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
     * The host activity is cast to this in onAttach; onGoBack is called from the not-found page
     * and from the adult warning callback.
     */
    public interface NavigationListener {
        public void onGoBack();
    }


    /**
     * Argument key read by readArguments for the subreddit name.
     */
    private static final String SUBREDDIT_NAME = "subreddit";

    /**
     * Passed to the adult warning with loadedFlagAlt; read for the source's NSFW filter and by
     * shouldLoadPosts.
     */
    private AtomicBoolean loadedFlag = new AtomicBoolean(false);
    /**
     * Tells whether loadedFlag holds a usable value; while it is not true, shouldLoadPosts ignores
     * loadedFlag.
     */
    private AtomicBoolean loadedFlagAlt = new AtomicBoolean(false);
}
