/*
 * Shows a swipe-to-refresh list of subreddits loaded by a SubredditListLoader for the where
 * argument. onCreateView builds a new loader and adapter for each view and clears the loading
 * flag. The first load then starts from onShown once the page is visible; later loads come only
 * from swipe refresh. The fragment listens to its loader so the spinner follows load start and
 * finish.
 */
package app.browser;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.comments2.ContentListing;
import app.sidebar.SubredditListAdapter;
import app.sidebar.SubredditListLoader;
import app.util5.AppUtils;

import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.R;

public class TrendingFragment extends androidx.fragment.app.VisibleFragment implements ContentListing.LoadingListener {
    RecyclerView recyclerView;
    Context context;

    private boolean loading;
    private boolean loadOnVisible = true;
    String where;
    SubredditListLoader presenter;
    SubredditListAdapter infiniteScroll;
    SwipeRefreshLayout refreshLayout;


    /**
     * loading is set here and cleared only when onCreateView builds a new presenter, so this starts
     * at most one load per presenter. Later loads come only from swipe refresh.
     */
    private void loadIfNeeded() {
        if (loading) {
            return;
        }
        // While loadOnVisible is true, no load starts as long as isShownPage() is false.
        if (loadOnVisible && !isShownPage()) {
            return;
        }
        loading = true;
        loadPosts(true);
    }

    /**
     * Swipe refresh ignores the loading flag and always asks for a reset.
     */
    private void refresh() {
        loadPosts(true);
    }

    private void loadPosts(boolean reset) {
        presenter.reload(reset);
    }

    @Override
    protected void onShown() {
        super.onShown();
        loadIfNeeded();
    }

    @Override
    public void onLoadStarted() {
        // Posted so the spinner changes on the UI thread even if the loader reports from another
        // thread.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onLoadFinished() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The popular default applies only when arguments exist but lack the key; with no
        // arguments where stays null.
        if (args != null) {
            where = args.getString("EXTRA_WHERE", "popular");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trending_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.right_drawer_trending_recyclerView);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // The context is taken from the container, so a null container would fail here.
        context = container.getContext();

        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(context));

        presenter = new SubredditListLoader(where);
        // Registering before any load lets the spinner see the first start event.
        presenter.addLoadListener(this);
        // Cleared so the next onShown loads into this new loader.
        loading = false;

        // The adapter is given the loader directly; the fragment only keeps a reference to it.
        infiniteScroll = new SubredditListAdapter(recyclerView, presenter, where);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        AppUtils.applyRefreshColors(refreshLayout);
        return rootView;
    }
}
