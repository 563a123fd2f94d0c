/*
 * Shows a swipe-to-refresh grid of submissions backed by a SubmissionDataSource that each subclass
 * supplies through createDataSource and getListType. onCreateView builds the data source and
 * registers it with the PrecacheManager singleton. It then wires the RecyclerView to a FeedAdapter
 * and the scroll helper and starts the first load. The fragment listens to its own data source:
 * load start and finish toggle the refresh spinner, and onDestroyView releases the adapter and
 * removes the listener. Every refresh, whether initial or by swipe, re-applies the login state
 * before loading.
 */
package app.browser;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.animation.FeedItemAnimator;
import app.cache.PrecacheManager;
import app.comments2.ContentListing;
import app.comments2.FeedAdapter;
import app.datasource.SubmissionDataSource;
import app.prefs.AnimationPrefs;
import app.presenter.SubmissionContext;
import app.util5.AppUtils;

import o.o.joey.R;

public abstract class BaseSubmissionListFragment extends androidx.fragment.app.VisibleFragment implements ContentListing.LoadingListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    protected SubmissionDataSource dataSource;
    private FeedAdapter adapter;
    app.photoviewer.FeedScrollHelper recyclerHelper = new app.photoviewer.FeedScrollHelper();


    /**
     * Called once per onCreateView; the result is stored in dataSource and shared by the adapter,
     * the scroll helper and the precache manager.
     */
    protected abstract SubmissionDataSource createDataSource();

    /**
     * Passed to the FeedAdapter as the context of the list it renders.
     */
    protected abstract SubmissionContext getListType();


    private void initDataSource() {
        dataSource = createDataSource();
        // onShown later refreshes the precache entry keyed by this same dataSource instance.
        PrecacheManager.getInstance().setFragment(dataSource, this);
    }

    @Override
    protected void onShown() {
        super.onShown();
        // Runs each time the fragment becomes visible; dataSource is only assigned in
        // onCreateView.
        PrecacheManager.getInstance().refreshFragment(dataSource);
    }

    protected void refreshData() {
        // Login state is read again on every refresh, so a sign-in or sign-out between refreshes
        // affects the next load.
        configureDataSource();
        dataSource.load(true);
    }

    protected void configureDataSource() {
        dataSource.setAuthenticated(AppUtils.isLoggedIn());
        dataSource.addLoadListener(this);
    }

    @Override
    public void onLoadStarted() {
        // Posting to the refresh layout applies the spinner change on the UI thread, whichever
        // thread reported the load.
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the scroll helper can adjust the RecyclerView for the new configuration.
        recyclerHelper.onConfigurationChanged(recyclerView, newConfig);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bookmarks_fragment, container, false);
        // The data source must exist before the scroll helper and adapter below are given it.
        initDataSource();

        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        refreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        AppUtils.applyRefreshColors(refreshLayout);
        recyclerHelper.setGridLayout(recyclerView, true);
        recyclerHelper.attach(recyclerView, dataSource);
        adapter = new FeedAdapter(getActivity(), this, dataSource, recyclerView, null, getListType(), true);
        recyclerView.setAdapter(adapter);
        // Item animations are opt-in through a preference; otherwise the RecyclerView keeps its
        // default animator.
        if (AnimationPrefs.getInstance().isPostAnimation()) {
            recyclerView.setItemAnimator(new FeedItemAnimator(recyclerView));
        }
        // The first load starts as soon as the view is built, not when the fragment is shown.
        refreshData();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both checks cover a view destroyed before onCreateView finished assigning these fields.
        if (adapter != null) {
            adapter.release();
        }

        if (dataSource != null) {
            dataSource.removeLoadListener(this);
        }
    }


}
