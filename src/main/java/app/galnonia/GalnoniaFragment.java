/*
 * Shows the post listing for one multi, loaded by a SubmissionListLoader that syncControllerState
 * configures and refreshContent reloads. The sort and time range picked in the dialogs are
 * broadcast through DataSessionManager tagged with requestId. Incoming changes that carry a
 * different id update this fragment's fields and reload it. The right drawer is filled lazily:
 * findDrawerViews binds the activity's views once, updateDrawer asks GalnoNiaCache2 for the multi,
 * and onResult stores it and redraws. EventBus events drive neighbour scrolling, scroll-to-top and
 * restoring a saved position, and they mark the list for reload on the next onShown when a
 * matching multi changes.
 */
package app.galnonia;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.animation.FeedItemAnimator;
import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;
import app.browser.DrawerSubFragment;
import app.photoviewer.PageVisibilityHelper;
import app.browser.FeedScrollHelper;
import app.browser.SubredditFragment;
import app.cache.PrecacheManager;
import app.comments2.ContentListing;
import app.comments2.FeedAdapter;
import app.fab.BaseFabController;
import app.feed3.ActionEntry;
import app.feed3.HeaderViewModel;
import app.feed3.LoadingViewModel;
import app.feed3.SubredditInfoViewModel;
import app.holder.ActivityToggleHolder;
import app.holder.ScrollToTopEvent;
import app.holder.SubredditEvent;
import app.holder.WeakListRef;
import app.prefs.ViewPrefs;
import app.presenter.SubmissionContext;
import app.ui.FragmentVisibilityTracker;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.EventBusHelper;
import app.util5.RetryableAsyncTask;
import app.util5.ThreadHelper;
import app.util5.UiHelper;
import search.SearchHelper;
import api.ApiError;
import cache.DataSessionManager;
import cache.ObjectCache;
import com.afollestad.materialdialogs.MaterialDialog;
import theme.ThemeCache;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import net.dean.jraw.managers.GalnoNiaManager;
import net.dean.jraw.models.GalnoNia;
import net.dean.jraw.models.MultiSubreddit;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.Activities.EditMultiActivity;
import o.o.joey.Activities.MultiGallaryActivity;
import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.R;

import org.greenrobot.eventbus.ThreadMode;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;

/**
 * Shows the posts of one galnonia and keeps its sort and time range in step with
 * DataSessionManager. It also fills the right drawer with the multi's subreddits and the edit or
 * save-copy button.
 */
public class GalnoniaFragment extends DrawerSubFragment implements ContentListing.LoadingListener, DataSessionManager.Listener, GalnoNiaCache2.ResultCallback {
    /**
     * A valid copy name is two or more ASCII letters, digits or underscores, matched against the
     * whole input by NameValidationWatcher. For example "a" fails, "my_multi2" passes and "my
     * multi" fails because of the space.
     */
    public final static Pattern WORD_PATTERN = Pattern.compile("[0-9a-zA-Z_]{2,}");

    /**
     * Set from the arguments in onCreate, and an empty string when the key is absent. A blank
     * value makes createActionItems return no header actions.
     */
    String multiFullName;
    private String profileName;

    /**
     * The current sort and time range, seeded in initSortState and changed by the dialogs or by
     * DataSessionManager callbacks. The subtitle and the sort label read them, so both must be set
     * before the first refreshContent.
     */
    private Sorting sort;
    private TimePeriod timeFilter;

    /**
     * This is used to track if the sort or time filter is changed from this fragment
     */
    UUID requestId = UUID.randomUUID();

    private boolean showNsfw;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private FeedAdapter feedAdapter;
    MenuItem lastMenuItem;

    /**
     * Created in onCreate, which runs before onCreateView adds its scroll listener and before
     * onActivityCreated binds the drawer views through it.
     */
    BaseFabController toolbarController;

    FeedScrollHelper recyclerUtil = new FeedScrollHelper();
    /**
     * Created by registerController in onCreateView. refreshContent, setLoading and the refresh
     * listener all dereference it, so they must not run before the view exists.
     */
    private SubmissionListLoader listController;
    /**
     * Set by a SubredditEvent for this multi and consumed by the next onShown, which drops the
     * cached multi and reloads.
     */
    boolean pendingRefresh = false;

    //Items For the Right Navigation Drawer
    private boolean drawerInitialized = false;

    /**
     * Stays null until GalnoNiaCache2 delivers it. While null, the drawer hides both the edit
     * and the save button.
     */
    GalnoNia galnonia;
    MultiSubredditAdapter2 subredditListAdapter;
    TextView multiNameView;
    View multiEditButton;
    View multiSaveButton;
    View multiTopStrip;
    RecyclerView multiRecyclerView;
    LoadingViewModel viewModel;

    /**
     * Holds a sort that was picked in the first dialog and needs a time range; it becomes sort
     * only once the time dialog returns a choice.
     */
    private Sorting pendingSort;

    /**
     * Binds the right-drawer views from the activity once. Without an activity it returns before
     * setting the flag, so a later call retries the lookup.
     */
    private void findDrawerViews() {
        if (drawerInitialized) return;
        if (getActivity() == null) return;

        toolbarController.bindViews(getActivity());

        multiEditButton = getActivity().findViewById(R.id.right_drawer_multi_edit);
        multiSaveButton = getActivity().findViewById(R.id.right_drawer_multi_save);
        multiNameView = (TextView) getActivity().findViewById(R.id.right_drawer_multi_textView);
        multiRecyclerView = (RecyclerView) getActivity().findViewById(R.id.right_drawer_multi_recyclerView);
        multiTopStrip = getActivity().findViewById(R.id.right_drawer_multi_top_strip);
        drawerInitialized = true;
    }

    /**
     * Header actions: sort, edit and sidebar. The list is empty when StringUtils.isBlank(subredditName)
     * holds. The sort label is captured now, so updateSidebarItems rebuilds the list on each
     * action-bar update.
     */
    private List<ActionEntry> createActionItems(String subredditName) {
        List <ActionEntry> actions = new ArrayList<ActionEntry>();
        if (StringUtils.isBlank(subredditName)) return actions;
        actions.add(new ActionEntry(SubredditFragment.sortLabel(sort, timeFilter), R.drawable.sort, new Runnable() {
            @Override
            public void run() {
                showSortDialog();
            }
        }, getContext()));
        actions.add(new ActionEntry(AppUtils.getString2(R.string.edit), R.drawable.pencil_outline, new Runnable() {
            @Override
            public void run() {
                openEditMulti();
            }
        }, getContext()));
        actions.add(new ActionEntry(AppUtils.getString2(R.string.sidebar), R.drawable.info_outline, new Runnable() {
            @Override
            public void run() {
                openDrawerGravity(Gravity.RIGHT);
            }
        }, getContext()));
        return actions;
    }

    /**
     * Posting defers the scroll to the recycler's UI-thread queue, after pending layout work.
     * Exceptions thrown by the scroll are caught and ignored.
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
     * With change-sort-everywhere on, the fragment starts from the shared session sort and time
     * and subscribes to later changes. Otherwise it starts from the defaults and, since no
     * listener is added, never receives broadcasts. The LoadingViewModel is scoped to the
     * activity, so other fragments of that activity get the same instance.
     */
    private void initSortState() {
        if (ViewPrefs.getInstance().isChangeSortEverywhere()) {
            DataSessionManager.getInstance().addListener(this);
            this.sort = DataSessionManager.getInstance().getSort();
            this.timeFilter = DataSessionManager.getInstance().getTimePeriod();
        } else {
            this.sort = DataSessionManager.getInstance().getDefaultSort();
            this.timeFilter = DataSessionManager.getInstance().getDefaultTimePeriod();
        }
        viewModel = ViewModelProviders.of(getActivity()).get(LoadingViewModel.class);
    }

    /**
     * Each call makes a fresh loader and registers it with PrecacheManager for this fragment;
     * onShown later asks PrecacheManager to refresh that same loader.
     */
    private void registerController() {
        listController = new SubmissionListLoader();
        PrecacheManager.getInstance().setFragment(listController, this);
    }

    /**
     * Missing keys fall back to empty strings, while a null bundle leaves both fields null.
     */
    private void readArguments() {
        final Bundle args = getArguments();
        if (args == null) return;
        multiFullName = args.getString("EXTRA_FULL_NAME", "");
        profileName = args.getString("EXTRA_PROFILE", "");
    }

    /**
     * Passes the multi name to EditMultiActivity, and does nothing while the fragment has no
     * context.
     */
    private void openEditMulti() {
        if (getContext() == null) return;
        Intent i = new Intent(getContext(), EditMultiActivity.class);
        i.putExtra("EXTRA_GALNONIA", multiFullName);
        getContext().startActivity(i);
    }

    /**
     * The list preselects the current sort by its index in AppUtils.sortTypes. Choosing an entry
     * either applies it at once or defers to the time dialog.
     */
    private void showSortDialog() {
        MaterialDialog.ListCallbackSingleChoice callback = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // Indices from 3 upward lead to the time dialog. For example, picking index 4
                // parks that sort in pendingSort and leaves sort unchanged until a range is
                // chosen.
                if (which >= 3) {
                    pendingSort = AppUtils.sortTypes.get(which);
                    showTimeSortDialog();
                    return true;
                }
                sort = AppUtils.sortTypes.get(which);
                // A fresh id before broadcasting lets onSortChanged recognise and skip its own
                // echo.
                requestId = UUID.randomUUID();
                // Passing true reloads here and asks every other listener to refresh as well.
                loadPosts(true);
                return true;
            }
        };
        Context context = getContext();
        if (context == null) return;
        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(context);
        builder.title(R.string.sort_type_choice_title);
        builder.items(AppUtils.getSortNames(AppUtils.sortTypes));
        builder.itemsCallbackSingleChoice(AppUtils.indexOfSortType(AppUtils.sortTypes, sort), callback);
        UiHelper.showFullscreenDialog(builder.build());
    }

    /**
     * No range is preselected, since the index is -1. The choice completes a sort parked by
     * showSortDialog.
     */
    private void showTimeSortDialog() {
        MaterialDialog.ListCallbackSingleChoice callback = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // Both fields are set before the new id is drawn, so the two broadcasts below
                // carry the final sort and range under one id.
                timeFilter = AppUtils.timeSpans.get(which);
                sort = pendingSort;
                requestId = UUID.randomUUID();
                // Passing false only broadcasts the sort with refresh off; applyTimeSort then
                // reloads once and broadcasts the range, which makes other listeners reload.
                loadPosts(false);
                applyTimeSort();
                return true;
            }
        };
        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(getContext());
        builder.title(R.string.sort_type_choice_title);
        builder.items(AppUtils.getTimeSpanNames());
        builder.itemsCallbackSingleChoice(-1, callback);
        UiHelper.showFullscreenDialog(builder.build());
    }

    /**
     * Pushes settings into the loader before calling reload(true), so the reload starts after the
     * loader has the current sort and time. updateActionBar sits in between so the title and
     * subtitle show the new state.
     */
    private void refreshContent() {
        syncControllerState();
        updateActionBar();
        listController.reload(true);
    }

    /**
     * Reached from the fab controller's setHideRead, and forwards the hide flag to the loader's
     * publishVisibleSubmissions.
     */
    private void setLoading(boolean visible) {
        listController.publishVisibleSubmissions(visible);
    }

    /**
     * Builds the action list on the calling thread, where the fragment's fields are read, then
     * hands the two view-model updates to the background executor.
     */
    private void updateSidebarItems() {
        if (getActivity() == null) return;
        if (!isActivityRunning()) return;
        FragmentActivity a = getActivity();
        final HeaderViewModel headerVm = ViewModelProviders.of(a).get(HeaderViewModel.class);
        final List<ActionEntry> actions = createActionItems(multiFullName);
        final SubredditInfoViewModel infoVm = ViewModelProviders.of(a).get(SubredditInfoViewModel.class);
        ThreadHelper.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                infoVm.loadInfo("");
                headerVm.showGalnoniaHeader(multiFullName, actions);
            }
        });
    }

    /**
     * Entry point for the save-copy dialog classes; it starts a CopyMultiTask with the given multi
     * and target name.
     */
    final void copyMulti(GalnoNia reddit, String targetName) {
        new CopyMultiTask(reddit, targetName).start();
    }

    private void syncControllerState() {
        listController.setSort(multiFullName);
        listController.setTime(profileName);
        listController.setFilter(timeFilter);
        listController.setListener(sort);
        listController.setFresh(showNsfw);

        // Called from every refreshContent, so addLoadListener runs each time; onDestroyView
        // removes this listener.
        listController.addLoadListener(this);
    }

    @Override
    public void onSortChanged(Sorting sort, UUID requestId, boolean refresh) {
        if (this.requestId.equals(requestId)) return;
        this.sort = sort;
        if (refresh) {
            refreshContent();
        }
    }

    @Override
    public void onTimeChanged(TimePeriod timeRange, UUID requestId) {
        // Same echo check as onSortChanged. A time range from elsewhere always reloads the list.
        if (this.requestId.equals(requestId)) return;
        this.timeFilter = timeRange;
        refreshContent();
    }

    /**
     * Edit is shown when galnonia.isEditable() holds, otherwise Save copy. Both stay hidden until the
     * multi is loaded. Saving a copy requires a login; logged out, the button only shows a toast.
     */
    private void updateDrawer() {
        findDrawerViews();
        if (galnonia != null) {
            if (galnonia.isEditable()) {
                multiEditButton.setVisibility(View.VISIBLE);
                multiSaveButton.setVisibility(View.GONE);
            } else {
                multiEditButton.setVisibility(View.GONE);
                multiSaveButton.setVisibility(View.VISIBLE);
            }
        } else {
            multiEditButton.setVisibility(View.GONE);
            multiSaveButton.setVisibility(View.GONE);
        }


        multiEditButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openEditMulti();
            }
        });

        if (multiTopStrip != null)
            multiTopStrip.setBackgroundColor(ThemeCache.getThemeForView(multiTopStrip).getPrimaryColor());

        if (multiNameView != null)
            multiNameView.setText(multiFullName);

        if (multiRecyclerView != null) {
            // The adapter is cleared first. A loaded multi fills the list now; otherwise the cache
            // is asked, and onResult calls updateDrawer again once a non-null multi arrives.
            multiRecyclerView.setAdapter(null);
            if (galnonia != null) {
                updateSubredditList();
            } else {
                GalnoNiaCache2.getInstance().loadGalnoNia(this, profileName, multiFullName);
            }
        }

        if (AccountManager2.getInstance().isLoggedIn()) {
            // The listener holds this fragment, so its dialog helpers can read galnonia and
            // multiFullName and call copyMulti.
            multiSaveButton.setOnClickListener(new SaveCopyClickListener(this));
        } else {
            multiSaveButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    UiHelper.showShortToastRes(R.string.login_to_action, 6);
                }
            });
        }
    }

    /**
     * Builds a new layout manager and adapter from galnonia's subreddits on each call, replacing
     * whatever the list showed.
     */
    private void updateSubredditList() {
        if (multiRecyclerView == null) return;
        if(galnonia == null) {
            multiRecyclerView.setAdapter(null);
            return;
        }
        List<MultiSubreddit> subredditList = galnonia.getSubreddits();
        multiRecyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getContext()));
        subredditListAdapter = new MultiSubredditAdapter2(subredditList);
        multiRecyclerView.setAdapter(subredditListAdapter);
    }

    @Override
    public void onResult(ErrorClassifier.ErrorType error, final GalnoNia reddit) {
        // Work is posted to a view, so it runs on the UI thread. Results arriving while the
        // fragment isn't shown are dropped. A null result clears galnonia without redrawing.
        if (multiRecyclerView == null) return;
        multiRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (!isSeenByUser()) return;

                galnonia = reddit;
                if (galnonia != null) {
                    updateDrawer();
                }
            }
        });
    }

    @Override
    protected void onShown() {
        super.onShown();
        updateActionBar();
        PrecacheManager.getInstance().refreshFragment(listController);
        toolbarController.setupFabActions("", BaseFabController.ListingType.galnonia);
        // Steps the recycler's scroll state to dragging and back to idle, so listeners that act on
        // reaching idle run without a real scroll.
        new androidx.recyclerview.widget.ScrollStateSetter().setScrollState(recyclerView, RecyclerView.SCROLL_STATE_DRAGGING).setScrollState(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        if (getActivity() instanceof BaseActivity) {
            View tb = ((BaseActivity)getActivity()).getToolbar();
            if (tb != null) {
                tb.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        // A toolbar tap opens the sort dialog only when shouldShowDetails allows
                        // it for the shared view model and this fragment is the one the user sees.
                        if (!SubredditFragment.shouldShowDetails(viewModel)) return;
                        if (isSeenByUser()) {
                            showSortDialog();
                        }
                    }
                });
            }
        }
        // Forget the loaded multi so updateDrawer asks GalnoNiaCache2 for it again, then reload
        // the posts.
        if (pendingRefresh) {
            pendingRefresh = false;
            galnonia = null;
            refreshContent();
            updateDrawer();
        } else {
            updateDrawer();
        }
    }

    @Override
    public void onShownChanged(boolean visible) {
        super.onShownChanged(visible);
        if (toolbarController != null) {
            toolbarController.updateFabs(BaseFabController.ListingType.galnonia);
        }
    }

    @Override
    public void onHostPageSelected(int position) {
        super.onHostPageSelected(position);

        // Forwards the host pager's page selection to the feed adapter's items.
        PageVisibilityHelper.dispatchPageSelected(feedAdapter, position);
    }

    /**
     * Refreshes the header actions, then the title and subtitle. It returns early when the
     * activity isn't running or has no support action bar, and in that case the subtitle is left
     * unchanged.
     */
    private void updateActionBar() {
        if (!isActivityRunning()) return;

        updateSidebarItems();

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AppCompatActivity) {
            AppCompatActivity appCompat = (AppCompatActivity)activity;
            ActionBar ac = appCompat.getSupportActionBar();
            if (ac == null) return;
            appCompat.getSupportActionBar().setTitle(null);
            appCompat.getSupportActionBar().setTitle(multiFullName);
            updateToolbarSubtitle();
        }
    }

    @Override
    public void onLoadStarted() {
        // Posting puts the spinner change on the refresh layout's UI-thread queue.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onLoadFinished() {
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

    /**
     * Builds the subtitle from the enum names. For example, TOP with a range named WEEK gives "TOP
     * : WEEK", while a sort other than TOP or CONTROVERSIAL shows only its own name; the text is
     * wrapped in two small tags to render it smaller.
     */
    private void updateToolbarSubtitle() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AppCompatActivity) {
            String sorting = sort.name().toUpperCase();
            if (sort == Sorting.TOP || sort == Sorting.CONTROVERSIAL) {
                sorting += " : " + timeFilter.name().toUpperCase();
            }
            AppCompatActivity appCompat = (AppCompatActivity) activity;
            appCompat.getSupportActionBar().setSubtitle(null);
            appCompat.getSupportActionBar().setSubtitle(Html.fromHtml("<small><small>" + sorting + "</small></small>"));
        }
    }

    /**
     * With true it reloads here and asks other listeners to refresh; with false it only broadcasts
     * the sort and leaves the reload to the caller.
     */
    private void loadPosts(boolean informFragments) {
        if (informFragments) {
            refreshContent();
        }
        DataSessionManager.getInstance().notifySort(sort, requestId, informFragments);
    }

    /**
     * Reloads with the new range and broadcasts it under the current requestId; listeners with a
     * different id apply it and always reload.
     */
    private void applyTimeSort() {
        refreshContent();
        DataSessionManager.getInstance().notifyTimePeriod(timeFilter, requestId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Drawer views belong to the activity, so they can only be looked up once it exists.
        findDrawerViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the scroll helper adjust the recycler's layout to the new configuration.
        recyclerUtil.onConfigurationChanged(recyclerView, newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routes the fab controller's scroll-to-top and hide-read actions to this fragment's
        // scrollToTop and setLoading.
        toolbarController = new BaseFabController() {
            @Override
            protected void scrollToTop(boolean smooth) {
                GalnoniaFragment.this.scrollToTop(smooth);
            }

            @Override
            protected void setHideRead(boolean hide) {
                GalnoniaFragment.this.setLoading(hide);
            }
        };

        setHasOptionsMenu(true);
        // Reading the arguments here sets multiFullName and profileName before onCreateView builds
        // and syncs the loader.
        readArguments();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Each item is added only when the menu doesn't already hold its id, so repeated calls
        // don't duplicate it.
        if (menu.findItem(R.id.exhibition) == null) {
            lastMenuItem = menu.add(0, R.id.exhibition, 0, R.string.menu_exhibition).setIcon(R.drawable.slideshow);
            lastMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (menu.findItem(R.id.refresh) == null) {
            lastMenuItem = menu.add(0, R.id.refresh, 0, R.string.menu_refresh).setIcon(R.drawable.refresh);
            lastMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        if (menu.findItem(R.id.sort) == null) {
            lastMenuItem = menu.add(0, R.id.sort, 0, R.string.sort_by).setIcon(R.drawable.sort);
            lastMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        super.onCreateOptionsMenu(menu, inflater);
        updateActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle instanceState) {
        // Registers for events, builds the list and loader, then seeds the sort state and starts
        // the first load. initSortState must run before refreshContent, because
        // updateToolbarSubtitle calls sort.name() and would fail on a null sort.
        EventBusHelper.registerSafely(this);
        View layout = inflater.inflate(R.layout.subreddit_fragment, container, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout)layout.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // A pull reloads without re-syncing the loader's settings or the header, unlike
                // the refresh menu item.
                listController.reload(true);
            }
        });
        AppUtils.applyRefreshColors(swipeRefreshLayout);
        registerController();
        recyclerUtil.setGridLayout(recyclerView, true);
        // The loader must exist before this line and the adapter below, which is why
        // registerController runs first.
        recyclerUtil.attachScrollListener(recyclerView, listController);
        recyclerView.addOnScrollListener(toolbarController.scrollListener);
        feedAdapter = new FeedAdapter(getActivity(), this, listController, recyclerView, null, SubmissionContext.MULTI_VIEW, true);
        recyclerView.setAdapter(feedAdapter);

        recyclerView.setItemAnimator(new FeedItemAnimator(recyclerView));
        initSortState();
        refreshContent();
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations made in onCreateView and initSortState: events, the load
        // listener and the session listener; it also releases the adapter.
        EventBusHelper.unregisterSafely(this);
        super.onDestroyView();
        if (listController != null) listController.removeLoadListener(this);
        DataSessionManager.getInstance().removeListener(this);
        if (feedAdapter != null) feedAdapter.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityToggleHolder event) {
        // Only events from this fragment's own activity count, and only while it is seen; the
        // enabled flag is passed through as the direction argument of scrollToNeighbor.
        if (event.getActivity() != getActivity())
            return;
        if (!isSeenByUser()) return;
        if (event.getEnabled()) {
            FeedScrollHelper.scrollToNeighbor(recyclerView, feedAdapter, listController, true);
        } else {
            FeedScrollHelper.scrollToNeighbor(recyclerView, feedAdapter, listController, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScrollToTopEvent event) {
        if (!isSeenByUser()) return;
        scrollToTop(false);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final WeakListRef ref) {
        if (listController != ref.getPage()) return;
        EventBus.getDefault().removeStickyEvent(ref);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(ref.getPageIndex());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubredditEvent event) {
        if (StringUtils.equalsIgnoreCase(multiFullName, event.getMultiName())) {
            pendingRefresh = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isActivityRunning()) return super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.refresh:
                if (isActivityRunning()) {
                    refreshContent();
                    return true;
                }
                break;
            case R.id.sort:
                if (isActivityRunning()) {
                    showSortDialog();
                    return true;
                }
                break;
            case R.id.search:
                if (isActivityRunning()) {
                    SearchHelper.showGalnoNiaSearchDialog(getContext(), galnonia);
                    return true;
                }
                break;
            case R.id.exhibition:
                if (isActivityRunning()) {
                    // Hands the loader to the gallery through ObjectCache under a random key,
                    // together with the first visible data position.
                    Intent intent = new Intent(getContext(), MultiGallaryActivity.class);
                    String uuid = UUID.randomUUID().toString();
                    ObjectCache.getInstance().put(uuid, listController);
                    intent.putExtra("oisdlk3232iodzfl", uuid);
                    intent.putExtra("KL300", FeedScrollHelper.getFirstVisibleDataPosition(recyclerView, listController));
                    getContext().startActivity(intent);
                    return true;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        FragmentVisibilityTracker.getInstance().onFragmentDestroyed(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Copies a galnonia under targetName in the background and reports the outcome as a toast.
     */
    private static class CopyMultiTask extends RetryableAsyncTask<Void, Void> {

        GalnoNia galnonia;
        String targetName;

        public CopyMultiTask(GalnoNia galnonia, String targetName) {
            this.galnonia = galnonia;
            this.targetName = targetName;
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType error) {
            UiHelper.showShortToast(AppUtils.getFormattedString(R.string.fail_copy_multi, targetName, error.getMessage()), 3);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Takes the third "/"-separated segment of getPath() as the owner's user name. A value
                // with fewer segments throws, and that is reported like any other failure.
                String username = galnonia.getPath().split("/")[2];
                new GalnoNiaManager(redditClient).copy(username, galnonia.getDisplayName(), targetName);
            } catch (Exception e) {
                errorType = ErrorClassifier.classify(e);
                // A trace containing "409 Conflict" is reported with the multi_save_conflict text
                // instead of the classified message.
                if (ErrorClassifier.stackTraceContainsIgnoreCase(e, "409 Conflict")) {
                    errorType.setMessage(AppUtils.getString2(R.string.multi_save_conflict));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (errorType != null) {
                onError(null, errorType);
                return;
            }
            UiHelper.showShortToast(AppUtils.getFormattedString(R.string.success_copy_multi, targetName), 5);
            FeatureFlags.getInstance().reload(false, false, false);
        }
    }
}
