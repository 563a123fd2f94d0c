/*
 * Shows a short preview of a submission's comments, found by an id in the arguments, and replays
 * touch events from the event bus into the comment list. newInstance stores the id, onCreate reads
 * it, and onCreateView binds the views and creates the CommentListAdapter feed. onViewCreated then
 * builds the CommentAdapter presenter and posts the first load. Every load sets the id, TOP sort,
 * a limit of 10 and this fragment as load listener, and the load callbacks swap the progress bar
 * and the list on the main thread. The bus subscription lasts only from onResume to onPause.
 * onDestroyView clears the comment tree and detaches the feed.
 */
package app.photoviewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.VisibleFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.VerticalViewPager;

import org.greenrobot.eventbus.Subscribe;

import comment.ui.CommentAdapter;
import app.comments.CommentListAdapter;
import app.comments.CommentCallbacks;

import app.core.DialogUtils;
import app.core.EventBusUtil;
import app.util5.ViewUtils;

import app.holder.TouchEventHolder;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import media.MediaSession;

import o.o.joey.CustomViews.LinearLayoutManagerS;
import o.o.joey.R;

import org.greenrobot.eventbus.ThreadMode;

import app.playback.PlayState;

import app.presenter.SubmissionContext;


import styling.ViewStyler;
import app.reddit.model.SortType;

public class CommentPreviewFragment extends VisibleFragment implements
    CommentCallbacks.CommentListener, CommentAdapter.CommentListener {

    CommentListAdapter commentFeed;
    private CommentAdapter commentPresenter;
    private String submissionId;
    private LinearLayoutManagerS layoutManager;

    RecyclerView commentList;
    ProgressBar progressBar;

    private View rootView;
    private boolean touchForwarded = false;

    /**
     * Tri-state cache: it stays null until canScrollList can measure the list, then keeps its
     * value for this instance.
     */
    private Boolean canScroll = null;

    /**
     * Static entry point used by the Runnable that onViewCreated posts.
     */
    static void reloadComments(CommentPreviewFragment fragment, boolean reloadSubmission) {
        fragment.loadComments(reloadSubmission);
    }

    /**
     * This only styles the progress bar; it does not change its visibility.
     */
    private void hideProgress() {
        ViewStyler.styleProgressBar(progressBar);
    }

    /**
     * Returns false when the first and the last items are both completely visible, and true
     * otherwise. Example: with 5 items and positions 0 and 4 fully visible it caches false; with
     * only positions 0 to 3 fully visible it caches true. While the view isn't ready, the list is
     * empty or the layout manager isn't linear, nothing is cached. isTrue then returns false for
     * null, so a later call tries again.
     */
    private boolean canScrollList() {
        if (canScroll == null) {
            if (commentList != null
                && commentList.getLayoutManager() != null
                && commentList.getAdapter() != null
                && ViewUtils.isViewReady(commentList)) {
                final RecyclerView.Adapter adapter = commentList.getAdapter();
                if (adapter.getItemCount() > 0) {
                    final RecyclerView.LayoutManager layoutManager = commentList.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager llm = (LinearLayoutManager)layoutManager;
                        final int firstVisiblePosition = llm.findFirstCompletelyVisibleItemPosition();
                        final int lastVisiblePosition = llm.findLastCompletelyVisibleItemPosition();
                        if (((adapter.getItemCount() - 1) == lastVisiblePosition) && firstVisiblePosition == 0) {
                            canScroll = false;
                        } else {
                            canScroll = true;
                        }
                    }
                }
            }
        }
        return BooleanUtils.isTrue(canScroll);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        commentList.setVisibility(View.GONE);
    }

    /**
     * With no arguments submissionId stays null; with a bundle that lacks the key it becomes an
     * empty string.
     */
    private void readSubmissionArgument() {
        Bundle data = getArguments();
        if (data == null) {
            return;
        }
        submissionId = data.getString("EXTRA_SUBMISSION_ID", "");
    }

    private void bindViews(View rootView) {
        commentList = rootView.findViewById(R.id.recyclerView_comment_preview_fragment);
        progressBar = rootView.findViewById(R.id.progressBar_comment_preview_fragment);
    }

    /**
     * A null or empty id is not stored, so readSubmissionArgument falls back to an empty string.
     */
    public static CommentPreviewFragment newInstance(String submissionIdFull) {
        CommentPreviewFragment fragment = new CommentPreviewFragment();
        Bundle newBundle = new Bundle();
        if (!StringUtils.isEmpty(submissionIdFull)) {
            newBundle.putString("EXTRA_SUBMISSION_ID", submissionIdFull);
        }
        fragment.setArguments(newBundle);
        return fragment;
    }

    /**
     * Clearing the callback and load listener stops the feed from calling back into this fragment
     * after its view is gone.
     */
    private void releaseFeed() {
        if (commentFeed != null) {
            commentFeed.setCallback(null);
            commentFeed.setLoadListener(null);
        }
    }

    private void createFeed() {
        commentFeed = new CommentListAdapter(SubmissionContext.COMMENTSCREEN);
    }

    private void loadComments(boolean reloadSubmission) {
        configureFeed(reloadSubmission);
        commentFeed.load(true);
    }

    /**
     * These settings are reapplied before every load, so each load asks for TOP-sorted comments
     * for the stored id with a limit of 10.
     */
    private void configureFeed(boolean reloadSubmission) {
        commentFeed.setSubmissionId(submissionId);
        commentFeed.setSort(SortType.TOP);
        commentFeed.setLoadListener(this);
        commentFeed.setLimit(
            10);
    }

    private void forwardTouch(MotionEvent event) {
        if (!touchForwarded) {
            touchForwarded = true;
            // Only the first event passes through VerticalViewPager.replayTouchEvent. The flag is never reset.
            VerticalViewPager.replayTouchEvent(commentList, event);
        }
    }

    @Override
    public void onLoadStarted() {
        // runOnMain keeps the view changes on the main thread; the progressBar null check skips
        // updates that arrive before the views are bound.
        DialogUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    commentList.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onLoadFinished() {
        DialogUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    commentList.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readSubmissionArgument();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.comment_preview_fragment,
            container, false);
        bindViews(rootView);
        // The list starts hidden behind the progress bar until onLoadFinished swaps them;
        // hideProgress after it does not undo this.
        showProgress();
        hideProgress();
        // The feed is created here so onViewCreated can hand it to the presenter.
        createFeed();

        layoutManager = new LinearLayoutManagerS(
            getContext());
        commentList.setLayoutManager(layoutManager);
        layoutManager.attachTo(commentList);
        commentList.setHasFixedSize(true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the loaded comment tree so it isn't kept once the view is destroyed.
        if (commentFeed != null && commentFeed.getCommentTree() != null) {
            commentFeed.getCommentTree().clear();
        }
        // commentPresenter was set in onViewCreated, which runs for any view that reaches
        // onDestroyView.
        commentPresenter.destroy();
        releaseFeed();
        rootView = null;
    }

    /**
     * Delivered on the main thread, and only while registered between onResume and onPause. The
     * first event is replayed through the pager helper. An event is dispatched to the list only
     * once canScrollList reports that the list overflows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final TouchEventHolder event) {
        MotionEvent motionEvent = event.getEvent();
        forwardTouch(motionEvent);
        if (commentList != null && canScrollList()) {
            commentList.dispatchTouchEvent(motionEvent);
        }
    }

    @Override
    public void onItemSelected(final int listIndex) {
    }

    @Override
    public void onPause() {
        // Unregistering here matches the registerBus call in onResume, so a paused fragment gets
        // no touch events.
        EventBusUtil.unregisterBus(this);
        MediaSession.pause();
        super.onPause();
    }

    @Override
    public void onPlayStateChanged(final PlayState state) {
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaSession.resume();
        EventBusUtil.registerBus(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // The presenter needs commentList and commentFeed, which onCreateView has already set up.
        commentPresenter = new CommentAdapter(this, getActivity(), this,
            commentFeed, commentList, null, true,
            SubmissionContext.COMMENTSCREEN, null);
        // Posting puts the first load on the list's message queue, so it runs after the current
        // setup pass instead of inside onViewCreated.
        commentList.post(
            new Runnable() {
                @Override
                public void run() {
                    reloadComments(CommentPreviewFragment.this, true);
                }
            });
    }
}
