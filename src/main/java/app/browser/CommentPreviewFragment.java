/*
 * Shows a preview of a submission's comments inside a pager page, using TOP sort and an nth level
 * of 10. The submission id arrives through newInstance arguments. onCreateView binds views, shows
 * the progress bar and creates a CommentListAdapter. onViewCreated wraps that adapter in a
 * CommentAdapter presenter and posts the first reload. While resumed, the fragment is registered
 * on the event bus and receives touch events, which it replays into the pager or dispatches into
 * the comment list. The onPrimary and onSecondary callbacks from the data source swap between the
 * progress bar and the list.
 */
package app.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.VerticalViewPager;

import app.comments.CommentAdapter;
import app.comments.CommentCallbacks;
import app.comments.CommentListAdapter;
import app.flags.ToggleFlag;
import app.holder.TouchEventHolder;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import app.presenter.SubmissionContext;
import app.reddit.model.SortType;
import app.theme.ThemeTinter;
import app.util5.EventBusHelper;
import app.util5.UiHelper;
import app.util5.ViewUtils;

import o.o.joey.CustomViews.LinearLayoutManagerS;
import o.o.joey.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import speech.ReaderState;

public class CommentPreviewFragment extends androidx.fragment.app.VisibleFragment implements CommentCallbacks.ActionListener, CommentAdapter.ListController {
    private LinearLayoutManagerS layoutManager;
    private CommentAdapter commentPresenter;

    private View rootView;
    private String submissionId;

    CommentListAdapter commentDataSource;
    RecyclerView recyclerView;
    ProgressBar progressBar;

    private boolean scrollHandled = false;
    /**
     * Null until isAtTop can measure the list; once set to TRUE or FALSE it is not recomputed for
     * this instance.
     */
    private Boolean atTop = null;


    private void setupProgressBar() {
        ThemeTinter.tintProgressBar(progressBar);
    }
    /**
     * Returns false until measuring is possible: list on screen, a LinearLayoutManager and a
     * non-empty adapter. The first successful check compares the completely visible range with the
     * item count. For example, five items with positions 0 to 4 all fully visible store FALSE,
     * while only 0 to 2 visible store TRUE.
     */
    private boolean isAtTop() {
        if (atTop == null && recyclerView != null && recyclerView.getLayoutManager() != null && recyclerView.getAdapter() != null && ViewUtils.isViewOnScreen(recyclerView)) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter.getItemCount() > 0) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int firstVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisiblePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    if (adapter.getItemCount() - 1 == lastVisiblePosition && firstVisiblePosition == 0) {
                        atTop = Boolean.FALSE;
                    } else {
                        atTop = Boolean.TRUE;
                    }
                }
            }
        }
        // BooleanUtils.isTrue maps the still-null case to false.
        return BooleanUtils.isTrue(atTop);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // The list stays hidden until onSecondary reveals it.
        recyclerView.setVisibility(View.GONE);
    }


    private void readSubmissionId() {
        Bundle args = getArguments();
        // With no arguments submissionId stays null.
        if (args == null) {
            return;
        }
        // A missing key gives an empty string, which is also what newInstance produces for an
        // empty id by leaving the key out.
        String id = args.getString("EXTRA_SUBMISSION_ID", "");
        submissionId = id;
    }

    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView_comment_preview_fragment);
        progressBar = rootView.findViewById(R.id.progressBar_comment_preview_fragment);

    }


    public static CommentPreviewFragment newInstance(String submissionId) {
        CommentPreviewFragment fragment = new CommentPreviewFragment();

        Bundle args = new Bundle();
        // Null or empty ids are not stored, so readSubmissionId falls back to its empty default.
        if (!StringUtils.isEmpty(submissionId)) {
            args.putString("EXTRA_SUBMISSION_ID", submissionId);
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears both listeners so the data source no longer calls back into a fragment whose view is
     * gone.
     */
    private void releaseDataSource() {
        if (commentDataSource != null) {
            commentDataSource.setCommentListener(null);
            commentDataSource.setActionListener(null);
        }
    }

    private void createCommentDataSource() {
        commentDataSource = new CommentListAdapter(SubmissionContext.COMMENTSCREEN);
    }

    private void startLoading(boolean isActivityJustCreated) {
        configureDataSource(isActivityJustCreated);
        // Configuration runs first so the thread id, sort type and action listener are in place
        // before data is requested.
        commentDataSource.reload(true);
    }

    private void configureDataSource(boolean isActivityJustCreated) {
        commentDataSource.setThreadId(submissionId);
        commentDataSource.setSortType(SortType.TOP);
        commentDataSource.setActionListener(this);
        commentDataSource.setNthLevel(10);
    }

    private void forwardTouchEvent(MotionEvent event) {
        if (!scrollHandled) {
            // scrollHandled is never reset, so only the first event of this instance reaches
            // VerticalViewPager.replayTouchEvent.
            scrollHandled = true;
            VerticalViewPager.replayTouchEvent(recyclerView, event);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read in onCreate so it is set before onViewCreated posts the first load.
        readSubmissionId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.comment_preview_fragment, container, false);
        bindViews(v);
        // The progress bar shows first; the list appears only once onSecondary fires.
        showProgress();
        setupProgressBar();
        // A new CommentListAdapter is built on every view creation; onViewCreated hands it to the
        // presenter.
        createCommentDataSource();

        layoutManager = new LinearLayoutManagerS(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The custom layout manager is given its RecyclerView after being installed on it.
        layoutManager.setRecyclerView(recyclerView);

        recyclerView.setHasFixedSize(true);
        return v;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // detach(false) runs only when a presenter is attached to the data source.
        if (commentDataSource != null
                && commentDataSource.getPresenter() != null) {
            commentDataSource.detach(false);
        }
        commentPresenter.destroy();
        releaseDataSource();
        rootView = null;
    }

    /**
     * Runs on the main thread, so views may be touched here. Each event first goes to
     * forwardTouchEvent, which replays only the first one into the pager. It is then dispatched
     * into the list whenever isAtTop returns true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TouchEventHolder holder) {
        MotionEvent event = holder.getEvent();
        forwardTouchEvent(event);
        if (recyclerView != null && isAtTop()) {
            recyclerView.dispatchTouchEvent(event);
        }
    }


    @Override
    public void onPause() {
        // Unregistering here stops touch events while the fragment is not resumed, and ToggleFlag
        // is disabled alongside; onResume reverses both in the opposite order.
        EventBusHelper.unregisterSafely(this);
        ToggleFlag.disable();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ToggleFlag.enable();
        EventBusHelper.registerSafely(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // The presenter needs commentDataSource and recyclerView from onCreateView, so it is built
        // here rather than in onCreate.
        commentPresenter = new CommentAdapter(this, getActivity(), this, commentDataSource, recyclerView, null, true, SubmissionContext.COMMENTSCREEN, null);

        // Posting delays the first load until the RecyclerView's queued work has run, after the
        // view is attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                startLoading(true);
            }
        });
    }

    /**
     * Scroll requests from the presenter are ignored in the preview.
     */
    @Override
    public void scrollToItem(int position) {
        // do nothing
    }

    @Override
    public void onPrimary() {
        // View changes are run on the main thread; the progressBar check skips them if views were
        // never bound.
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onSecondary() {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onPlayStateChanged(ReaderState readerState) {


    }
}
