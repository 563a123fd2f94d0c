/*
 * Applies votes, saves, hides and reports to reddit contributions. Each public entry point first
 * updates ContentStateCache so the UI shows the change at once, then starts a background task that
 * sends the request through the logged-in client. Votes and single saves are tracked per
 * contribution in two WeakHashMaps of weak task references, so a newer request on the same
 * contribution cancels the one still running. Vote eligibility flows from getVoteState through
 * canVote into isVotable. Report tasks record a classified failure in the background and show a
 * success or failure toast from onPostExecute on the UI thread.
 */
package app.actions;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import net.dean.jraw.managers.AccountManager;
import net.dean.jraw.models.Contribution;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Submission;

import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import app.comments2.ContributionFeedFragment;

import app.core.CollectionUtils;
import app.core.DialogUtils;
import app.util5.ErrorClassifier;
import app.util5.ResourceUtils;
import app.util5.RetryableAsyncTask;

import app.accounts.AccountManager2;

import app.notify.ContentStateCache;

import org.apache.commons.lang3.BooleanUtils;

import api.ApiError;
import app.reddit.model.Vote;


public class ContributionActions {
    /**
     * Largest number of submissions sent in one save request by SaveSubmissionsTask.
     */
    public static int batchSize = 25;
    /**
     * Executor shared with AccountManager2; vote, single-save and hide tasks all run on it.
     */
    public static Executor executor = AccountManager2.executor;
    /**
     * Used by saveContribution. Weak keys let an entry vanish once the contribution is no longer
     * referenced, and the weak value does not keep a finished task alive.
     */
    private static WeakHashMap<PublicContribution, WeakReference<AsyncTask>> pendingVotes = new WeakHashMap<>();
    /**
     * Used by doubleTapVote to find and cancel the previous task for the same contribution.
     */
    private static WeakHashMap<PublicContribution, WeakReference<AsyncTask>> pendingSaves = new WeakHashMap<>();

    /**
     * Null or empty input returns before the cache is touched. This task runs on
     * ContributionFeedFragment.executor, not on this class's executor.
     */
    public static void saveSubmissions(boolean save, Submission... submissions) {
        if (submissions == null || submissions.length == 0) {
            return;
        }
        for (Submission submission : submissions) {
            ContentStateCache.setContributionSaved(submission, save);
        }
        new SaveSubmissionsTask(save, submissions).startOn(ContributionFeedFragment.executor);
    }

    /**
     * Shows the double-tap tutorial snackbar, records the vote in ContentStateCache, cancels any
     * task still stored for this contribution, then stores and starts the new VoteTask.
     */
    public static void doubleTapVote(Vote voteDirection, PublicContribution contribution, Context context, View view) {
        TutorialMaster.showTextSnackbar(TutorialMaster.oneDayMillis, "DTV", ResourceUtils.getString(R.string.tutorial_double_tap_vote_msg), false);
        ContentStateCache.setVote(contribution, voteDirection);
        // The stored reference may be null or already cleared by the garbage collector, so both
        // are checked before cancel(true), which also allows interrupting the running request.
        if (pendingSaves.containsKey(contribution)) {
            WeakReference<AsyncTask> ref = pendingSaves.get(contribution);
            if (ref != null) {
                AsyncTask prev = ref.get();
                if (prev != null) {
                    prev.cancel(true);
                }
            }
        }
        RetryableAsyncTask task = new VoteTask(voteDirection, contribution, context, view);
        // Stored before starting so that the next call on the same contribution can find and
        // cancel it.
        pendingSaves.put(contribution, new WeakReference<AsyncTask>(task));
        task.startOn(executor);
    }

    /**
     * The login check comes first, so a logged-out user viewing an archived submission gets
     * NOT_VOTABLE_LOGGED_OUT. The submission must be non-null here; isVotable checks for null
     * before reaching this.
     */
    public static VoteState getVoteState(Submission submission) {
        if (!AccountManager2.getInstance().isLoggedIn()) {
            return VoteState.NOT_VOTABLE_LOGGED_OUT;
        }

        // isArchived may return null, and BooleanUtils.isTrue treats null as false, so an unknown
        // archive state counts as votable.
        if (BooleanUtils.isTrue(submission.isArchived())) {
            return VoteState.NOT_VOTABLE_ARCHIVED;
        }

        return VoteState.VOTABLE;
    }

    /**
     * Null, or an isTrue isLocked() flag, is never votable; otherwise the result of canVote applies.
     */
    public static boolean isVotable(Submission submission) {
        if (submission == null) {
            return false;
        }
        if (BooleanUtils.isTrue(submission.isLocked())) {
            return false;
        } else if (!canVote(submission)) {
            return false;
        }

        return true;
    }

    /**
     * True only for VOTABLE; unlike isVotable this does not look at the locked flag.
     */
    public static boolean canVote(Submission submission) {
        return getVoteState(submission) == VoteState.VOTABLE;
    }

    /**
     * Same pattern as doubleTapVote: the cache changes first, then a running task stored for this
     * contribution in pendingVotes is cancelled before the new save or unsave task is stored and
     * started.
     */
    public static void saveContribution(PublicContribution contribution, boolean save, Context context) {
        ContentStateCache.setContributionSaved(contribution, save);
        if (pendingVotes.containsKey(contribution)) {
            WeakReference<AsyncTask> ref = pendingVotes.get(contribution);
            if (ref != null) {
                AsyncTask prev = ref.get();
                if (prev != null) {
                    prev.cancel(true);
                }
            }
        }
        RetryableAsyncTask task = new SaveContributionTask(contribution, save, context);
        pendingVotes.put(contribution, new WeakReference<AsyncTask>(task));
        task.startOn(executor);
    }

    /**
     * Largest number of submissions sent in one hide request.
     */
    public static int hideBatchSize = 25;

    /**
     * The hidden state changes locally first; the request then runs on executor.
     */
    public static void markHidden(boolean hide, Submission... submissions) {
        // Null or empty input returns without changing the cache. Unlike the other actions, this
        // starts a plain AsyncTask through executeOnExecutor.
        if (submissions == null || submissions.length == 0) {
            return;
        }
        for (Submission submission : submissions) {
            ContentStateCache.setSubmissionHidden(submission, hide);
        }
        new HideSubmissionsTask(hide, submissions).executeOnExecutor(executor);
    }

    /**
     * Single-submission form of markHidden.
     */
    public static void setHidden(boolean hide, Submission submission) {
        markHidden(hide, submission);
    }

    /**
     * Replying and acting on a submission need a login and a submission that is neither archived
     * nor locked.
     */
    public static boolean canInteract(Submission submission) {
        // A null flag from isArchived or isLocked counts as false, so only an explicit true blocks
        // interaction.
        if (submission == null || !AccountManager2.getInstance().isLoggedIn()) {
            return false;
        }
        return !BooleanUtils.isTrue(submission.isArchived()) && !BooleanUtils.isTrue(submission.isLocked());
    }

    /**
     * Hides or shows submissions on the server, hideBatchSize at a time. Failures are dropped and
     * nothing is sent when logged out.
     */
    public static class HideSubmissionsTask extends AsyncTask<Void, Void, Void> {
        /**
         * True sends /api/hide, false sends /api/unhide.
         */
        boolean hide;
        Submission[] submissions;

        public HideSubmissionsTask(boolean hide, Submission... submissions) {
            this.hide = hide;
            this.submissions = submissions;
        }

        @Override
        protected Void doInBackground(Void... params) {
            AccountManager2 accounts = AccountManager2.getInstance();
            // Login and client are checked again here because the login state can change between
            // scheduling and running.
            if (!accounts.isLoggedIn() || accounts.getRedditClient() == null || submissions == null) {
                return null;
            }
            // For example, 60 submissions are split into chunks of 25, 25 and 10, giving three
            // requests.
            for (Submission[] batch : CollectionUtils.partition(submissions, hideBatchSize)) {
                // The full names of a batch are joined with commas into a single "id" form field.
                StringBuilder ids = new StringBuilder();
                for (Submission submission : batch) {
                    if (ids.length() > 0) {
                        ids.append(',');
                    }
                    ids.append(submission.getFullName());
                }
                Map<String, String> form = new HashMap<>();
                form.put("id", ids.toString());
                try {
                    // Each batch has its own try, so a failed request is ignored and the remaining
                    // batches are still sent.
                    accounts.getRedditClient().postJson(hide ? "/api/hide" : "/api/unhide", form);
                } catch (Exception e) {
                }
            }
            return null;
        }
    }

    public enum VoteState {
        VOTABLE,
        NOT_VOTABLE_ARCHIVED,
        NOT_VOTABLE_LOGGED_OUT
    }

    /**
     * Saves or unsaves submissions on the server; onError is empty, so failures leave no visible
     * trace and the cache keeps the optimistic state.
     */
    public static class SaveSubmissionsTask extends RetryableAsyncTask<Void, Void> {
        boolean save;
        Submission[] submissions;

        public SaveSubmissionsTask(boolean save, Submission... submission) {
            this.submissions = submission;
            this.save = save;
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (AccountManager2.getInstance().isLoggedIn()) {
                // One try covers all batches, so an exception in one batch skips every batch after
                // it.
                try {
                    // With more than one submission, they are batched by batchSize; for example,
                    // 30 become 25 and 5, and a batch of 25 goes to setSaved as batch[0] plus the
                    // remaining 24 as varargs.
                    if (submissions != null && submissions.length > 1) {
                        // send the submissions in batches of batchSize
                        for (Submission[] batch : CollectionUtils.partition(submissions, batchSize)) {
                            if (batch != null && batch.length > 1) {
                                AccountManager accountManager = new AccountManager(redditClient);
                                accountManager.setSaved(save, batch[0], Arrays.copyOfRange(batch, 1, batch.length));
                            } else if (batch != null && batch.length > 0) {
                                AccountManager accountManager = new AccountManager(redditClient);
                                // A one-element batch uses the single-argument overload because
                                // there is nothing to pass as the rest.
                                accountManager.setSaved(save, batch[0]);
                            }
                        }
                    } else if (submissions != null && submissions.length > 0) {
                        // Exactly one submission needs no batching.
                        AccountManager accountManager = new AccountManager(redditClient);
                        accountManager.setSaved(save, submissions[0]);
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }
    }

    /**
     * The failure field is set in doInBackground and read in onPostExecute, which chooses the
     * toast.
     */
    public static class ReportUserTask extends RetryableAsyncTask<Void, Void> {
        String user;
        String reason;
        ErrorClassifier.ErrorType failure;

        public ReportUserTask(String user, String reason) {
            this.user = user;
            this.reason = reason;
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
            // A logged-in user sees the report failure toast; otherwise the user is asked to log
            // in.
            if (AccountManager2.getInstance().isLoggedIn()) {
                DialogUtils.showToast(R.string.report_fail_msg);

            } else {
                DialogUtils.showToast(R.string.login_to_action, 6);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Throwing here sends the logged-out case through ErrorClassifier and the normal
                // error path; onError then shows the login toast because the user is not logged
                // in.
                if (!AccountManager2.getInstance().isLoggedIn()) {
                    throw new NullPointerException();
                }
                Map<String, String> args = new HashMap<>();
                args.put("user", user);
                args.put("reason", reason);
                // Posts the user and reason form fields to /api/report_user.
                redditClient.execute(redditClient.request().post(args).path("/api/report_user").build());
            } catch (Exception e) {
                failure = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onError is called with a null ApiError; only the classified error type is available
            // here.
            if (failure != null) {
                onError(null, failure);
            } else {
                DialogUtils.showToast(R.string.report_success_msg);
            }
        }
    }


    /**
     * Same flow as ReportUserTask, but there is no login check before the request; a logged-out
     * failure still ends in the login toast through onError.
     */
    public static class ReportContributionTask extends RetryableAsyncTask<Void, Void> {
        Contribution contribution;
        String reason;
        ErrorClassifier.ErrorType failure;

        public ReportContributionTask(Contribution contribution, String reason) {
            this.contribution = contribution;
            this.reason = reason;
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
            if (AccountManager2.getInstance().isLoggedIn()) {
                DialogUtils.showToast(R.string.report_fail_msg);

            } else {
                DialogUtils.showToast(R.string.login_to_action, 6);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                AccountManager accountManager = new AccountManager(redditClient);
                accountManager.report(contribution, reason);
            } catch (Exception e) {
                failure = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (failure != null) {
                onError(null, failure);
            } else {
                DialogUtils.showToast(R.string.report_success_msg);
            }
        }
    }

    /**
     * Sends one vote. Request failures are swallowed and onError is empty, so the cached vote
     * stays whatever the outcome.
     */
    private static class VoteTask extends RetryableAsyncTask<Void, Void> {

        Vote direction;
        PublicContribution contribution;
        Context context;
        View view;

        public VoteTask(Vote direction, PublicContribution contribution, Context context, View view) {
            this.direction = direction;
            this.contribution = contribution;
            this.context = context;
            this.view = view;
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (AccountManager2.getInstance().isLoggedIn()) {
                try {
                    AccountManager accountManager = new AccountManager(redditClient);
                    accountManager.vote(contribution, direction);
                } catch (Exception e) {
                }
            } else {
                // When logged out, no request is made and a login toast is shown instead.
                DialogUtils.showToast(R.string.error_vote_login, 6);
            }

            return null;
        }
    }


    /**
     * A failure is stored in the inherited errorType field and passed to onError from
     * onPostExecute; onError is empty here, so a failed save has no visible effect.
     */
    private static class SaveContributionTask extends RetryableAsyncTask<Void, Void> {
        PublicContribution contribution;
        Context context;
        boolean save;

        public SaveContributionTask(PublicContribution contribution, boolean save, Context context) {
            this.contribution = contribution;
            this.context = context;
            this.save = save;
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The save flag chooses between save and unsave on a fresh AccountManager.
                if (save) {
                    AccountManager accountManager = new AccountManager(redditClient);
                    accountManager.save(contribution);
                } else {
                    AccountManager accountManager = new AccountManager(redditClient);
                    accountManager.unsave(contribution);
                }
            } catch (Exception e) {
                errorType = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (errorType != null) {
                onError(null, errorType);
            }
        }
    }
}
