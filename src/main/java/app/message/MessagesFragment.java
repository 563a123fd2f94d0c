/*
 * Shows one inbox listing, chosen by the "where" argument. That label is handed to a
 * MessageListLoader, which feeds a FeedAdapter in the RecyclerView, and the fragment listens for
 * load start and finish to drive the swipe-refresh spinner. The mark-all action runs
 * MarkAllReadTask in the background, then reloads this list and posts a ConfigHolder event so
 * other subscribed instances reload too. onCreate must run before onCreateView, because the view
 * setup reads where and filterEnabled.
 */
package app.message;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.VisibleFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ScrollStateSetter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;

import app.photoviewer.FeedScrollHelper;
import app.comments2.ContentListing;
import app.comments2.ContributionFeedFragment;
import app.comments2.FeedAdapter;
import app.holder.ConfigHolder;
import app.presenter.SubmissionContext;
import app.theme.ThemeTinter;
import app.ui.FragmentVisibilityTracker;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.util5.EventBusHelper;
import app.util5.RetryableAsyncTask;
import app.util5.UiHelper;

import app.animation.FeedItemAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import net.dean.jraw.managers.InboxManager;

import o.o.joey.Activities.ReplyActivity;
import o.o.joey.R;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiError;

import org.apache.commons.lang3.StringUtils;

public class MessagesFragment extends VisibleFragment implements ContentListing.LoadingListener {


    /**
     * Kept so that a new mark-all request can cancel one still running.
     */
    MarkAllReadTask markAllTask;

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    MessageListLoader presenter;
    /**
     * Lowercased MessageFilter label set by the pager, or "" when the argument is absent; it
     * selects the loader query, the menu action and filterEnabled.
     */
    String where;
    FeedAdapter adapter;


    /**
     * False only for the MESSAGES tab; the same flag reaches the scroll helper's grid layout and
     * the adapter, and it gates configuration-change handling.
     */
    private boolean filterEnabled;

    FeedScrollHelper scrollHelper = new FeedScrollHelper();
    private FloatingActionButton fab;

    /**
     * getArguments() returns null for a fragment created without arguments, and this line would
     * then throw; MessagesPagerAdapter always sets them.
     */
    private void readWhereArgument() {
        this.where = getArguments().getString("where", "");
        // Compares with the same lowercased label the pager stored; an empty where leaves
        // filterEnabled true.
        if (MessageFilter.MESSAGES.getLabel().equals(where)) {
            filterEnabled = false;
        } else {
            filterEnabled = true;
        }
    }

    /**
     * Any earlier mark-all task is cancelled first, so only one runs at a time. The reload is
     * requested when the task finishes.
     */
    private void markAllAsRead() {
        UiHelper.cancelTask(markAllTask);
        markAllTask = new MarkAllReadTask();
        markAllTask.startOn(ContributionFeedFragment.executor);
    }

    private void reloadMessages() {
        // Attaching first makes the fragment a listener before reload(true) starts, so
        // onLoadStarted can turn the spinner on.
        attachPresenter();
        presenter.reload(true);
    }

    private void attachPresenter() {
        presenter.addLoadListener(this);
    }

    @Override
    protected void onShown() {
        super.onShown();
        if (fab != null) {
            fab.show(false);
        }
        // Steps the list's scroll state through dragging and back to idle when the tab is shown,
        // so scroll listeners see the same state change as the end of a user scroll.
        new ScrollStateSetter()
                .setScrollState(recyclerView, RecyclerView.SCROLL_STATE_DRAGGING)
                .setScrollState(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
    }

    @Override
    public void onLoadStarted() {
        // Posting to the view's queue applies the change on the main thread after pending layout,
        // whichever thread reported the load.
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
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The FAB belongs to the host activity's layout, so it is looked up only once the activity
        // exists; until then the field is null, which is why onShown and the scroll listener check
        // it.
        FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        this.fab = fab;
        fab.setShowAnimation(AnimationUtils.loadAnimation(fab.getContext(), R.anim.show_from_bottom));
        fab.setHideAnimation(AnimationUtils.loadAnimation(fab.getContext(), R.anim.hide_to_bottom));
        ThemeTinter.tintFab(fab);

        fab.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {

                Context context = v.getContext();

                Intent intent = new Intent(context, ReplyActivity.class);
                intent.putExtra("extra_message", true);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only tabs built with a grid (filterEnabled) pass configuration changes to the scroll
        // helper, matching the flag given to setGridLayout.
        if (filterEnabled) {
            scrollHelper.onConfigurationChanged(recyclerView,newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the argument here because onCreateView and onCreateOptionsMenu both depend on
        // where and filterEnabled.
        readWhereArgument();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Only the ALL and UNREAD tabs get the action; the findItem check avoids adding a second
        // copy when the same menu is built again.
        if (StringUtils.equalsAny(where, MessageFilter.ALL.getLabel(), MessageFilter.UNREAD.getLabel())) {

            if (menu.findItem(R.id.mark_all_as_read) == null) {
                menu.add(0, R.id.mark_all_as_read, 0, R.string.mark_all_as_read).setIcon(R.drawable.mark_as_read).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.messages_fragment, container, false);
        this.recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The listener was already attached by reloadMessages in onCreateView, so a pull
                // only needs the reload.
                presenter.reload(true);
            }
        });


        AppUtils.applyRefreshColors(swipeRefreshLayout);

        // A new loader per view, so a recreated view starts a fresh listing from where.
        presenter = new MessageListLoader(where);

        scrollHelper.setGridLayout(recyclerView,filterEnabled);
        scrollHelper.attach(recyclerView,presenter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView2, int dx, int dy) {
                // Positive dy (content moving up) hides the FAB, negative dy shows it, and dy of 0
                // leaves it unchanged.
                if (dy > 0) {
                    if (fab != null) {
                        fab.hide(true);
                    }

                } else if (dy < 0) {
                    if (fab != null) {
                        fab.show(true);
                    }
                }
            }
        });

        adapter = new FeedAdapter(getActivity(), this, presenter, recyclerView, null, SubmissionContext.NORMAL_SUB_VIEW, filterEnabled);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new FeedItemAnimator(recyclerView));


        reloadMessages();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching stops loader callbacks from posting to the destroyed view's refresh layout;
        // the null checks cover a view that was never created.
        if (presenter != null) {
            presenter.removeLoadListener(this);
        }
        if(adapter!=null){
            adapter.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigHolder configHolder) {
        // The event carries its sender, and the sender already reloaded in onPostExecute, so it
        // skips its own event.
        if (configHolder.getConfig() == this) {
            return;
        }

        reloadMessages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.mark_all_as_read:

                markAllAsRead();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        FragmentVisibilityTracker.getInstance().onFragmentDestroyed(this);
        super.onPause();
        // Subscribing only between onResume and onPause means a paused fragment misses
        // ConfigHolder events, because they are posted as plain (not sticky) events.
        EventBusHelper.unregisterSafely(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusHelper.registerSafely(this);
    }

    /**
     * Inner class so onPostExecute can reach getView and reloadMessages of the owning fragment.
     */
    public class MarkAllReadTask extends RetryableAsyncTask<Void, Void> {

        @Override
        protected void onError(ApiError result, ErrorType error) {
            // Only the error type is used; the toast shows the failure text followed by the type's
            // name.
            UiHelper.showShortToast(AppUtils.getString2(R.string.mark_all_as_read_fail) + error.toString(), 3);
        }
        /**
         * Null means success; it is set on the background thread and read in onPostExecute.
         */
        ErrorType error;

        @Override
        protected Void doInBackground(Void... params) {
            try {

                InboxManager messageManager1 = new InboxManager(redditClient);
                messageManager1.setAllRead();
            } catch (Exception e) {
                error = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (error != null) {
                onError(null, error);
            }
            // getView() is null after onDestroyView, so the reload is skipped then. The event
            // below is still posted, even after a failure, so the other instances refresh.
            if (getView() != null) {
                reloadMessages();
            }
            EventBus.getDefault().post(new ConfigHolder(MessagesFragment.this));
        }
    }
}
