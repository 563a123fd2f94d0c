/*
 * Wraps a CommentThreadPresenter and registers itself as that presenter's view callbacks and load
 * listener. It then forwards the presenter's position-based notifications to an outer
 * CommentListener, adding the header rows to each position. Adapter positions run as follows: 0 is
 * the submission, when one is known; 1 is the tutorial card, when present; comment nodes follow.
 * EventBus handlers refresh matching rows, drop the tutorial, and refetch or replace the
 * submission. In streaming mode a countdown timer reloads the thread each time it finishes.
 * onDataChanged must arrive before onItemChanged.
 */
package app.comments;

import android.os.CountDownTimer;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.holder.NameHolder;
import app.holder.SubmissionPairHolder;
import app.holder.TextHolder;
import app.holder.ThreadSubmissionHolder;

import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.models.Comment;
import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.Submission;
import net.dean.jraw.models.Thing;

import o.o.joey.R;
import o.o.joey.Tutorial.TutorialContributionWrapper;
import app.joey.Tutorial.TutorialMaster;
import app.daltador.DaltaDorSettings;
import app.presenter.SubmissionContext;
import app.reddit.model.SortType;
import app.comments2.ErrorHandler;
import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;
import app.util5.UiHelper;
import api.ApiError;
import submissions.SubmissionTextFormatter;
import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentListAdapter implements CommentCallbacks.CommentListener, CommentCallbacks.ActionListener, ErrorHandler {
    CommentThreadPresenter commentModel;
    CommentCallbacks.CommentListener commentListener;
    CommentCallbacks.ActionListener actionListener;
    private boolean tutorialPending;
    /**
     * Set by the first onDataChanged; until then onItemChanged throws.
     */
    boolean notified = false;
    /**
     * True between resume() and setPaused(); the countdown restarts and reloads only while this
     * holds.
     */
    private boolean streaming;
    private CountDownTimer streamTimer;
    /**
     * Refetches the current submission by id off the main thread, then swaps it into the presenter
     * and redraws row 0.
     */
    private class EditSubmissionTask extends RetryableAsyncTask<Void, Void> {
        Submission editedSubmission;
        Submission originalSubmission;
        boolean showErrors;


        public EditSubmissionTask(boolean showErrors) {
            super();
            this.showErrors = showErrors;
            // The submission is captured when the task is built, so a later retry builds a new
            // task and reads the presenter again.
            this.originalSubmission = commentModel.getCurrentSubmission();
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
            if (showErrors) {
                int length = -2;
                final Snackbar snackbar = UiHelper.showSnackbarRes(R.string.faile_to_load_edited_submission, length);
                // With no snackbar shown there is nothing to attach a retry action to, so the
                // error goes unreported.
                if (snackbar == null) {
                    return;
                }

                snackbar.setAction(R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry starts a fresh task with the same showErrors flag rather than
                        // reusing this one.
                        new EditSubmissionTask(showErrors).start();
                    }
                });
                snackbar.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                editedSubmission = redditClient.getSubmission(originalSubmission.getId());
            } catch (Exception e) {
                // Any failure is turned into an error type; onPostExecute checks this field to
                // choose between the error path and the update.
                errorType = ErrorClassifier.classify(e);
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if (errorType != null) {
                onError(null, errorType);
            } else {
                commentModel.setSubmission(editedSubmission);
                CommentCallbacks.CommentListener commentListener = CommentListAdapter.this.commentListener;

                if (commentListener != null) {
                    // Row 0 is the submission header, so only that row is redrawn.
                    commentListener.onItemChanged(0);
                } 
            }
        }
    }

    TutorialContributionWrapper tutorial = null;

    public CommentListAdapter(SubmissionContext submissionContext) {
        commentModel = new CommentThreadPresenter(
                submissionContext);

        // Callbacks are registered before checkTutorial, and the tutorial itself waits until the
        // first data change.
        commentModel.setViewCallbacks(this);
        commentModel.setLoadListener(this);
        checkTutorial();
    }

    /**
     * Passes the position straight through with no header shift, because findMatchingPositions
     * already returns adapter positions; it reports a change, not an insertion.
     */
    private void notifyInsertedShifted(int amount) {
        if (commentListener != null) {
            commentListener.onItemChanged(amount);
        }
    }

    private void checkTutorial() {
        // Only marks the tutorial as pending; showTutorialIfNeeded builds it on the next
        // onDataChanged.
        if (! TutorialMaster.getPrefs().allShown("LONG_PRESS_COMMENTS")) {
            tutorialPending = true;
        }
    }

    private void showTutorialIfNeeded() {
        if (tutorialPending && tutorial == null) {
            // Clearing the flag first means the tutorial is built at most once per pending
            // request, even when createTutorial returns null.
            tutorialPending = false;
            tutorial = createTutorial();
        }
    }

    /**
     * Returns 0, 1 or 2. Example: with a submission and a tutorial it is 2, so presenter index 0
     * is adapter position 2.
     */
    private int headerCount() {
        int i = 0;
        if (hasSubmissionHeader()) {
            i++;
        }
        if (hasTutorialHeader()) {
            i++;
        }

        return i;
    }

    private TutorialContributionWrapper createTutorial() {
        // The preference is read again here because the tutorial may have been marked shown since
        // checkTutorial ran.
        if (TutorialMaster.getPrefs().allShown("LONG_PRESS_COMMENTS")) {
            return null;
        }

        TutorialContributionWrapper tutorial = new TutorialContributionWrapper(TutorialContributionWrapper.Type.tutorial,
                "LONG_PRESS_COMMENTS", null,
                AppUtils.getString2(R.string.long_press_comment_tutorial), AppUtils.getString2(R.string.got_it),
                new Runnable() {
                    @Override
                    public void run() {
                        // No extra action when the button is pressed.
                    }
                }, null, null, null, null);

        return tutorial;
    }

    private boolean hasSubmissionHeader() {
        return commentModel.getContextSubmission() != null || commentModel.getCurrentSubmission() != null;
    }

    private boolean hasTutorialHeader() {
        // The tutorial counts only when a submission header exists, which keeps it at position 1.
        return ! hasSubmissionHeader() ? false : tutorial != null;
    }

    @Override
    public void onItemInserted(int position) {
        if (commentListener != null) {
            // Presenter indices exclude headers, so each forwarded position is shifted by the
            // current header count.
            position += headerCount();
            commentListener.onItemInserted(position);
        }
    }

    public CommentListAdapter setNthLevel(int depth) {
        commentModel.setNthLevel(depth);
        return this;
    }

    public CommentListAdapter setDepth(int depth) {
        commentModel.setDepth(depth);
        return this;
    }

    public CommentListAdapter setFocusCommentId(String focusComment) {
        commentModel.setFocusCommentId(focusComment);
        return this;
    }

    public CommentListAdapter setSortType(SortType sortType) {
        commentModel.setSortType(sortType);
        return this;
    }

    public CommentListAdapter setContextSubmission(Submission contextSubmission) {
        commentModel.setContextSubmission(contextSubmission);
        return this;
    }

    public CommentListAdapter setThreadId(String threadId) {
        commentModel.setThreadId(threadId);
        return this;
    }

    public int getVisibleCount() {
        int count = commentModel.getVisibleCount();
        // Adapter row count: visible presenter nodes plus 0 to 2 header rows.
        return count + headerCount();
    }

    public void detach(boolean recycler) {
        if (commentModel != null) {
            commentModel.detach(recycler);
        }
    }

    public void attach() {
        if (commentModel != null) {
            commentModel.attach();
        }
    }

    public void setCommentListener(CommentCallbacks.CommentListener commentListener) {
        this.commentListener = commentListener;
    }

    @Override
    public void onPrimary() {
        if (actionListener != null) {
            if (commentModel.getContextSubmission() != null || commentModel.getCurrentSubmission() != null) {
                actionListener.onSecondary();
            } else {
                actionListener.onPrimary();
            }
        }
    }

    @Override
    public void onDataChanged() {
        // Unlocks onItemChanged; the tutorial is built here so it appears once the list first has
        // data.
        notified = true;
        if (tutorialPending) {
            showTutorialIfNeeded();
        }

        if (commentListener != null) {
            commentListener.onDataChanged();
        }
    }

    @Override
    public ErrorClassifier.ErrorType getErrorType() {
        return commentModel.getErrorType();
    }

    @Override
    public void onItemChanged(int position) {
        if (!notified) {
            // A change notification before any data change would point at rows the outer list has
            // not laid out.
            throw new IllegalStateException("Call notifydatasetchanged first");
        }

        if (commentListener != null) {
            position += headerCount();
            commentListener.onItemChanged(position);
        }
    }

    @Override
    public void onSecondary() {
        if (actionListener != null) {
            actionListener.onSecondary();
        }
        // While streaming, this callback restarts the countdown to the next reload.
        if (streaming) {
            startCountdown();
        }
    }

    @Override
    public void reload(boolean clearSeenThreads) {
        // While a load is running and seen threads need not be cleared, no new load is started;
        // onPrimary is called instead.
        if (commentModel.isLoading() && ! clearSeenThreads) {
            onPrimary();
        } else {
            commentModel.reload(clearSeenThreads);
        }
    }

    @Override
    public void onRefresh() {
        if (commentListener != null) {
            commentListener.onRefresh();
        }
    }

    @Override
    public void onItemRemoved(int position) {
        if (commentListener != null) {
            position += headerCount();
            commentListener.onItemRemoved(position);
        }
    }

    public void setActionListener(CommentCallbacks.ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Position 0 prefers the current submission over the context submission. Example: with 2
     * headers, i = 5 maps to presenter node 3.
     */
    public Object getItem(int i) {
        if (i == 0 && hasSubmissionHeader()) {
            if (commentModel.getCurrentSubmission() != null) {
                return commentModel.getCurrentSubmission();
            } else {
                return commentModel.getContextSubmission();
            }
        } else if (i == 1 && hasTutorialHeader()) {
            return tutorial;
        }

        i -= headerCount();
        return commentModel.getVisibleNode(i);
    }

    @Override
    public void onLoadError(ErrorClassifier.ErrorType errorType) {
        if (commentListener != null) {
            commentListener.onLoadError(errorType);
        }
        // A failed load restarts the countdown as well, so streaming keeps going after errors.
        if (streaming) {
            startCountdown();
        }
    }

    public CommentThreadPresenter getPresenter() {
        return commentModel;
    }

    public int indexOf(CommentTreeNode root) {

        if (commentModel == null) {
            return -1;
        } else if (commentModel.getContextSubmission() != null) {
            //nothing
        } else {
            commentModel.getCurrentSubmission();
        }

        // A negative result from the presenter means not found and is returned as -1 without a
        // header shift.
        int i = commentModel.indexOfItem(root);
        if (i < 0) {
            return -1;
        }


        i += headerCount();

        return i;

    }

    /**
     * Runs on the main thread; each row whose author equals the posted text is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextHolder textHolder) {
        List<Integer> indices = findMatchingPositions(textHolder.getText());
        if (indices != null) {
            for (Integer i : indices) {
                if (i != null) {
                    notifyInsertedShifted(i);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NameHolder b) {
        if (tutorial != null) {
            // Only a dismissal whose name equals this tutorial's id removes it; position 1 is
            // where the tutorial row sits.
            if (StringUtils.equals(tutorial.getTutorialId(), b.getName())) {
                tutorial = null;
                if (commentListener != null) {
                    commentListener.onItemRemoved(1);
                }
            }
        }
    }

    @Subscribe
    public void onEvent(ThreadSubmissionHolder holder) {
        // Refetch triggered by an event runs silently, with no snackbar on failure.
        new EditSubmissionTask(false).start();
    }

    @Subscribe
    public void onEvent(SubmissionPairHolder holder) {
        Submission updated = holder.getSecond();

        Thing existing = null;
        if (commentModel != null) {
            // The current submission is compared first, then the context submission as a fallback.
            existing = commentModel.getCurrentSubmission();

            if (existing == null) {
                existing = commentModel.getContextSubmission();
            }
        }

        if (existing != null) {
            // The submission is replaced only when the full names match.
            if (StringUtils.equals(updated.getFullName(), existing.getFullName())) {
                commentModel.setSubmission(updated);
                if (commentListener != null) {
                    commentListener.onItemChanged(0);
                }
            }
        }
    }

    protected List<Integer> findMatchingPositions(String authorName) {
        List<Integer> indices = new ArrayList<>();
        // A blank author name yields an empty list, so nothing is redrawn.
        if (StringUtils.isBlank(authorName)) {
            return indices;
        }

        if (getVisibleCount() == 0) {
            return indices;
        }

        // Walks adapter positions, headers included. Comments are matched by author, and a matching
        // submission also has its formatted text invalidated.
        for (int i = 0; i < getVisibleCount(); i++) {
            Object o = getItem(i);
            if (o instanceof CommentTreeNode) {
                CommentNode node = ((CommentTreeNode) o).getCommentNode();
                Comment comment = node.getComment();
                if (StringUtils.equals(authorName, comment.getAuthor())) {
                    indices.add(i);
                }

            } else if (o instanceof Submission) {
                Submission sub = (Submission) o;
                if (StringUtils.equals(sub.getAuthor(), authorName)) {
                    indices.add(i);
                    SubmissionTextFormatter.getInstance().invalidate(sub);
                }
            }
        }

        return indices;
    }

    public int findNext(CommentNavigation.NavigationType navigationType, int start, boolean forwards,  boolean firstInChunk, Integer depth, String searchName) {
        if (commentModel == null) {
            return -1;
        }

        int match;

        boolean hasSubmission = hasSubmissionHeader();
        // Converts the adapter start position to a presenter index clamped to 0 through count - 1.
        // Example: with 2 headers, start 1 gives -1, which is clamped to 0. Start 0 on the
        // submission header instead searches from -1, so the first comment can match.
        if (!hasSubmission || start != 0) {
            start -= headerCount();

            start = Math.max(start, 0);
            start = Math.min(start, commentModel.getVisibleCount() - 1);
            match = commentModel.findNextMatching(navigationType, start, forwards, firstInChunk, depth, searchName);
        } else {
            match = commentModel.findNextMatching(navigationType,  - 1, forwards, firstInChunk, depth, searchName);
        }

        // No match stays -1; otherwise the presenter index is shifted back to an adapter position.
        if (match < 0) {
            return -1;
        }

        match += headerCount();
        return match;
    }

    /**
     * Stops the live refresh of the thread.
     */
    public void setPaused(boolean paused) {
        streaming = false;
        if (streamTimer != null) {
            streamTimer.cancel();
            streamTimer = null;
        }
    }

    /**
     * Starts the live refresh: the thread is reloaded once per stream interval, counting down
     * between loads.
     */
    public void resume() {
        streaming = true;
        // If a load is already running, the countdown starts later from onSecondary or
        // onLoadError, both of which start it while streaming.
        if (!commentModel.isLoading()) {
            startCountdown();
        }
    }

    public boolean isStreaming() {
        return streaming;
    }

    private void startCountdown() {
        // Cancelling the old timer leaves only one countdown running.
        if (streamTimer != null) {
            streamTimer.cancel();
        }
        // Counts down the configured interval, reporting the remaining milliseconds to the
        // presenter about once per second.
        streamTimer = new CountDownTimer(DaltaDorSettings.getInstance().getIntervalMillis(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                commentModel.onTimeRangeChanged(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The field is cleared before reloading, and the reload happens only if streaming
                // was not stopped meanwhile; it clears seen threads.
                streamTimer = null;
                if (streaming) {
                    commentModel.onRefreshRequested();
                    commentModel.reload(true);
                }
            }
        };
        streamTimer.start();
    }

    public Submission getSubmission() {
        return commentModel.getCurrentSubmission();
    }

    public boolean hasLoadError() {
        return commentModel.hasLoadError();
    }

    public boolean isAnyLoading() {
        return commentModel.isAnyLoading();
    }

    public boolean isEmpty() {
        return getVisibleCount() == 0;
    }

    public boolean isRegistered() {
        // Without a presenter the adapter reports itself as not registered.
        if (commentModel != null) {
            return commentModel.isRegistered();
        }
        return false;

    }
}
