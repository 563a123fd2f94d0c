/*
 * Shows a refreshable feed of the submissions that DiscussionLoader finds for one submission,
 * which is looked up in ContributionCache from a token in the fragment arguments. onCreate
 * resolves the submission, then onCreateView builds the loader, scroll helper and adapter and
 * starts a forced first load. The loader reports progress through the LoadingListener callbacks,
 * which drive the refresh spinner. The host activity is finished whenever the arguments or the
 * cached submission are missing.
 */
package app.discussion;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util5.ContributionCache;
import app.core.DialogUtils2;
import app.ui.FragmentVisibilityTracker;
import app.comments2.ContentListing;
import app.comments2.FeedAdapter;
import app.photoviewer.FeedScrollHelper;
import app.presenter.SubmissionContext;
import app.ui.animation.SwipeRevealAnimator;

import net.dean.jraw.models.Submission;

import o.o.joey.R;

public class DiscussionFragment extends androidx.fragment.app.VisibleFragment implements ContentListing.LoadingListener {
    private Submission submission;
    private DiscussionLoader loader;
    private FeedAdapter adapter;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    FeedScrollHelper scrollHelper = new FeedScrollHelper();

    /**
     * Any exception from finish, such as when no activity is attached, is swallowed so the
     * lifecycle can continue.
     */
    private void loadSubmission(){
        Bundle b = getArguments();
        if (b == null) {
            try {
                getActivity().finish();
            } catch (Exception e) {
            }
            return;
        }
        String token = b.getString("extra_sub_token", "");
        submission = (Submission) ContributionCache.getInstance().getContribution(token);
        // A null here leaves the field null, which onActivityCreated checks again.
        if(submission==null){
            try {
                getActivity().finish();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Every first load is forced, so it starts from the first page.
     */
    private void startLoading(){
        // bindLoader runs first so this fragment is a listener before load fires onLoadStarted.
        bindLoader();
        loader.load(true);
    }

    private void bindLoader(){
        // withSubmission resets the loader (cancel, clear items, notify reset) before storing the
        // submission, so the load that follows always starts empty.
        loader.withSubmission(submission);
        loader.addLoadListener(this);
    }

    @Override
    protected void onShown() {
        super.onShown();
        new androidx.recyclerview.widget.ScrollStateSetter()
                .setScrollState(recyclerView, RecyclerView.VERTICAL)
                .setScrollState(recyclerView, RecyclerView.HORIZONTAL);
    }

    // animate the loading spinner on start
    @Override
    public void onLoadStarted() {
        // Posting to the view runs the change on the UI thread through its queue.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
    }
    // hides the loading spinner on finish
    @Override
    public void onLoadFinished() {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A second guard for the case where loadSubmission found nothing, done once the activity
        // exists.
        if (submission== null) {
            try {
                getActivity().finish();
            } catch (Exception e) {
            }
            return;
        }
    }

    // reconfigs the feed when switching between landscape and portrait modes
    @Override
    public void onConfigurationChanged( Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        scrollHelper.onConfigurationChanged(recyclerView, newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSubmission();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loader is made here, not in onCreate, so each new view gets its own loader;
        // onDestroyView detaches from the old one.
        View v = inflater.inflate(R.layout.other_discussion_fragment, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new  SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh forces a reload from the first page.
                loader.load(true);
            }
        });

        loader = new DiscussionLoader(submission);
        DialogUtils2.styleSwipeRefresh(swipeRefresh);
        scrollHelper.setGridLayout(recyclerView, true);
        // The scroll helper gets the loader before the adapter is set, so scrolling can ask it for
        // more pages.
        scrollHelper.attach(recyclerView, loader);
        adapter = new FeedAdapter(getActivity(), DiscussionFragment.this, loader, recyclerView, null, SubmissionContext.NORMAL_SUB_VIEW, true);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new SwipeRevealAnimator(recyclerView));
        // Loading starts only after the adapter is attached, so its reset notifications reach a
        // live list.
        startLoading();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null checks cover the case where onCreateView never ran.
        if (loader != null) loader.removeLoadListener(this);
        if (adapter != null) adapter.release();
    }

    @Override
    public void onPause() {
        FragmentVisibilityTracker.getInstance().onFragmentDestroyed(this);
        super.onPause();
    }
}
