/*
 * Base for fragments that show a TrackingFeed of submissions in a swipe-to-refresh grid.
 * onCreateView gets the feed from the subclass's createFeed, registers it with
 * SubscriptionRegistry, wires up the RecyclerView, scroll helper and adapter, and then loads it.
 * onShown asks the registry to refresh that feed. Every reload first reapplies the display option
 * and adds this fragment as a state listener. Its onLoaded callback turns the refresh spinner on
 * and onFinished turns it off. onDestroyView releases the adapter and detaches the feed from both
 * the listener list and the registry.
 */
package app.photoviewer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.VisibleFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.animation.SwipeRevealAnimator;

import app.core.DialogUtils2;

import app.feed.LoadableList;
import app.feed.SubmissionAdapter;

import registry.SubscriptionRegistry;

import app.presenter.SubmissionContext;

import app.prefs.AnimationPrefs;

import tracking.TrackingFeed;

import o.o.joey.R;

public abstract class BaseListFragment extends VisibleFragment
    implements LoadableList.StateListener {

    /**
     * Replaced on each onCreateView; subclasses read it in their configureFeed overrides.
     */
    protected TrackingFeed feed;
    private SubmissionAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Sets the grid layout, is attached to the list and feed, and re-adjusts the list when the
     * configuration changes.
     */
    FeedScrollHelper configHelper = new FeedScrollHelper();
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Must run before the scroll helper and adapter are built, because both are handed this feed.
     */
    private void initFeed() {
        feed = createFeed();
        SubscriptionRegistry.getInstance().register(feed, this);
    }

    @Override
    protected void onShown() {
        super.onShown();
        SubscriptionRegistry.getInstance().refresh(feed);
    }

    @Override
    public void onLoaded() {
        // Posting to the SwipeRefreshLayout queues the change on the UI thread, whatever thread
        // reports the state.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    protected abstract TrackingFeed createFeed();

    protected abstract SubmissionContext getListType();

    /**
     * Serves both the first load and swipe refresh; configureFeed runs before load(true) so each
     * load uses the current display option and listener.
     */
    protected void reloadFeed() {
        configureFeed();
        feed.load(true);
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

    /**
     * Subclasses override this, call super first and then add their own feed settings, as
     * InboxFragment does.
     */
    protected void configureFeed() {
        feed.setDisplayOption(DialogUtils2.getDisplayOption());
        feed.addStateListener(
            this);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configHelper.onConfigurationChanged(recyclerView, newConfig);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bookmarks_fragment, container, false);
        // The feed has to exist before configHelper.attach and the SubmissionAdapter below receive
        // it.
        initFeed();

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFeed();
            }
        });
        DialogUtils2.styleSwipeRefresh(swipeRefresh);
        configHelper.setGridLayout(recyclerView, true);
        configHelper.attach(recyclerView, feed);
        adapter = new SubmissionAdapter(getActivity(),
            this, feed, recyclerView, null, getListType(), true);
        recyclerView.setAdapter(adapter);

        // The swipe-reveal item animator is set only when the post-animation preference is on;
        // otherwise the list keeps its default animator.
        if (AnimationPrefs.getInstance().isPostAnimation()) {
            recyclerView.setItemAnimator(new SwipeRevealAnimator(
                recyclerView));
        }

        // The first load starts as soon as the view is built, without waiting for onShown.
        reloadFeed();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.release();
        }
        // Removing the listener and unregistering stops feed callbacks from reaching this fragment
        // once its views are gone.
        if (feed != null) {
            feed.removeStateListener(this);
            SubscriptionRegistry.getInstance().unregister(feed);
        }
    }
}
