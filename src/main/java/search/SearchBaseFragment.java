/*
 * Shows search results in a RecyclerView backed by a SearchListing presenter. onCreate reads
 * query, scope, sort and time period from the fragment arguments and builds the FAB controller;
 * onCreateView then creates the presenter and adapter, fills missing sort and time defaults, and
 * runs the first search through reloadResults. Sort, time-period and edit-search dialogs change
 * those fields and call reloadResults again, which pushes every filter to the presenter before
 * reloading. Load callbacks drive the refresh spinner and title, and EventBus events arrive only
 * between onResume and onPause.
 */
package search;

import android.content.Context;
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
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ScrollStateSetter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.galnonia.GalnoNiaCache;

import com.google.android.material.appbar.AppBarLayout;

import app.holder.ActivityToggleHolder;
import app.holder.ScrollToTopEvent;
import app.holders.ListingPosition;

import app.browser.PanelStateHelper;
import app.photoviewer.FeedScrollHelper;

import java.util.UUID;

import app.animation.FeedItemAnimator;

import net.dean.jraw.models.GalnoNia;

import o.o.joey.Activities.SearchGallaryActivity;
import o.o.joey.R;

import org.greenrobot.eventbus.ThreadMode;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.comments2.ContentListing;
import app.comments2.FeedAdapter;
import app.comments2.SearchListing;

import app.fab.BaseFabController;
import app.fab.BaseFabController.ListingType;

import app.util5.AppUtils;
import app.util5.EventBusHelper;
import app.util5.UiHelper;

import app.presenter.SubmissionContext;

import app.cache.PrecacheManager;

import cache.ObjectCache;

import app.ui.FragmentVisibilityTracker;

import org.apache.commons.lang3.StringUtils;
import net.dean.jraw.paginators.SearchSort;
import net.dean.jraw.paginators.SubmissionSearchPaginator;
import net.dean.jraw.paginators.TimePeriod;

public class SearchBaseFragment extends androidx.fragment.app.VisibleFragment implements ContentListing.LoadingListener {
    protected String subreddit;
    private boolean limitToSubreddit;
    private String query;
    /**
     * Holds the text typed in the edit dialog; it only becomes query when the dialog's positive
     * button is pressed.
     */
    private String pendingQuery;
    protected SearchSort sortOrder;
    protected TimePeriod timePeriod;
    private GalnoNia galnoNia;

    protected FeedAdapter adapter;
    private SearchListing presenter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Created in onCreate, so it exists before onCreateView adds its scroll listener and
     * onActivityCreated binds it.
     */
    BaseFabController scrollHelper;
    FeedScrollHelper layoutHelper = new FeedScrollHelper();

    private void scrollToTop(final boolean smoothScroll){
        if(recyclerView != null){
            if(smoothScroll){
                // Posted so the scroll runs on the UI thread after work already queued; exceptions
                // from the scroll are swallowed.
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
     * Called from onCreateView, so any method using presenter must run after the view is built.
     */
    private void initPresenter(){
        presenter = new SearchListing();
        PrecacheManager.getInstance().setFragment(presenter, this);
    }

    /**
     * Receives the FAB controller's hide-read toggle and forwards it to the presenter.
     */
    private void updatePresenterFlag(boolean hide){
        presenter.publishVisibleSubmissions(hide);
    }


    private void setSearchQuery(String query){
        this.query = query;
        // Both are set so the edit dialog opens pre-filled with the query currently in force.
        this.pendingQuery = query;
    }

    private void applySearchFilters(){
        presenter.setQuery(query);
        // Scope is narrowed only when limiting is on and there is a multi or a regular subreddit,
        // the multi winning when both exist; with limitToSubreddit true and subreddit "all",
        // isRegularSubreddit is false, so the subreddit is set to an empty string.
        if(limitToSubreddit && (galnoNia != null || SearchHelper.isRegularSubreddit(subreddit))){
            if(galnoNia != null){
                presenter.setGalnonia(galnoNia);
            } else {
                presenter.setSubreddit(subreddit);
            }
        } else {
            presenter.setSubreddit("");
        }
        // sortOrder and timePeriod are filled by readArguments or applyDefaults before the first
        // call from onCreateView.
        presenter.setSort(sortOrder);
        presenter.setTimeRange(timePeriod);

        // Registers this fragment for load callbacks on every call; onDestroyView removes it.
        presenter.addLoadListener(this);
    }

    @Override
    public void onShownChanged(boolean visible) {
        super.onShownChanged(visible);
        if(scrollHelper != null){ scrollHelper.updateFabs(ListingType.search); }
    }

    @Override
    protected void onShown() {
        super.onShown();
        updateTitle();
        // Refreshes this presenter in the precache manager, then configures the FAB actions; a
        // multi search passes an empty subreddit name.
        PrecacheManager.getInstance().refreshFragment(presenter);
        if(galnoNia != null){
            scrollHelper.setupFabActions("", ListingType.search);
        } else {
            scrollHelper.setupFabActions(this.subreddit, ListingType.search);
        }

        new ScrollStateSetter().setScrollState(recyclerView, 1).setScrollState(recyclerView, 0);
    }

    @Override
    public void onHostPageSelected(int position) {
        super.onHostPageSelected(position);
        PanelStateHelper.applyState(adapter, position);
    }

    @Override
    public void onLoadStarted() {
        if(swipeRefresh != null){
            // Posted to the view's queue so the spinner change runs on the UI thread, whichever
            // thread the presenter calls back on.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                }
            });
        }
    }

    @Override
    public void onLoadFinished() {
        if(swipeRefresh != null) {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                    // The scroll-state change is applied only when the user currently sees this
                    // page.
                    if(isSeenByUser()){
                        new ScrollStateSetter().setScrollState(recyclerView, 1).setScrollState(recyclerView, 0);
                    }
                }
            });
        }
        // The title is updated outside the posted runnable, and even when swipeRefresh is null.
        updateTitle();
    }

    protected void readArguments(){
        Bundle arguments = getArguments();
        // With no arguments every field stays unset; applyDefaults later fills sort and time
        // period.
        if(arguments == null){ return; }
        setSearchQuery(arguments.getString("search_query", ""));

        // A multi path takes the place of a subreddit, so subreddit stays null in that case.
        if(arguments.containsKey("search_in_galnoNia")){
            String multiPath = arguments.getString("search_in_galnoNia");
            this.galnoNia = GalnoNiaCache.getCached(multiPath);
        } else {
            this.subreddit = arguments.getString("search_in_subreddit", "");
        }

        this.limitToSubreddit = arguments.getBoolean("limit_to_sub", false);

        try{
            // The stored name is upper-cased and parsed, so "week" gives TimePeriod.WEEK; a
            // missing or unknown name makes valueOf throw and falls back to ALL.
            this.timePeriod = TimePeriod.valueOf(arguments.getString("extra_time_period", "").toUpperCase());
        } catch (Throwable err){
            this.timePeriod = TimePeriod.ALL;
        }

        try{
            // Same parsing for the sort, falling back to RELEVANCE.
            this.sortOrder = SearchSort.valueOf(arguments.getString("extra_sort", "").toUpperCase());
        } catch (Throwable err){
            this.sortOrder = SearchSort.RELEVANCE;
        }
    }

    protected void applyDefaults(){
        // Only unset values are filled, so values read from the arguments are kept; a subclass
        // override may replace them.
        if (this.sortOrder == null) {
            this.sortOrder = SearchSort.RELEVANCE;
        }

        if (this.timePeriod == null) {
            this.timePeriod = TimePeriod.ALL;
        }
    }

    protected void updateTitle(){
        // Only the page currently shown in its host writes the action bar, so hidden pages leave
        // it alone.
        if(!isShownPage()){ return; }
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof AppCompatActivity){
            AppCompatActivity compatActivity = ((AppCompatActivity)activity);
            if(compatActivity.getSupportActionBar() == null){ return; }

            // The subtitle is written before the title; both are skipped when the activity has no
            // support action bar.
            updateSubtitle();
            compatActivity.getSupportActionBar().setTitle(query);
        }
    }

    protected void updateSubtitle() {
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof AppCompatActivity){
            AppCompatActivity compatActivity = ((AppCompatActivity)activity);
            if(compatActivity.getSupportActionBar() == null){ return; }
            // With RELEVANCE and ALL the subtitle reads "RELEVANCE : ALL", wrapped in two small
            // tags so it renders at reduced size.
            String subTitle = sortOrder.name().toUpperCase()+" : "+timePeriod.name().toUpperCase();
            compatActivity.getSupportActionBar().setSubtitle(Html.fromHtml("<small><small>" + subTitle + "</small></small>"));
        }
    }

    public void showSortDialog(){
        MaterialDialog.ListCallbackSingleChoice listCallback = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // The dialog position indexes sortOptions directly, which holds because
                // getSortLabels builds the labels in that same order.
                sortOrder = SearchHelper.sortOptions.get(position);
                onSortChanged();
                return true;
            }
        };

        Context context = getContext();
        if(context == null){ return; }
        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(context);

        builder.title(R.string.sort_type_choice_title)
                .items(SearchHelper.getSortLabels(getContext()))
                .itemsCallbackSingleChoice(SearchHelper.getSortIndex(sortOrder), listCallback);

        MaterialDialog dialog = builder.build();
        UiHelper.showFullscreenDialog(dialog);
    }

    protected void onSortChanged(){
        reloadResults();
    }

    public void showTimePeriodDialog(){
        MaterialDialog.ListCallbackSingleChoice listCallback = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // Positions 0 to 5 follow the order of getTimePeriodLabels; any other position
                // leaves timePeriod unchanged but still reloads.
                switch (position){
                    case 0: timePeriod = TimePeriod.HOUR; break;
                    case 1: timePeriod = TimePeriod.DAY; break;
                    case 2: timePeriod = TimePeriod.WEEK; break;
                    case 3: timePeriod = TimePeriod.MONTH; break;
                    case 4: timePeriod = TimePeriod.YEAR; break;
                    case 5: timePeriod = TimePeriod.ALL; break;
                }

                onTimePeriodChanged();
                return true;
            }
        };


        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(getContext());

        builder.title(R.string.sort_time_choice_title)
                .items(SearchHelper.getTimePeriodLabels(getContext()))
                .itemsCallbackSingleChoice(SearchHelper.getTimePeriodIndex(timePeriod), listCallback);

        MaterialDialog dialog = builder.build();
        UiHelper.showFullscreenDialog(dialog);
    }

    protected void onTimePeriodChanged(){
        reloadResults();
    }

    protected void reloadResults(){
        // Filters are pushed before the reload so the new request uses the current query, scope,
        // sort and time period; the title is refreshed in between to show them.
        applySearchFilters();
        updateTitle();
        presenter.reload(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds the FAB controller to the activity's views, relying on scrollHelper having been
        // created in onCreate.
        scrollHelper.bindViews(getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutHelper.onConfigurationChanged(recyclerView, newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView uses them for the first search.
        setHasOptionsMenu(true);
        readArguments();

        // The controller calls back into this fragment for scroll-to-top and for the hide-read
        // toggle.
        scrollHelper = new BaseFabController(){
            @Override
            protected void scrollToTop(boolean smoothScroll) {
               SearchBaseFragment.this.scrollToTop(smoothScroll);
            }

            @Override
            protected void setHideRead(boolean hideRead) {
                SearchBaseFragment.this.updatePresenterFlag(hideRead);
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_for_search, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_fragment, container, false);

        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        swipeRefresh = v.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads with the presenter's current settings without reapplying
                // filters, unlike the refresh menu item.
                presenter.reload(true);
            }
        });
        AppUtils.applyRefreshColors(swipeRefresh);

        // The app bar is looked up in the host activity, not in this fragment's layout.
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.appbar);

        // The presenter must exist before the adapter and layout helper, which both take it.
        initPresenter();

        adapter = new FeedAdapter(getActivity(),
                this, presenter, recyclerView, appBarLayout, SubmissionContext.SEARCHSCREEN, true);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new FeedItemAnimator(recyclerView));

        recyclerView.addOnScrollListener(scrollHelper.scrollListener);
        layoutHelper.setGridLayout(recyclerView, true);
        layoutHelper.attach(recyclerView, presenter);

        applyDefaults();
        // Defaults and the first search come last, once presenter, adapter and list are all set
        // up.
        reloadResults();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(presenter != null){
            // Detaching the load listener stops callbacks reaching this fragment after its views
            // are gone; the adapter is then released.
            presenter.removeLoadListener(this);
        }

        if(adapter != null){
            adapter.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityToggleHolder holder) {
        // Only the fragment in the event's activity that the user currently sees reacts, so other
        // pages of the same activity don't scroll too.
        if (holder.getActivity() == getActivity()) {
            if(isSeenByUser()) {
                if (holder.getEnabled() == false) {
                    FeedScrollHelper.scrollPage(recyclerView, adapter, presenter, false);
                }
                else{
                    FeedScrollHelper.scrollPage(recyclerView, adapter, presenter, true);
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScrollToTopEvent event) {
       if(isSeenByUser()){
           // Jumps without animation, and only for the visible page.
           scrollToTop(false);
       }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final ListingPosition ref) {
        // Sticky events are delivered on each registration, so the event is removed once the
        // matching listing takes it; the scroll is posted to run on the UI thread after pending
        // layout.
        if (presenter == ref.getListing()) {
            EventBus.getDefault().removeStickyEvent(ref);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(ref.getPosition());
                }
            });
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are ignored by pages not currently shown, so only the visible search reacts.
        if(!isShownPage()){ return false; }

        int id = item.getItemId();
        switch (id) {
            case R.id.refresh:
                reloadResults();
                return true;

            case R.id.editSearch:
                // alwaysCallInputCallback makes onInput run on every change, so pendingQuery
                // tracks the text as typed; dismissing without the positive button leaves that
                // text in pendingQuery for the next opening.
                MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(getContext()).title(R.string.search_title)
                        .alwaysCallInputCallback()
                        .input(getString(R.string.search_hint), pendingQuery, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                pendingQuery = input.toString();
                            }
                        });

                // The limit checkbox is offered only for a non-blank regular subreddit; for a
                // multi search subreddit is null and no checkbox appears.
                boolean searchingSubreddit = !StringUtils.isBlank(subreddit) && SearchHelper.isRegularSubreddit(subreddit);
                if(searchingSubreddit){
                    builder.checkBoxPrompt(getString(R.string.search_limit_to, subreddit), limitToSubreddit, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            limitToSubreddit = isChecked;
                        }
                    });
                }

                builder.positiveText(getString(R.string.search_postive_button)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Only the positive button commits the typed text and reruns the search
                        // with the current filters.
                        setSearchQuery(pendingQuery);
                        reloadResults();
                    }
                });

                MaterialDialog dialog = builder.build();
                UiHelper.showFullscreenDialog(dialog);
                return true;

            case R.id.exhibition:
                Intent intent = new Intent(getContext(), SearchGallaryActivity.class);
                // the listing is handed over through the cache under a random key
                String handle = UUID.randomUUID().toString();
                ObjectCache.getInstance().put(handle, presenter);
                intent.putExtra("oisdlk3232iodzfl", handle);
                // The second extra carries the index of the first visible item in the list.
                intent.putExtra("KL300", FeedScrollHelper.getFirstVisibleIndex(recyclerView, presenter));
                getContext().startActivity(intent);
                return true;

            case R.id.timePeriod:
                showTimePeriodDialog();
                return true;

            case R.id.sortBy:
                showSortDialog();
                return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        // Reports this fragment to the visibility tracker and stops event delivery on every pause.
        FragmentVisibilityTracker.getInstance().onFragmentDestroyed(this);
        EventBusHelper.unregisterSafely(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here means sticky ListingPosition events posted while paused arrive on
        // resume.
        EventBusHelper.registerSafely(this);
    }
}
