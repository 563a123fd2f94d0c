/*
 * Shows trending searches in a swipe-to-refresh list, fetched off the main thread by the inner
 * TrendingListTask. The first fetch starts from onShown once the page is visible; swipe refresh
 * cancels any running task and starts a new one. Each task shows the spinner and an empty adapter
 * before it runs. When it finishes, it hides the spinner and sets either a TrendSearchAdapter or a
 * StatusAdapter with a retry action. loadTask holds the latest task; both load and the retry
 * action replace it.
 */
package app.browser;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lists.ListUtils;
import app.comments2.StatusAdapter;
import app.sidebar.TrendSearchAdapter;
import api.ApiError;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.util5.RetryableAsyncTask;
import app.util5.UiHelper;

import net.dean.jraw.models.TrendingSearch.TrendingList;

import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.R;

public class TrendingListFragment extends androidx.fragment.app.VisibleFragment {
    RecyclerView recyclerView;
    Context context;

    private boolean loading;
    private boolean loadOnVisible = true;
    SwipeRefreshLayout refreshLayout;
    /**
     * Set only by a finished task, to the fetched list or to null.
     */
    TrendingList trendingList;
    TrendingListTask loadTask;

    private void hideRefreshing() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * loading is reset when onCreateView builds a new list, so the automatic load happens once per
     * view. Swipe refresh calls load(true) directly.
     */
    private void loadIfNeeded() {
        if (loading) {
            return;
        }
        if (loadOnVisible && !isShownPage()) {
            return;
        }
        loading = true;
        load(true);
    }

    private void load(boolean reset) {
        if (reset) {
            // Every caller passes true, so any task in progress is cancelled and dropped before a
            // new one is built.
            UiHelper.cancelTask(loadTask);
            loadTask = null;
        }

        // A task still running is waited on instead: the loading state is shown and no second task
        // starts.
        if (UiHelper.isTaskRunning(loadTask)) {
            showLoadingState();
            return;
        }
        loadTask = new TrendingListTask();
        loadTask.start();
    }

    private void showLoadingState() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Replaces any previous rows or error view with a TrendSearchAdapter over no list.
        recyclerView.setAdapter(new TrendSearchAdapter(null));
    }

    @Override
    protected void onShown() {
        super.onShown();
        loadIfNeeded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trending_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.right_drawer_trending_recyclerView);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        context = container.getContext();


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(true);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(context));
        // Cleared so the next onShown loads into this new view.
        loading = false;

        return rootView;
    }

    /**
     * Fetches in doInBackground and touches views only in onPreExecute and onPostExecute, which
     * run on the main thread.
     */
    private class TrendingListTask extends RetryableAsyncTask<Void, Void> {
        private TrendingList result;

        @Override
        protected void onError(ApiError apiError, ErrorType errorType) {
            // The retry action builds and starts a new task directly, without going through load,
            // so nothing is cancelled first.
            StatusAdapter errorAdapter = new StatusAdapter(errorType, new Runnable() {
                @Override
                public void run() {
                    loadTask = new TrendingListTask();
                    loadTask.start();
                }
            });
            recyclerView.setAdapter(errorAdapter);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The result is kept on this task and copied to the fragment field in
                // onPostExecute.
                result = redditClient.getTrendingSearches();
            } catch (Exception e) {
                // Failures are classified instead of thrown; onPostExecute then shows the matching
                // error view.
                errorType = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The spinner is hidden after both success and failure.
            hideRefreshing();
            if (errorType != null) {
                // apiError is passed as null; only the classified type reaches the StatusAdapter.
                onError(null, errorType);
                return;
            }
            // A null list or an empty getItems() is shown as an unknown error, so the user gets a retry
            // view instead of a blank list.
            trendingList = result;
            if (trendingList != null && !ListUtils.isEmpty(trendingList.getItems())) {
                TrendSearchAdapter adapter = new TrendSearchAdapter(trendingList);
                recyclerView.setAdapter(adapter);
            } else {
                onError(null, ErrorType.UNKNOWN_EXCEPTION);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the rows and shows the spinner at the start of every task, retries included.
            showLoadingState();
        }
    }
}
