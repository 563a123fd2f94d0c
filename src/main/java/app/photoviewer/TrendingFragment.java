/*
 * Shows a subreddit listing for the EXTRA_WHERE argument in a swipe-to-refresh list. onCreateView
 * creates a new SubredditListing presenter with this fragment as its state listener and binds a
 * SubredditAdapter2 to it. The first load waits for onShown on the shown page, while swipe refresh
 * reloads at any time. The presenter's state callbacks switch the refresh spinner on and off.
 */
package app.photoviewer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.VisibleFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.browse.SubredditAdapter2;
import app.browse.SubredditListing;

import app.core.DialogUtils2;

import app.feed.LoadableList;

import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.R;

public class TrendingFragment extends VisibleFragment implements
    LoadableList.StateListener {

    RecyclerView recyclerView;
    SubredditListing trendingPresenter;
    /**
     * Holds the SubredditAdapter2 bound to recyclerView and the current presenter.
     */
    SubredditAdapter2 trendingScroll;
    String where;
    Context context;
    /**
     * With autoLoad true, the automatic load waits until isShownPage() holds. loadingStarted keeps it to
     * once per presenter.
     */
    private boolean autoLoad = true;
    private boolean loadingStarted;

    SwipeRefreshLayout swipeRefresh;

    static void reloadTrending(TrendingFragment fragment) {
        fragment.reloadNow();
    }

    /**
     * Example: onShown on a page that isn't the shown page returns without loading. A later
     * onShown with isShownPage() true sets loadingStarted and loads, and any call after that
     * returns at the first check.
     */
    private void loadIfNeeded() {
        if (loadingStarted) {
            return;
        }
        if (autoLoad && !isShownPage()) {
            return;
        }
        loadingStarted = true;
        loadTrending(true);
    }

    /**
     * Unlike loadIfNeeded, this ignores loadingStarted and the shown-page rule.
     */
    private void reloadNow() {
        loadTrending(true);
    }

    private void loadTrending(boolean refresh) {
        trendingPresenter.load(refresh);
    }

    @Override
    protected void onShown() {
        super.onShown();
        // onShown() is the hook that can trigger the first automatic load.
        loadIfNeeded();
    }

    @Override
    public void onLoaded() {
        // Posting queues the spinner change on the UI thread, whatever thread the presenter
        // reports from.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    @Override
    public void onFinished() {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Without arguments where stays null; a bundle without the key gives "popular".
        if (data != null) {
            where = data.getString("EXTRA_WHERE", "popular");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trending_fragment,
            container, false);

        recyclerView = rootView.findViewById(
            R.id.right_drawer_trending_recyclerView);

        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);

        // The container's context is kept for building the layout manager.
        context = container.getContext();
        recyclerView.setLayoutManager(
            new LinearLayoutManagerWrapper(context));

        trendingPresenter = new SubredditListing(where);
        // Reset because each onCreateView builds a new presenter, so its automatic load must be
        // allowed again.
        loadingStarted = false;
        trendingPresenter.addStateListener(this);
        trendingScroll = new SubredditAdapter2(recyclerView,
            trendingPresenter, where);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh goes through reloadNow and so reloads even after the automatic
                // load has run.
                TrendingFragment.reloadTrending(TrendingFragment.this);
            }
        });
        DialogUtils2.styleSwipeRefresh(swipeRefresh);

        return rootView;
    }
}
