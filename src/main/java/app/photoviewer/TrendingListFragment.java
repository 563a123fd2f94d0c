/*
 * Loads the trending search list on a background task and shows it in a swipe-to-refresh list, or
 * an error row with a retry action. The first load waits for onShown on the shown page and runs
 * once per view, while swipe refresh forces a new load. baseTask holds one TrendingLoadTask at a
 * time: a refresh cancels the current task, and a non-refresh call while a task runs only shows
 * the loading state. The task shows the spinner and an empty adapter before running, fetches the
 * list in doInBackground, then installs either a TrendingAdapter or an ErrorAdapter whose retry
 * starts a fresh task.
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

import net.dean.jraw.models.TrendingSearch.TrendingList;

import api.ApiError;

import app.browse.TrendingAdapter;

import app.core.CollectionUtils;

import app.core.DialogUtils;
import app.util5.ErrorClassifier;
import app.core.RetryableAsyncTask;

import app.feed.ErrorAdapter;

import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.R;

public class TrendingListFragment extends VisibleFragment {

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TrendingList trendingList;
    Context context;

    private boolean autoLoad = true;
    private boolean loadingStarted;

    TrendingLoadTask baseTask;

    /**
     * Static helpers that the inner TrendingLoadTask calls to reach this fragment's private
     * methods.
     */
    static void stopRefreshing(TrendingListFragment fragment) {
        fragment.hideRefresh();
    }

    static void reloadList(TrendingListFragment fragment, boolean isRefresh) {
        fragment.loadList(isRefresh);
    }

    static void showRefreshing(TrendingListFragment fragment) {
        fragment.showLoadingState();
    }

    private void hideRefresh() {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void loadIfNeeded() {
        if (loadingStarted) return;
        // The automatic load waits until isShownPage() holds and then runs once per view. Swipe refresh
        // calls loadList directly.
        if (autoLoad && !isShownPage()) {
            return;
        }
        loadingStarted = true;

        loadList(true);
    }

    /**
     * Example: loadList(true) while a task runs cancels it, clears baseTask and starts a new one.
     * loadList(false) while one runs only shows the spinner and the empty list, and no second task
     * starts.
     */
    private void loadList(final boolean refresh) {
        if (refresh) {
            DialogUtils.cancelTask(baseTask);
            baseTask = null;
        }
        if (DialogUtils.isRunning(baseTask)) {
            showLoadingState();
            return;
        }
        baseTask = new TrendingLoadTask();
        baseTask.start();
    }

    private void showLoadingState() {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
        // Replaces any rows on screen with a TrendingAdapter built on no list while the load runs.
        recyclerView.setAdapter(new TrendingAdapter(null));
    }

    @Override
    protected void onShown() {
        super.onShown();
        loadIfNeeded();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trending_fragment,
            container, false);

        recyclerView = rootView.findViewById(
            R.id.right_drawer_trending_recyclerView);
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TrendingListFragment.reloadList(TrendingListFragment.this,
                    true);
            }
        });

        context = container.getContext();
        recyclerView.setLayoutManager(
            new LinearLayoutManagerWrapper(context));
        // Reset for each new view, so the automatic load can run again after the view is
        // recreated.
        loadingStarted = false;

        return rootView;
    }

    private class TrendingLoadTask extends RetryableAsyncTask<Void, Void> {
        /**
         * Written in doInBackground and handed to trendingList in onPostExecute.
         */
        private TrendingList loadedList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showRefreshing(TrendingListFragment.this);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                // Any exception is turned into errorType instead of propagating, which leaves
                // loadedList null.
                loadedList = client.getTrendingSearches();
            } catch (Exception e1) {
                errorType = ErrorClassifier.classify(e1);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            // The spinner stops first, whatever the outcome.
            stopRefreshing(TrendingListFragment.this);
            trendingList = loadedList;
            if (errorType != null) {
                onError(null, errorType);
            } else {
                // A null list, or one with no items, falls through to an UNKNOWN_EXCEPTION error
                // row instead of leaving an empty list on screen.
                if (trendingList != null) {
                    if (!CollectionUtils.isEmpty(
                        trendingList.getItems())) {
                        recyclerView.setAdapter(
                            new TrendingAdapter(trendingList));
                        return;
                    }
                }
                onError(null,
                    ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION);
            }
        }

        @Override
        protected void onError(final ApiError result, final ErrorClassifier.ErrorType errorType) {
            final ErrorAdapter adapter = new ErrorAdapter(
                errorType,
                new Runnable() {
                    @Override
                    public void run() {
                        // Retry skips loadList and starts a fresh task directly, replacing
                        // baseTask; that task's onPreExecute shows the spinner again.
                        baseTask = new TrendingLoadTask();
                        baseTask.start();
                    }
                });
            recyclerView.setAdapter(adapter);
        }
    }
}
