/*
 * Shows a feed of submissions for one OriginalContentType, read from the EXTRA_OC argument, in a
 * RecyclerView backed by a SubmissionLoader. onCreateView builds the loader, adapter and scroll
 * helpers. loadPreferences then picks the sort and time period, and refreshPosts passes the
 * settings into the loader and reloads it. Sort and time changes come from two chained dialogs and
 * are broadcast through DataSessionManager. When the change-sort-everywhere preference is on, this
 * fragment also reloads on other fragments' broadcasts. Load callbacks drive the refresh spinner
 * and toolbar, and event-bus events scroll the list.
 */
package app.browser;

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
import androidx.recyclerview.widget.ScrollStateSetter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.animation.FeedItemAnimator;
import app.comments2.ContentListing;
import app.comments2.FeedAdapter;
import app.photoviewer.PageVisibilityHelper;
import app.feed.SubmissionLoader;
import app.feed3.ActionEntry;
import app.feed3.HeaderViewModel;
import app.feed3.LoadingViewModel;
import app.feed3.SubredditInfoViewModel;
import cache.DataSessionManager;
import app.cache.PrecacheManager;
import app.fab.BaseFabController;
import app.holder.ActivityToggleHolder;
import app.holder.WeakListRef;
import app.holder.ScrollToTopEvent;
import app.presenter.SubmissionContext;
import app.prefs.ViewPrefs;
import app.ui.FragmentVisibilityTracker;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.EventBusHelper;
import app.util5.ThreadHelper;
import app.util5.UiHelper;
import search.SearchHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.R;

import org.greenrobot.eventbus.ThreadMode;
import net.dean.jraw.paginators.OriginalContentType;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;

public class SubredditFragment2 extends DrawerSubFragment implements
        ContentListing.LoadingListener, DataSessionManager.Listener {
    /**
     * When true, onShown (if the activity is running) and setOpenPending (if the page is shown)
     * both call loadPosts.
     */
    protected boolean autoLoad = true;
    /**
     * Sent with every sort and time broadcast from this fragment. onSortChanged and
     * onTimeChanged drop notifications carrying this id, so a fragment never reacts to its own
     * broadcast.
     */
    UUID requestId = UUID.randomUUID();
    /**
     * Created in onCreate, so onCreateView can add its scroll listener and onActivityCreated can
     * bind it. Its scrollToTop and setHideRead hooks call back into this fragment.
     */
    BaseFabController infiniteScroll;
    /**
     * Holds whichever menu item onCreateOptionsMenu added last.
     */
    MenuItem menuItem;
    FeedScrollHelper layoutHelper = new FeedScrollHelper();
    /**
     * Taken from the activity in loadPreferences and read by the toolbar click handler set in
     * onShown.
     */
    LoadingViewModel filterModel;
    /**
     * ************* Private fields
     **********************************
     */
    private FeedAdapter adapter;
    private RecyclerView recyclerView;
    private SubmissionLoader postData;
    private SwipeRefreshLayout refreshLayout;
    private boolean showNsfw;
    /**
     * Null until readArguments parses EXTRA_OC. updateToolbar and updateOfflineData read it.
     */
    private OriginalContentType source;
    private TimePeriod timePeriod;
    private Sorting sort;
    /**
     * Holds a sort picked at index 2 or above until the time dialog applies it.
     */
    private Sorting pendingSort;

    /**
     * Registers the new loader with PrecacheManager together with this fragment. onShown later
     * asks PrecacheManager to refresh the same loader.
     */
    private void initPostData() {
        postData = new SubmissionLoader();
        PrecacheManager.getInstance().setFragment(postData, this);
    }

    /**
     * The current sort is preselected through indexOfSortType. Without a context, no dialog is
     * shown.
     */
    private void showSortDialog() {
        com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice sortChangeCallback = new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog materialDialog, View view, int which,
                             CharSequence charSequence) {
                // Sorts from index 2 on ask for a time period first
                if (which < 2) {
                    setSort(AppUtils.commentSortTypes.get(which));
                    requestId = UUID.randomUUID();
                    // fetchPosts(true) reloads this list first, then broadcasts the sort with
                    // shouldUpdateUI true so listeners reload too.
                    fetchPosts(true);
                } else {
                    pendingSort = AppUtils.commentSortTypes.get(which);
                    showTimeDialog();
                    return true;
                }
                return true;
            }
        };
        Context context = getContext();
        if (context == null) {
            return;
        }
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = AppUtils
                .createStyledDialogBuilder(context);
        builder.title(R.string.sort_type_choice_title);
        builder.items(AppUtils.getSortNames(AppUtils.commentSortTypes));
        builder.itemsCallbackSingleChoice(AppUtils.indexOfSortType(AppUtils.commentSortTypes, sort),
                sortChangeCallback);
        UiHelper.showFullscreenDialog(builder.build());
    }

    /**
     * Opens with no item preselected. A choice sets the period and applies pendingSort, then
     * broadcasts the sort with shouldUpdateUI false so listeners only store it. reloadTimePeriod
     * then reloads here and broadcasts the time, which makes listeners reload. So picking TOP and
     * then a period gives other fragments both values before their single reload.
     */
    private void showTimeDialog() {
        com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice sortChangeCallback = new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog materialDialog, View view,
                             int i, CharSequence charSequence) {
                timePeriod = AppUtils.timeSpans.get(i);
                setSort(pendingSort);
                requestId = UUID.randomUUID();
                fetchPosts(false);
                reloadTimePeriod();
                return true;
            }
        };
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = AppUtils
                .createStyledDialogBuilder(getContext());
        builder.title(R.string.sort_type_choice_title);
        builder.items(AppUtils.getTimeSpanNames());
        builder.itemsCallbackSingleChoice(-1, sortChangeCallback);
        UiHelper.showFullscreenDialog(builder.build());
    }

    /**
     * The loader receives the current settings before it reloads, and the toolbar is updated from
     * the same values.
     */
    private void refreshPosts() {
        saveStateToAdapter();
        updateToolbar();
        postData.reload(true);
    }

    /**
     * Reached from the FAB controller's setHideRead, which passes its flag straight to the loader.
     */
    private void setPostsRefreshing(boolean enabled) {
        postData.publishVisibleSubmissions(enabled);
    }

    /**
     * Does nothing unless the fragment is attached and on the shown page. The sidebar entries are
     * built on the calling thread. The background executor then clears the info model before
     * showing the header for source.
     */
    private void updateOfflineData() {
        if (getActivity() == null) {
            return;
        }
        if (!isShownPage()) {
            return;
        }
        // These models are scoped to the activity, so all fragments in that activity share them.
        final HeaderViewModel headerModel = ViewModelProviders.of(getActivity()).get(HeaderViewModel.class);
        final List<ActionEntry> items = buildSidebarItems();
        final SubredditInfoViewModel infoModel = ViewModelProviders.of(getActivity()).get(SubredditInfoViewModel.class);
        ThreadHelper.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                infoModel.clearInfo();
                headerModel.showProfileHeader(source, items);
            }
        });
    }

    /**
     * Only the shown page writes the toolbar, so pages hidden in the pager leave it alone. The
     * title is set to null first and then to the source's display name.
     */
    private void updateToolbar() {
        if (!isShownPage()) {
            return;
        }
        updateOfflineData();
        FragmentActivity activity = this.getActivity();
        if (activity == null || !(activity instanceof AppCompatActivity)) {
            return;
        }

        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        if (appCompatActivity.getSupportActionBar() == null) {
            return;
        }
        appCompatActivity.getSupportActionBar().setTitle(null);
        appCompatActivity.getSupportActionBar().setTitle(source.getDisplayName());
        updateToolbarSubtitle();
    }


    /**
     * The subtitle is the sort name, plus the time period only for TOP and CONTROVERSIAL. For
     * example, TOP with DAY gives "TOP : DAY", while HOT gives "HOT". The text is wrapped in two
     * small tags before it is set.
     */
    private void updateToolbarSubtitle() {
        FragmentActivity activity = this.getActivity();
        if (activity == null || !(activity instanceof AppCompatActivity)) {
            return;
        }

        String suffix = sort.name().toUpperCase();
        if (sort == Sorting.TOP
                || sort == Sorting.CONTROVERSIAL) {
            suffix += (" : " + timePeriod.name().toUpperCase());
        }
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        appCompatActivity.getSupportActionBar().setSubtitle(null);
        appCompatActivity.getSupportActionBar().setSubtitle(Html.fromHtml("<small><small>" + suffix + "</small></small>"));

    }

    private void readArguments() {
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            return;
        }

        // Holds the name of an OriginalContentType constant. A missing or unknown name leaves source unchanged.
        String tmp = bundle.getString("EXTRA_OC", "");

        try {
            source = OriginalContentType.valueOf(tmp);
        } catch (Throwable err) {
            //Invalid sort type
        }

    }

    /**
     * Builds two entries: the current sort label, which opens the sort dialog, and the sidebar
     * label, which opens the right-hand drawer.
     */
    private List<ActionEntry> buildSidebarItems() {
        List<ActionEntry> items = new ArrayList<>();
        items.add(new ActionEntry(SubredditFragment.sortLabel(sort, timePeriod), R.drawable.sort, new Runnable() {
            @Override
            public void run() {
                showSortDialog();
            }
        }, getContext()));
        items.add(new ActionEntry(AppUtils.getString2(R.string.sidebar), R.drawable.info_outline, new Runnable() {
            @Override
            public void run() {
                openDrawerGravity(Gravity.RIGHT);
            }
        }, getContext()));
        return items;
    }

    /**
     * With change-sort-everywhere on, this fragment listens to DataSessionManager and starts from
     * its shared sort and time. Otherwise it starts from the defaults and receives no broadcasts.
     * It needs an attached activity for the LoadingViewModel lookup.
     */
    private void loadPreferences() {
        if (ViewPrefs.getInstance().isChangeSortEverywhere()) {
            DataSessionManager.getInstance().addListener(this);
            setSort(DataSessionManager.getInstance().getSort());
            timePeriod = DataSessionManager.getInstance().getTimePeriod();
        } else {
            setSort(DataSessionManager.getInstance().getDefaultSort());
            timePeriod = DataSessionManager.getInstance().getDefaultTimePeriod();
        }
        filterModel = ViewModelProviders.of(getActivity()).get(LoadingViewModel.class);
    }

    @Override
    public void onSortChanged(Sorting freshSort, UUID id, boolean shouldUpdateUI) {
        if (requestId.equals(id)) {
            return;
        }
        // A broadcast from another fragment updates the stored sort here.
        setSort(freshSort);
        // A false flag means the sender will follow with a time-period change, and onTimeChanged
        // then does the reload.
        if (shouldUpdateUI) {
            refreshPosts();
        }
    }

    @Override
    public void onShownChanged(boolean active) {
        super.onShownChanged(active);
        if (infiniteScroll != null) {
            infiniteScroll.updateFabs(BaseFabController.ListingType.oc);
        }
    }

    /**
     * Every write to sort goes through this method, so sort is never RISING.
     */
    private void setSort(Sorting freshSort) {
        // Rising falls back to hot here
        if (freshSort == Sorting.RISING) {
            freshSort = Sorting.HOT;
        }
        this.sort = freshSort;
    }

    /**
     * The toolbar click listener is set again each time the page is shown. A tap opens this page's
     * sort dialog only while shouldShowDetails holds and isSeenByUser.
     */
    @Override
    protected void onShown() {
        super.onShown();
        updateToolbar();
        PrecacheManager.getInstance().refreshFragment(postData);
        new ScrollStateSetter().setScrollState(recyclerView, RecyclerView.SCROLL_STATE_DRAGGING).setScrollState(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        if (autoLoad) {
            if (isActivityRunning()) {
                loadPosts();
            }
        }
        infiniteScroll.setupFabActions("", BaseFabController.ListingType.oc);
        if (getActivity() instanceof BaseActivity) {
            View toolbar = ((BaseActivity) getActivity()).getToolbar();
            if (toolbar != null) {
                toolbar.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        if (SubredditFragment.shouldShowDetails(filterModel)) {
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
        PageVisibilityHelper.dispatchPageSelected(adapter, position);
    }

    /**
     * Posted to the refresh layout so the spinner change runs on its UI queue.
     */
    @Override
    public void onLoadStarted() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Loads posts here only when autoLoad is set and this is the shown page.
     */
    @Override
    protected void setOpenPending() {
        super.setOpenPending();
        if (autoLoad) {
            if (isShownPage()) {
                loadPosts();
            }
        }
    }

    /**
     * Stops the spinner and repeats the scroll-state nudge only when the page is seen. It then
     * refreshes the toolbar so the subtitle and sidebar match the loaded settings.
     */
    @Override
    public void onLoadFinished() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
        if (isSeenByUser()) {
            new ScrollStateSetter().setScrollState(recyclerView, RecyclerView.SCROLL_STATE_DRAGGING).setScrollState(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        }
        updateToolbar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        infiniteScroll.bindViews(getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutHelper.onConfigurationChanged(recyclerView, newConfig);
    }

    /**
     * readArguments must run before onCreateView so that source is set for the first refresh.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        infiniteScroll = new BaseFabController() {
            @Override
            protected void scrollToTop(boolean dontAnimate) {
                SubredditFragment2.this.scrollToTop(dontAnimate);
            }

            @Override
            protected void setHideRead(boolean hideRead) {
                setPostsRefreshing(hideRead);
            }
        };
        this.setHasOptionsMenu(true);
        readArguments();
    }

    /**
     * Each item is added only if the menu lacks it, so repeated calls add no duplicates.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (menu.findItem(R.id.refresh) == null) {
            menuItem = menu.add(0, R.id.refresh, 0,
                    R.string.menu_refresh)
                    .setIcon(R.drawable.refresh);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (menu.findItem(R.id.sort) == null) {
            menuItem = menu.add(0, R.id.sort, 0, R.string.sort_by)
                    .setIcon(R.drawable.sort);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        super.onCreateOptionsMenu(menu, inflater);
        updateToolbar();
    }

    /**
     * The scroll is posted so it runs after pending layout work, and any exception from it is
     * swallowed. Before onCreateView, recyclerView is null and nothing happens.
     */
    private void scrollToTop(boolean smooth) {
        if (recyclerView != null) {
            if (smooth) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.smoothScrollToPosition(0);
                        } catch (Exception e) {

                        }
                    }
                });

            } else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.scrollToPosition(0);
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }
    }

    /**
     * Registers for events and binds views, then creates the loader before the scroll helper and
     * adapter that use it. loadPreferences sets sort and time before refreshPosts reads them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        EventBusHelper.registerSafely(this);
        View view = inflater.inflate(R.layout.subreddit_fragment, container,
                false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        refreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipeRefreshLayout);
        refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Unlike refreshPosts, pull-to-refresh reloads without sending the
                        // settings again or updating the toolbar.
                        postData.reload(true);
                    }
                });

        AppUtils.applyRefreshColors(refreshLayout);
        initPostData();
        layoutHelper.setGridLayout(recyclerView, true);
        layoutHelper.attachScrollListener(recyclerView, postData);
        recyclerView.addOnScrollListener(infiniteScroll.scrollListener);
        adapter = new FeedAdapter(getActivity(), this,
                postData, recyclerView, null, SubmissionContext.NORMAL_SUB_VIEW, true);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new FeedItemAnimator(recyclerView));

        loadPreferences();
        refreshPosts();
        return view;
    }

    /**
     * Copies source, time period, sort and showNsfw into the loader and adds this fragment as a
     * load listener. refreshPosts calls this before every reload.
     */
    private void saveStateToAdapter() {
        postData.setSort(source);
        postData.setSortOrder(timePeriod);
        postData.setTimeSpan(sort);
        postData.setCompact(showNsfw);
        postData.addLoadListener(this);
    }

    /**
     * Undoes the registrations from onCreateView. removeListener runs even when loadPreferences
     * never added the listener.
     */
    @Override
    public void onDestroyView() {
        EventBusHelper.unregisterSafely(this);
        super.onDestroyView();
        if (postData != null) {
            postData.removeLoadListener(this);
        }
        DataSessionManager.getInstance().removeListener(this);
        if (adapter != null) {
            adapter.release();
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityToggleHolder activityToggleHolder) {
        // Reacts only to toggles from this fragment's own activity while the page is seen. The
        // enabled flag becomes the direction argument to scrollToNeighbor.
        if (activityToggleHolder.getActivity() == getActivity()) {
            if (isSeenByUser()) {
                if (activityToggleHolder.getEnabled()) {
                    FeedScrollHelper.scrollToNeighbor(recyclerView, adapter, postData, true);
                } else {
                    FeedScrollHelper.scrollToNeighbor(recyclerView, adapter, postData, false);
                }
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScrollToTopEvent event) {
        if (isSeenByUser()) {
            scrollToTop(false);
        }
    }

    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final WeakListRef ref) {
        // Only the fragment whose loader is the event's page consumes this sticky event. It
        // removes the event and scrolls to its index after the pending layout; other fragments
        // leave it in place.
        if (postData == ref.getPage()) {
            org.greenrobot.eventbus.EventBus.getDefault()
                    .removeStickyEvent(ref);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(ref.getPageIndex());
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled only on the shown page, so in hidden pages of the pager the event falls through
        // to super.
        if (isShownPage()) {
            switch (item.getItemId()) {
                case R.id.refresh:
                    if (isShownPage()) {
                        refreshPosts();
                        return true;
                    }
                    break;
                case R.id.sort:
                    if (isShownPage()) {
                        showSortDialog();
                        return true;
                    }
                    break;
                case R.id.search:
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
        FragmentVisibilityTracker.getInstance().onFragmentDestroyed(this);
        super.onPause();
    }

    /**
     * Delegates to showSubreddit with an empty name.
     */
    private void loadPosts() {
        showSubreddit("");
    }

    /**
     * With isSort true, this list reloads before the broadcast and listeners reload too. With
     * false, only the sort is broadcast, and the reload waits for the time broadcast that follows.
     */
    private void fetchPosts(final boolean isSort) {
        if (isSort) {
            refreshPosts();
        }
        DataSessionManager.getInstance().notifySort(sort, requestId, isSort);
    }

    /**
     * Reloads first, then broadcasts the time with this fragment's requestId so onTimeChanged here
     * skips it.
     */
    private void reloadTimePeriod() {
        refreshPosts();
        DataSessionManager.getInstance().notifyTimePeriod(timePeriod, requestId);
    }

    @Override
    public void onTimeChanged(TimePeriod freshTime, UUID id) {
        // Ignores its own broadcast by id. Other fragments store the period and reload, which
        // completes the two-step sort-and-time change.
        if (requestId.equals(id)) {
            return;
        }
        timePeriod = freshTime;
        refreshPosts();
    }

}
