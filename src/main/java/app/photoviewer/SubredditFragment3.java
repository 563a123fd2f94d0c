/*
 * Shows a grid of submissions of the original-content type named in the arguments, loaded by a
 * SubmissionListingLoader that the grid helper and the FeedAdapter share. Sort and time range
 * start from DataSessionManager's current values when the change-sort-everywhere preference is on,
 * and from its defaults otherwise. The sort and time dialogs change them, reload the loader
 * through bindDataSource and broadcast the change tagged with requestId, so this fragment skips
 * its own echo. onCreate builds the fab controller and reads the arguments, onCreateView builds
 * the list and binds the loader, and onShown or setOpenPending start the first load while
 * loadOnStart holds. The action bar and the header view model are refreshed when the fragment is
 * shown and after each load.
 */
package app.photoviewer;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.holder.ActivityToggleHolder;
import app.holders.ListingPosition;
import app.holder.ScrollToTopEvent;
import app.listing.SubmissionListingLoader;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.EventBusHelper;
import app.util5.ThreadHelper;
import app.comments2.ContentListing;
import app.comments2.FeedAdapter;
import app.browser.PanelStateHelper;
import app.presenter.SubmissionContext;
import app.ui.animation.SwipeRevealAnimator;
import app.feed3.ActionEntry;
import app.feed3.SubredditInfoViewModel;
import app.feed3.LoadingViewModel;
import app.feed3.HeaderViewModel;
import app.fab.BaseFabController;
import app.cache.PrecacheManager;
import app.prefs.ViewPrefs;
import app.ui.FragmentVisibilityTracker;
import cache.DataSessionManager;
import app.ui3.ClickListener;
import net.dean.jraw.paginators.OriginalContentType;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;
import search.SearchHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.R;

import org.greenrobot.eventbus.ThreadMode;

public class SubredditFragment3 extends DrawerContentFragment implements ContentListing.LoadingListener, DataSessionManager.Listener {
    MenuItem lastMenuItem;
    /**
     * Marks this fragment's own broadcasts. The dialogs regenerate it before notifying, and
     * onSortChanged and onTimeChanged ignore calls that carry the same id.
     */
    UUID requestId = UUID.randomUUID();
    FeedScrollHelper gridHelper = new FeedScrollHelper();
    /**
     * Created in onCreate, so it exists before onCreateView adds its scroll listener and before
     * onActivityCreated binds it. onShown uses it without a null check.
     */
    BaseFabController endlessScroller;
    
    /**
     * Activity-scoped view model that the toolbar click handler checks before the sort dialog may
     * open.
     */
    LoadingViewModel subredditViewModel;
    /**
     * When true, both onShown() and setOpenPending() can start the first load.
     */
    protected boolean loadOnStart = true;
    /**
     * Parsed from the EXTRA_OC argument. It stays null when the argument is missing or names no
     * constant.
     */
    private OriginalContentType originalContentType;
    private RecyclerView recyclerView;
    private FeedAdapter adapter;
    private SubmissionListingLoader postFeed;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TimePeriod timeRange;
    private Sorting sortType;
    /**
     * Holds a sort picked from the third dialog entry onward until the time dialog confirms it.
     */
    private Sorting topSortType;
    private boolean includeNsfw;

    /**
     * When sort changes are shared, this fragment listens to DataSessionManager and starts from
     * its current sort and time. Otherwise it starts from the defaults and adds no listener,
     * though onDestroyView removes the listener either way. Called in onCreateView before
     * reloadPosts so that the first bind sees these values.
     */
    private void initSourceState() {
        if (ViewPrefs.getInstance().isChangeSortEverywhere()) {
            DataSessionManager.getInstance().addListener(this);
            setSortType(DataSessionManager.getInstance().getSort());
            timeRange = DataSessionManager.getInstance().getTimePeriod();
        } else {
            setSortType(DataSessionManager.getInstance().getDefaultSort());
            timeRange = DataSessionManager.getInstance().getDefaultTimePeriod();
        }
        subredditViewModel = ViewModelProviders.of(getActivity()).get(LoadingViewModel.class);
    }

    /**
     * A new loader is made for each view and registered with PrecacheManager against this
     * fragment; onShown later asks the manager to refresh it.
     */
    private void createDataSource() {
        postFeed = new SubmissionListingLoader();
        PrecacheManager.getInstance().setFragment(postFeed, this);
    }
   
    private void showSortDialog() {
        com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice cb = new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View view, int which, CharSequence text) {
                // Picking index 1 applies that sort at once. Picking index 2 only stores it in
                // topSortType and opens the time dialog, so sortType stays unchanged until a time
                // is chosen.
                if (which >= 2) {
                    // sorts from the third entry on ask for a time range first
                    topSortType = DialogUtils2.sortTypes.get(which);
                    showTimeDialog();
                    return true;
                } else {
                    setSortType(DialogUtils2.sortTypes.get(which));
                    // A fresh id, then fetchPosts(true), which reloads here and broadcasts with
                    // forceReload set so that listening fragments reload too.
                    requestId = UUID.randomUUID();
                    fetchPosts(true);
                    return true;
                }
            }
        };
        Context context = getContext();
        // No dialog is shown without a context, such as when the fragment is detached.
        if (context == null) {
            return;
        }
        com.afollestad.materialdialogs.MaterialDialog.Builder dialog = DialogUtils2.builder(context);
        dialog.title(R.string.sort_type_choice_title);
        dialog.items(DialogUtils2.sortLabels(DialogUtils2.sortTypes));
        // Preselects the entry that matches the current sortType.
        dialog.itemsCallbackSingleChoice(DialogUtils2.sortIndex(DialogUtils2.sortTypes, sortType), cb);
        DialogUtils.showDialog(dialog.build());
    }

    private void showTimeDialog() {
        com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice timeCallback = new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View view, int which, CharSequence text) {
                // Order: the time is stored and the pending sort applied, fetchPosts(false)
                // broadcasts the sort without reloading, then applyTimeRange reloads once and
                // broadcasts the time, which makes other listeners reload through onTimeChanged.
                timeRange = DialogUtils2.sortTimeOptions.get(which);
                setSortType(topSortType);
                requestId = UUID.randomUUID();
                fetchPosts(false);
                applyTimeRange();
                return true;
            }
        };
        com.afollestad.materialdialogs.MaterialDialog.Builder dialog = DialogUtils2.builder(getContext());
        dialog.title(R.string.sort_type_choice_title);
        dialog.items(DialogUtils2.sortTimeLabels());
        // -1 preselects no time entry.
        dialog.itemsCallbackSingleChoice(-1, timeCallback);
        DialogUtils.showDialog(dialog.build());
    }
        
    /**
     * bindDataSource must run first so that the reload uses the current filter, time and sort. The
     * action bar is refreshed before the reload starts.
     */
    private void reloadPosts() {
        bindDataSource();
        updateActionBar();
        postFeed.reload(true);
    }
    
    /**
     * Reached through the fab controller's setHideRead override, which passes its flag through.
     */
    private void setAllowNsfw(boolean allowNsfw) {
        postFeed.publishVisibleSubmissions(allowNsfw);
    }

    /**
     * Skipped when detached or not the shown page. The sort actions are built on the calling
     * thread, so their label reflects the sort and time at this moment; the view model calls then
     * run on the background executor.
     */
    private void loadSubredditInfo() {
        if (getActivity() == null) {
            return;
        }
        if (!isShownPage()) {
            return;
        }
        final HeaderViewModel infoVm = ViewModelProviders.of(getActivity()).get(HeaderViewModel.class);
        final List<ActionEntry> sortActionItems = buildSortActions();
        final SubredditInfoViewModel actionHelper = ViewModelProviders.of(getActivity()).get(SubredditInfoViewModel.class);
        ThreadHelper.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                actionHelper.clearInfo();
                infoVm.showProfileHeader(originalContentType, sortActionItems);
            }
        });
    }
    
    /**
     * For example, RISING is stored as HOT, while every other sort is kept as given.
     */
    private void setSortType(Sorting newSortType) {
        sortType = newSortType == Sorting.RISING ? Sorting.HOT : newSortType;
    }
    
    /**
     * Called on every reload, so each reload also calls addLoadListener with this fragment.
     */
    private void bindDataSource() {
        postFeed.setSourceFilter(originalContentType);
        postFeed.setTimePeriod(timeRange);
        postFeed.setSortType(sortType);
        postFeed.setReset(includeNsfw);
        postFeed.addLoadListener(this);
    }

    private void loadInitialPosts() {
        showSubredditContent("");
    }
    
    /**
     * With forceReload this fragment reloads before notifying. Either way DataSessionManager is
     * told the new sort along with this fragment's requestId.
     */
    private void fetchPosts(boolean forceReload) {
        if (forceReload) {
            reloadPosts();
        }
        DataSessionManager.getInstance().notifySort(sortType, requestId, forceReload);
    }
    
    /**
     * Relies on a non-null action bar, which updateActionBar checks before calling this. Sort TOP
     * with period DAY gives "TOP : DAY", while HOT gives "HOT"; both are shown inside two nested
     * small tags.
     */
    private void updateToolbarSubtitle() {
        FragmentActivity activity = getActivity();
        if (activity == null || !((activity instanceof AppCompatActivity))) {
            return;
        }
        String subtitle = sortType.name().toUpperCase();
        if (sortType == Sorting.TOP || sortType == Sorting.CONTROVERSIAL) {
            subtitle = subtitle + " : " + timeRange.name().toUpperCase();
        }
        AppCompatActivity actAct = (AppCompatActivity) activity;
        actAct.getSupportActionBar().setSubtitle(null);
        actAct.getSupportActionBar().setSubtitle(Html.fromHtml("<small><small>" + subtitle + "</small></small>"));
    }
    
    /**
     * Reloads here, then broadcasts the time with the current requestId so that only other
     * listeners react.
     */
    private void applyTimeRange() {
        reloadPosts();
        DataSessionManager.getInstance().notifyTimePeriod(timeRange, requestId);
    }
    
    /**
     * Returns early unless isShownPage() holds. loadSubredditInfo runs before the activity checks, so the
     * info model is updated even when the host is not an AppCompatActivity.
     */
    private void updateActionBar() {
        if (!isShownPage()) {
            return;
        }
        loadSubredditInfo();
        FragmentActivity activity = getActivity();
        if (activity == null || !((activity instanceof AppCompatActivity))) {
            return;
        }
        AppCompatActivity actAct = (AppCompatActivity) activity;
        if (actAct.getSupportActionBar() == null) {
            return;
        }
        actAct.getSupportActionBar().setTitle(null);
        actAct.getSupportActionBar().setTitle(originalContentType.getDisplayName());
        updateToolbarSubtitle();
    }

    /**
     * An empty or unknown name makes valueOf throw. The throwable is swallowed and
     * originalContentType keeps its previous value.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        String ocString = args.getString("EXTRA_OC", "");
        try {
            originalContentType = OriginalContentType.valueOf(ocString);
        } catch (Throwable e) {

        }
    }
    
    /**
     * Two entries: the sort entry, labelled from sortType and timeRange, opens the sort dialog,
     * and the sidebar entry opens the drawer at the right edge.
     */
    private List<ActionEntry> buildSortActions() {
        List<ActionEntry> actions = new ArrayList<>();
        actions.add(new ActionEntry(SubredditFragment2.sortLabel(sortType, timeRange), R.drawable.sort, new Runnable() {
            @Override
            public void run() {
                showSortDialog();
            }
        }, getContext()));
        actions.add(new ActionEntry(DialogUtils2.getString(R.string.sidebar), R.drawable.info_outline, new Runnable() {
            @Override
            public void run() {
                openDrawerGravity(Gravity.RIGHT);
            }
        }, getContext()));
        return actions;
    }

    /**
     * Does nothing before the list exists. Both branches post the scroll to the list's message
     * queue and swallow any exception it throws.
     */
    private void scrollToTop(boolean smooth) {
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
    
    @Override
    public void onSortChanged(Sorting newSortType, UUID requestId, boolean forceReload) {
        if (this.requestId.equals(requestId)) {
            return;
        }
        setSortType(newSortType);
        if (forceReload) {
            reloadPosts();
        }
    }

    @Override
    public void onShownChanged(boolean visible) {
        // Refreshes the fab state for the OC listing type on every visibility change once the
        // controller exists.
        super.onShownChanged(visible);
        if (endlessScroller != null) {
            endlessScroller.updateFabs(BaseFabController.ListingType.oc);
        }
    }
    
    /**
     * The first load needs loadOnStart and isActivityRunning(). Tapping the title view opens the sort dialog only
     * for a subscribable subreddit and when isSeenByUser() holds.
     */
    @Override
    protected void onShown() {
        super.onShown();
        updateActionBar();
        PrecacheManager.getInstance().refreshFragment(postFeed);
        new androidx.recyclerview.widget.ScrollStateSetter().setScrollState(recyclerView, RecyclerView.SCROLL_STATE_DRAGGING).setScrollState(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        if (loadOnStart) {
            if (isActivityRunning()) {
                loadInitialPosts();
            }
        }
        // Sets the fab actions for the OC listing each time the fragment is shown.
        endlessScroller.setupFabActions("", BaseFabController.ListingType.oc);

        if (getActivity() instanceof BaseActivity) {
            // The toolbar click handler is set again on each onShown, replacing the previous one.
            View statusBarClick = ((BaseActivity) getActivity()).getToolbar();
            if (statusBarClick != null) {
                statusBarClick.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        if (SubredditFragment2.isSubscribable(subredditViewModel)) {
                            if (isSeenByUser()) {
                                showSortDialog();
                            }
                        }
                    }
                });
            }
        }
    }
    
    @Override
    public void onHostPageSelected(int position) {
        super.onHostPageSelected(position);
        // Passes the host's selected page position to PanelStateHelper along with the adapter.
        PanelStateHelper.applyState(adapter, position);
    }
    
    /**
     * This and onLoadFinished post to the same view, so spinner changes apply in the order the
     * callbacks arrive.
     */
    @Override
    public void onLoadStarted() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        
    }
    
    /**
     * A second path to the first load, guarded by isShownPage() instead of isActivityRunning().
     */
    @Override
    protected void setOpenPending() {
        super.setOpenPending();
        if (loadOnStart) {
            if (isShownPage()) {
                loadInitialPosts();
            }
        }
    }
    
    @Override
    public void onLoadFinished() {
        // Stops the spinner, resets the list's scroll state only when the user sees it, and then
        // refreshes the action bar and header, whose sort label may have changed.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        if (isSeenByUser()) {
            new androidx.recyclerview.widget.ScrollStateSetter().setScrollState(recyclerView, RecyclerView.SCROLL_STATE_DRAGGING).setScrollState(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        }
        updateActionBar();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds the fab controller to the host activity once that activity exists.
        endlessScroller.bindViews(getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hands the new configuration and the list to the grid helper.
        gridHelper.onConfigurationChanged(recyclerView, newConfig);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The anonymous controller routes its scroll-to-top and setHideRead callbacks into this
        // fragment.
        endlessScroller = new BaseFabController() {
            @Override
            protected void scrollToTop(boolean smooth) {
                SubredditFragment3.this.scrollToTop(smooth);
            }

            @Override
            protected void setHideRead(boolean allowNsfw) {
                setAllowNsfw(allowNsfw);
            }
        };
        // Turns the options menu on so that onCreateOptionsMenu adds refresh and sort.
        setHasOptionsMenu(true);
        readArguments();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Each item is added only if the menu lacks its id, so repeated calls do not duplicate it.
        // lastMenuItem ends as the last item added here.
        if (menu.findItem(R.id.refresh) == null) {
            lastMenuItem = menu.add(Menu.NONE, R.id.refresh, Menu.NONE, R.string.menu_refresh).setIcon(R.drawable.refresh);
            lastMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (menu.findItem(R.id.sort) == null) {
            lastMenuItem = menu.add(Menu.NONE, R.id.sort, Menu.NONE, R.string.sort_by).setIcon(R.drawable.sort);
            lastMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        super.onCreateOptionsMenu(menu, inflater);
        updateActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so bus events arrive only while the
        // view exists.
        EventBusHelper.registerSafely(this);
        View v = inflater.inflate(R.layout.subreddit_fragment, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                postFeed.reload(true);
            }
        });
        DialogUtils2.styleSwipeRefresh(swipeRefreshLayout);
        // The loader must exist before the grid helper attaches to it and before the adapter is
        // built on it.
        createDataSource();
        gridHelper.setGridLayout(recyclerView, true);
        gridHelper.attach(recyclerView, postFeed);
        recyclerView.addOnScrollListener(endlessScroller.scrollListener);
        adapter = new FeedAdapter(getActivity(), this, postFeed, recyclerView, null, SubmissionContext.NORMAL_SUB_VIEW, true);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new SwipeRevealAnimator(recyclerView));
        // Source state is read before reloadPosts so that the first bind uses the chosen sort and
        // time.
        initSourceState();
        reloadPosts();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Cleanup mirrors onCreateView: the bus registration, the load listener and the session
        // listener are removed, and the adapter is released.
        EventBusHelper.unregisterSafely(this);
        super.onDestroyView();
        if (postFeed != null) {
            postFeed.removeLoadListener(this);
        }
        DataSessionManager.getInstance().removeListener(this);
        if (adapter != null) {
            adapter.release();
        }
    }
    
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityToggleHolder event) {
        // Events for other activities are ignored. For its own activity, only a fragment the user
        // sees scrolls a page, passing the event's enabled flag on to scrollPage.
        if (event.getActivity() != getActivity()) {
            return;
        }
        if (isSeenByUser()) {
            if (event.getEnabled()) {
                FeedScrollHelper.scrollPage(recyclerView, adapter, postFeed, true);
            } else {
                FeedScrollHelper.scrollPage(recyclerView, adapter, postFeed, false);
            }
        }
    }
    
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScrollToTopEvent ev) {
        // Only a fragment the user sees jumps to the top, without animation.
        if (isSeenByUser()) {
            scrollToTop(false);
        }
    }
    
    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final ListingPosition pos) {
        // Sticky, so it can also arrive at registration. Only the fragment whose loader matches
        // consumes it, removes the sticky event so it is not delivered again, and posts a scroll
        // to the saved position.
        if (postFeed != pos.getListing()) {
            return;
        }
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(pos);
        recyclerView.post(new Runnable() {
            public void run() {
                recyclerView.scrollToPosition(pos.getPosition());
            }
        });
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without isShownPage() every item goes to super.
        if (!isShownPage()) {
            return super.onOptionsItemSelected(item);
        }
        // Sort opens the dialog, refresh rebinds and reloads, and search opens a search dialog
        // with an empty query; each returns true, and any other id goes to super.
        switch (item.getItemId()) {
            case R.id.sort: {
                if (isShownPage()) {
                    showSortDialog();
                    return true;
                }
                break;
            }
            case R.id.refresh: {
                if (isShownPage()) {
                    reloadPosts();
                    return true;
                }
                break;
            }
            case R.id.search: {
                if (isShownPage()) {
                    SearchHelper.showSearchDialog(getContext(), "");
                    return true;
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause() {
        // Reports the fragment to the visibility tracker on every pause, before super.onPause.
        FragmentVisibilityTracker.getInstance().onFragmentDestroyed(this);
        super.onPause();
    }
    
    @Override
    public void onTimeChanged(TimePeriod newTimeRange, UUID requestId) {
        // Skips this fragment's own broadcast. Unlike onSortChanged, a time change from another
        // fragment always reloads.
        if (this.requestId.equals(requestId)) {
            return;
        }
        this.timeRange = newTimeRange;
        reloadPosts();
    }
    
}
