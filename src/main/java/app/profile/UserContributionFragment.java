/*
 * Shows one tab of a user's profile, listing that user's items, or the signed-in user's saved or
 * hidden items, in a grid backed by a UserContributionList presenter. The tab name and username
 * come from the fragment arguments. Sort, time range and search choices are pushed into the
 * presenter before it reloads. Load start and finish callbacks drive the pull-to-refresh spinner
 * and the action bar subtitle. The search view and floating button belong to the host activity and
 * are shared across tabs, so this fragment shows, hides and closes them as it gains or loses
 * visibility.
 */
package app.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ScrollStateSetter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.animation.FeedItemAnimator;
import app.photoviewer.FeedScrollHelper;
import app.comments2.ContentListing;
import app.comments2.FeedAdapter;
import app.fab.BaseFabController;
import app.presenter.SubmissionContext;
import app.theme.ThemeTinter;
import app.ui.FragmentVisibilityTracker;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.LogHelper;
import app.util5.UiHelper;

import com.github.clans.fab.FloatingActionButton;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import o.o.joey.Activities.ReplyActivity;
import o.o.joey.R;

import com.afollestad.materialdialogs.MaterialDialog;

import theme.ThemeCache;


import org.apache.commons.lang3.StringUtils;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;

/**
 * Registers itself as the presenter's load listener so it can toggle the refresh spinner.
 */
public class UserContributionFragment extends androidx.fragment.app.VisibleFragment implements ContentListing.LoadingListener {

    RecyclerView recyclerView;
    UserContributionList presenter;
    SwipeRefreshLayout swipeRefresh;
    String username;
    /**
     * The tab title from the pager adapter, for example "saved", "hidden" or "comments".
     */
    String whereFilter;
    MaterialSearchView searchView;
    FeedAdapter adapter;
    /**
     * Holds Top or Controversial from the first dialog until a time range is chosen. Cancelling
     * the time dialog leaves sortType unchanged.
     */
    Sorting pendingSort;

    private FloatingActionButton fab;


    TimePeriod timeRange = TimePeriod.ALL;
    Sorting sortType = Sorting.NEW;
    FeedScrollHelper recyclerHelper = new FeedScrollHelper();

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // Missing keys default to "", so later string checks see an empty tab name rather than
        // null.
        username = bundle.getString("username", "");
        whereFilter = bundle.getString("extra_where", "");
    }

    private void setupSearchView() {
        if (searchView == null) {
            return;
        }

        // Starts hidden on every tab; only the saved tab goes on to wire it up, and it is revealed
        // later by showSearchAllDialog.
        searchView.setVisibility(View.GONE);
        if (!SortUtils.isSavedPage(whereFilter)) {
            return;
        }

        searchView.setBackgroundColor(ThemeCache.getThemeForContext(getContext()).getCanvasColor());
        searchView.setTextColor(ThemeCache.getThemeForContext(getContext()).getMainTextColor());
        searchView.setHintTextColor(ThemeCache.getThemeForContext(getContext()).getSubtextColor());
        searchView.setHint(AppUtils.getString2(R.string.saved_search_hint));
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewClosed() {
                if (searchView != null) {
                    searchView.setVisibility(View.GONE);
                }
                if (presenter != null) {
                    // Closing the search passes null to clear the filter.
                    presenter.applySearch(null);
                }
            }

            @Override
            public void onSearchViewShown() {
                if (searchView != null) {
                    searchView.setVisibility(View.VISIBLE);
                }
            }
        });

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Clearing focus dismisses the keyboard after a submit; returning true marks the
                // submit as handled.
                searchView.clearFocus();
                if (presenter != null) {
                    presenter.applySearch(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Only an empty query (StringUtils.isEmpty) is applied here; other text leaves the
                // current results in place.
                if (presenter != null && StringUtils.isEmpty(query)) {
                    presenter.applySearch(query);
                }
                return false;
            }
        });
    }

    private SubmissionContext getProfileTab() {
        // Only the "hidden" tab gets the hidden-tab context; every other tab, saved included, uses
        // the plain profile context.
        if (StringUtils.equalsIgnoreCase(whereFilter, "hidden")) {
            return SubmissionContext.USER_PROFILE_HIDDEN_TAB;
        }
        return SubmissionContext.USER_PROFILE;
    }

    private void refreshOptionsMenu() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    private void showSearchAllDialog() {
        if (presenter == null) {
            return;
        }
        // The progress dialog cannot be dismissed by tapping outside or pressing back, so the
        // Cancel button is the user's only way out before loading ends.
        final MaterialDialog dialog = AppUtils.createStyledDialogBuilder(getContext())
                .progress(true, 0)
                .content(R.string.loading_all_user_items_wait)
                .cancelable(false)
                .positiveText(R.string.cancel).build();



        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Whenever the dialog closes, whether by Cancel or by a listener callback below,
                // the presenter is told to stop its large fetch.
                presenter.disableFetchLarge();
            }
        });
        UiHelper.showFullscreenDialog(dialog);

        UserContributionList.Listener listener = new UserContributionList.Listener() {
            @Override
            public void onHasMore() {
                // The presenter still had more pages, so search would run on a partial list; a
                // toast warns the user.
                UiHelper.dismissDialog(dialog);
                UiHelper.showShortToastRes(R.string.could_not_load_all_saved, 3);
            }

            @Override
            public void onNoMore() {
                UiHelper.dismissDialog(dialog);
                if (searchView != null) {
                    searchView.setVisibility(View.VISIBLE);
                    // The delay lets the view become visible before showSearch() is called on it.
                    searchView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchView.showSearch();
                        }
                    }, 250);
                }

            }
        };

        // The listener is set before loadAll so that the completion callbacks reach this dialog.
        presenter.setListener(listener);
        presenter.loadAll();
    }

    private void showSortDialog() {
        MaterialDialog.ListCallbackSingleChoice callback =
                new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog,
                                                 View itemView,
                                                 int which,
                                                 CharSequence text) {
                        // Positions 2 (Top) and 3 (Controversial) need a time range, so the choice
                        // waits in pendingSort. For example, picking Top opens the time dialog
                        // instead of reloading.
                        if (which >= 2) {
                            pendingSort = SortUtils.SORT_TYPES.get(which);
                            showTimeDialog();
                            return true;
                        }
                        sortType = SortUtils.SORT_TYPES.get(which);
                        refreshContent();
                        return true;
                    }
                };


        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(getContext());

        builder.title(R.string.sort_type_choice_title)
                .items(SortUtils.sortNames())
                .itemsCallbackSingleChoice(SortUtils.indexOfSort(sortType), callback);
        UiHelper.showFullscreenDialog(builder.build());
    }

    private void showTimeDialog() {

        MaterialDialog.ListCallbackSingleChoice listener = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // The position indexes AppUtils.timeSpans, the same list whose names fill this
                // dialog.
                timeRange = AppUtils.timeSpans.get(which);
                sortType = pendingSort;
                refreshContent();
                return true;
            }

        };

        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(getContext());
        builder.title(R.string.sort_type_choice_title)
                .items(AppUtils.getTimeSpanNames())
                .itemsCallbackSingleChoice(-1, listener);
        UiHelper.showFullscreenDialog(builder.build());
    }

    private void updateFab() {
        ThemeTinter.tintFab(fab);
    }

    /**
     * Filters are applied before load(true) so the reload uses the new sort and time range. The
     * subtitle is updated only when this page is the one shown.
     */
    private void refreshContent() {
        applyFilters();

        if (shownPage) {
            updateSubtitle();
        }
        presenter.load(true);
    }



    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Reads the keys written by onSaveInstanceState. A missing key falls back to position 0,
        // which is Hot and the first time span.
        int sortID = savedInstanceState.getInt("SORING_ID", 0);
        sortType = SortUtils.SORT_TYPES.get(sortID);

        int timeID = savedInstanceState.getInt("TIME_ID", 0);
        timeRange = AppUtils.timeSpans.get(timeID);
    }

    private void applyFilters() {
        // Sets every filter on each refresh, so the presenter always holds the fragment's current
        // choices.
        presenter.setSubreddit(username);
        presenter.setUsername(whereFilter);
        presenter.setSort(sortType);
        presenter.setTimeSpan(timeRange);
        presenter.addLoadListener(this);
    }

    private void updateSubtitle() {
        if (getActivity() == null) {
            return;
        } else if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity.getSupportActionBar() == null) {
                return;
            }

            // For example, Top with TimePeriod.ALL yields "TOP : ALL". Other sorts show only their
            // name, such as "NEW".
            String pre = sortType.name().toUpperCase();
            if (sortType == Sorting.TOP || sortType == Sorting.CONTROVERSIAL) {
                pre += " : " + timeRange.name().toUpperCase();
            }

            // The sort subtitle appears only on the overview, comments and submitted tabs; the
            // title is always the username.
            if (SortUtils.isProfileTab(whereFilter)) {
                activity.getSupportActionBar().setSubtitle(Html.fromHtml("<small><small>" + pre + "</small></small>"));
            } else {
                activity.getSupportActionBar().setSubtitle(null);
            }
            activity.getSupportActionBar().setTitle(username);
        }
    }

    @Override
    public void onShownChanged(boolean visible) {
        super.onShownChanged(visible);
        // The shared button is re-tinted whenever this page's visibility changes.
        updateFab();
    }

    @Override
    public boolean handleBack() {
        if (searchView != null && searchView.isSearchOpen()) {
            searchView.closeSearch();
            return true;
        }
        return false;
    }

    @Override
    protected void onShown() {
        super.onShown();
        // The host menu is rebuilt so onCreateOptionsMenu and onPrepareOptionsMenu can add the
        // search item or hide the sort item for this tab.
        refreshOptionsMenu();
        // As in onActivityCreated: show(false) for another user's profile, hide(false) for
        // the signed-in user's own.
        if (this.fab != null) {
            if (SortUtils.isNotCurrentUser(username)) {
                this.fab.show(false);
            } else {
                this.fab.hide(false);
            }
        }
        updateSubtitle();

        // Passes the list through scroll state 1 and back to 0 each time the page is shown.
        new ScrollStateSetter().setScrollState(recyclerView, 1).setScrollState(recyclerView, 0);
    }

    @Override
    public void onLoadStarted() {
        // Posting runs setRefreshing on the view's UI thread queue, whatever thread the callback
        // comes from.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    @Override
    public void onLoadFinished() {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
        // The subtitle is refreshed only for the shown page, because the action bar is shared with
        // the other tabs.
        if (shownPage) {
            updateSubtitle();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both views are looked up in the activity, not this fragment's layout, so they are shared
        // by every profile tab.
        searchView = (MaterialSearchView) getActivity().findViewById(R.id.search_view);
        setupSearchView();
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        // show and hide animate by sliding the button up from and down to the bottom edge.
        fab.setShowAnimation(AnimationUtils.loadAnimation(fab.getContext(), R.anim.show_from_bottom));
        fab.setHideAnimation(AnimationUtils.loadAnimation(fab.getContext(), R.anim.hide_to_bottom));
        updateFab();
        fab.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(final View view) {

                // After the content policy check, opens ReplyActivity in message mode addressed to
                // this profile's username.
                BaseFabController.runAfterContentPolicy(new Runnable() {
                    @Override
                    public void run() {
                        Context context = view.getContext();
                        Intent intent = new Intent(context, ReplyActivity.class);
                        intent.putExtra("extra_message", true);
                        intent.putExtra("extra_username", username);
                        context.startActivity(intent);
                    }
                });

            }
        });

        if (this.fab != null) {
            if (SortUtils.isNotCurrentUser(username)) {
                this.fab.show(false);
            } else {
                this.fab.hide(false);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recyclerHelper.onConfigurationChanged(recyclerView, newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, which needs username and whereFilter for
        // the adapter and the first load.
        setHasOptionsMenu(true);
        readArguments();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LogHelper.logWarning("8765 where=" + whereFilter);
        // The search item is added only on the saved tab. The findItem check prevents a duplicate
        // when the menu is rebuilt.
        if (SortUtils.isSavedPage(whereFilter) && menu.findItem(R.id.search) == null) {
            menu.add(Menu.NONE, R.id.search, Menu.NONE, R.string.search)
                    .setIcon(R.drawable.search)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.usercontribution_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The grid helper, adapter and item animator are attached once per created view.
        recyclerView.setHasFixedSize(true);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads with the filters the presenter already holds.
                presenter.load(true);
            }
        });
        AppUtils.applyRefreshColors(swipeRefresh);

        // A fresh presenter is created with each view, so loaded items do not outlive
        // onDestroyView.
        presenter = new UserContributionList();
        recyclerHelper.setGridLayout(recyclerView, true);
        recyclerHelper.attach(recyclerView, presenter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down calls hide(true); scrolling up calls show(true), but only on
                // another user's profile.
                if(dy > 0) {
                    if (fab != null) {
                        fab.hide(true);
                    }
                } else if (dy < 0) {
                    if (fab != null && SortUtils.isNotCurrentUser(username)) {
                        fab.show(true);
                    }
                }
            }
        });

        adapter = new FeedAdapter(getActivity(), this, presenter, recyclerView, null, getProfileTab(),  true);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new FeedItemAnimator(recyclerView));
        // Restoring before refreshContent makes the first load use the saved sort and time range.
        restoreState(savedInstanceState);
        refreshContent();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching both listeners stops the presenter from calling back into this fragment after
        // its views are gone.
        ContentListing presenter = this.presenter;
        if (presenter != null) {
            presenter.removeLoadListener(this);
            this.presenter.setListener(null);
        }
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are ignored unless isSeenByUser() is true.
        if (!isSeenByUser()) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.sort:
                showSortDialog();
                return true;
            case R.id.search:
                showSearchAllDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPause() {
        // The visibility tracker is notified on pause, before the superclass runs.
        FragmentVisibilityTracker.getInstance().onFragmentDestroyed(this);
        super.onPause();
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
        // Sort is offered only on the overview, comments and submitted tabs.
        if (!SortUtils.isProfileTab(whereFilter)) {
            MenuItem item = menu.findItem(R.id.sort);
            if (item != null) {
                item.setVisible(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves positions, not enum names; for example Top is stored as 2 and read back by
        // restoreState.
        outState.putInt("SORING_ID", SortUtils.indexOfSort(sortType));
        outState.putInt("TIME_ID", AppUtils.indexOfTimeSpan(timeRange));
    }


    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Paging away calls closeSearch() on the shared search view so its state does not carry over to
        // another tab.
        if(!isVisibleToUser) {
            if (searchView != null) {
                searchView.closeSearch();
            }
        }
    }
}
