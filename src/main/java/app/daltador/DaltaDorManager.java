/*
 * Runs a repeating comment stream for one listener. attach resets the state and loads comments for
 * the given string sorted by new. Each finished load notifies the listener and starts a countdown
 * whose ticks are forwarded and whose end starts the next load, until detach stops it. Comment ids
 * from the previous load are kept so that comments absent from it are flagged as new. There is one
 * shared instance and one listener at a time, and reset and the background task access the seen-id
 * set under the instance lock.
 */
package app.daltador;

import android.os.CountDownTimer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import comment.ui.CommentHelper;
import comment.ui.CommentItem;
import comment.ui.ContentItem;

import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.Submission;
import net.dean.jraw.models.meta.SubmissionSerializer;

import app.comments2.ContributionFeedFragment;

import app.core.DialogUtils;
import app.util5.ErrorClassifier;
import app.core.RetryableAsyncTask;

import api.ApiError;

import app.settings.SettingsManager;


import app.tree.TraversalOrder;
import app.tree.TreeNode;
import app.tree.CommentTree;
import app.reddit.model.SortType;
import net.dean.jraw.http.SubmissionRequest;

public class DaltaDorManager {
    /**
     * Loads run on the executor shared with ContributionFeedFragment.
     */
    private static final Executor executor = ContributionFeedFragment.executor;
    private static DaltaDorManager instance;
    DaltaDorListener listener;
    LoadCommentsTask loadTask;
    CountDownTimer refreshTimer;
    private String username;
    private Set<String> seenCommentIds = new HashSet<>();
    private boolean running = false;

    private DaltaDorManager() {
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static DaltaDorManager getInstance() {
        if (instance == null) {
            instance = new DaltaDorManager();
        }

        return instance;
    }

    private void notifyError(ErrorClassifier.ErrorType errorType) {
        if (listener != null) {
            listener.onError(errorType);
        }
    }

    private void notifyComments(TreeNode<ContentItem> commentTree, Submission submission) {
        if (listener != null) {
            listener.onComments(commentTree, submission);
        }
    }

    private void notifyReset() {
        if (listener != null) {
            listener.onReset();
        }
    }

    private void notifyTick(long millis) {
        if (listener != null) {
            listener.onTick(millis);
        }
    }

    // Marks comments that were not in the previous load as new and remembers the current ids.
    private void processComments(TreeNode<ContentItem> root) {
        CommentTree<ContentItem> commentTree = new CommentTree<>();
        commentTree.setRoot(root);
        List<TreeNode<ContentItem>> descendantComments = commentTree.getNodes(TraversalOrder.PRE_ORDER);
        // A null node list leaves the seen ids unchanged.
        if (descendantComments == null) {
            return;
        }
        Set<String> newCommentIds = new HashSet<>();
        for (TreeNode<ContentItem> descendant : descendantComments) {
            if (descendant.getData() instanceof CommentItem) {
                CommentItem commentItem = (CommentItem) descendant.getData();
                newCommentIds.add(commentItem.getNode().getComment().getId());
                if (!seenCommentIds.isEmpty()
                        && !seenCommentIds.contains(commentItem.getNode().getComment().getId())) {
                    CommentItem comment = (CommentItem) descendant.getData();
                    comment.setNew(true);
                }
            }
        }
        seenCommentIds = newCommentIds;
    }

    /**
     * The load is cancelled and the seen ids cleared under the same lock the task holds while
     * processing, so a late task cannot mark comments against a stale set. Cancelling the timer
     * stops the next scheduled load.
     */
    private void reset() {
        synchronized (this) {
            DialogUtils.cancelTask(loadTask);
            seenCommentIds.clear();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        loadTask = null;
        // The username is cleared here; attach sets the new one right after reset.
        username = "";

    }

    /**
     * running must be true before loading, because onPostExecute only continues the cycle while it
     * is set.
     */
    private void startStream() {
        DialogUtils.cancelTask(loadTask);
        running = true;
        startLoading();
    }

    /**
     * Once the stream has stopped no countdown starts. The interval comes from DaltaDorSettings,
     * with a tick every second.
     */
    private void startCountdown() {
        if (!running) {
            return;
        }
        CountDownTimer timer = new CountDownTimer(DaltaDorSettings.getInstance().getIntervalMillis(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                notifyTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                startLoading();
            }
        };
        refreshTimer = timer;
        timer.start();
    }

    /**
     * Any earlier load is cancelled so that only one request is in flight.
     */
    private void startLoading() {
        DialogUtils.cancelTask(loadTask);
        loadTask = new LoadCommentsTask();
        loadTask.startOn(executor);
    }

    /**
     * True only for the current listener while the stream is running.
     */
    public boolean isRunningFor(DaltaDorListener listener) {
        if (this.listener == listener) {
            return running;
        }

        return false;
    }

    /**
     * Order matters: reset first, then set the username and listener, then start, so nothing from
     * the previous stream reaches the new listener.
     */
    public void attach(String username, DaltaDorListener listener) {
        reset();
        this.username = username;
        this.listener = listener;
        startStream();
    }

    /**
     * Calls from a listener that is not attached are ignored. running is cleared before reset so
     * that a load in flight will not schedule another countdown.
     */
    public void detach(DaltaDorListener listener) {
        if (this.listener == listener) {
            this.listener = null;
            running = false;
            reset();
        }
    }

    public interface DaltaDorListener {
        void onError(ErrorClassifier.ErrorType errorType);

        void onComments(TreeNode<ContentItem> tree, Submission submission);

        void onReset();

        void onTick(long millis);
    }

    private class LoadCommentsTask extends RetryableAsyncTask<Void, Void> {
        TreeNode<ContentItem> commentTree;
        Submission submission;
        CommentNode commentNode;

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
            notifyError(errorType);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The request asks for newest-first comments, limited by the comment limit in
                // SettingsManager.
                SortType sort = SortType.NEW;
                SubmissionRequest.Builder builder = new SubmissionRequest.Builder(username)
                        .sort(sort)
                        .m(SettingsManager.getInstance().getCommentLimit());

                submission = SubmissionSerializer.c(CommentHelper.fetchSubmission(requestData, builder.build()), sort);
                commentNode = submission.getComments();
                CommentHelper.bindComments(submission, commentNode);
                commentTree = CommentHelper.buildTree(commentNode);
                // Shares the lock with reset; the cancel check keeps a load cancelled by reset
                // from refilling the seen ids.
                synchronized (DaltaDorManager.this) {
                    if (!isCancelled()) {
                        processComments(commentTree);
                    }
                }
            } catch (Exception e) {
                // The error is classified here and reported on the UI thread in onPostExecute.
                errorType = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A cancelled or stopped load neither notifies the listener nor starts a countdown,
            // which ends the cycle.
            if (isCancelled() || !running) {
                return;
            }
            if (errorType != null) {
                onError(null, errorType);
            } else if (commentTree != null && submission != null) {
                notifyComments(commentTree, submission);
            }
            // The countdown starts after both errors and successes, so the stream keeps trying
            // after a failed load.
            startCountdown();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The listener is reset before every load, including the first one.
            notifyReset();
        }
    }
}
