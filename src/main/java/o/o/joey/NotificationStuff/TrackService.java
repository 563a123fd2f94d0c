/*
 * Background work that checks tracked posts for new comments and posts one summary notification.
 * doWork asks the account layer to log in, then blocks until onLoginFinished drops the resulting
 * client into a single-slot queue. With that client it fetches the tracked submissions and
 * subtracts each monitor's stored comment count from the current count. It then compares the
 * per-post results with the map saved by the previous run. A notification is shown only when that
 * map changed, and the new map is saved after every run that gets that far, so identical results
 * on the next run stay silent.
 */
package o.o.joey.NotificationStuff;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.accounts.AccountManager2;
import app.elmevel.ElmeVelManager;
import app.filter4.SubmissionFilter;
import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.ErrorMessageSanitizer;
import app.util5.UiHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.apache.commons.lang3.StringEscapeUtils;

import store.SubmissionStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import joey.jacksonModels.SubmissionMonitor;

import net.dean.jraw.models.Submission;

import o.o.joey.Activities.ElmeVelActivity;
import o.o.joey.R;

import org.json.JSONObject;
import net.dean.jraw.RedditClient;
import net.dean.jraw.paginators.Paginator;
import net.dean.jraw.paginators.SpecificPaginator;



public class TrackService extends Worker implements AccountManager2.LoginCallback {
    /**
     * Preference key under which the last per-post new-comment counts are kept as one JSON object
     * string.
     */
    private static final String PREF_KEY_LAST_NEW_COMMENTS = "PREF_KEY_LAST_NEW_COMMENTS";
    /**
     * Assigned in doWork before the login; getLastNewComments returns an empty map while it is
     * still null.
     */
    SharedPreferences prefs;
    /**
     * Capacity of one: the first client delivered by onLoginFinished is kept, and any later add
     * fails and is dropped by the catch there.
     */
    ArrayBlockingQueue<RedditClient> resultQueue = new ArrayBlockingQueue<>(1);
    RedditClient request;
    Context context;

    public TrackService(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Reads the stored JSON object back into a map from submission full name to new-comment count.
     * Any parse or cast failure is swallowed, so the caller gets the entries copied before it, or
     * an empty map. With nothing stored, the default "{}" also gives an empty map.
     */
    private Map<String, Integer> getLastNewComments() {
        Map<String, Integer> commentIdMap = new HashMap<>();

        try {
            if (prefs != null) {

                String lastNewCommentsString = prefs.getString(PREF_KEY_LAST_NEW_COMMENTS, new JSONObject().toString());

                JSONObject jsonObject = new JSONObject(lastNewCommentsString);
                for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    Integer value = (Integer) jsonObject.get(key);
                    commentIdMap.put(key, value);
                }
            }
        } catch (Exception e) {

        }

        return commentIdMap;
    }

    /**
     * Writes the map as a single JSON string under the shared key, replacing the previous run's
     * counts. Exceptions are swallowed, so a failed save only makes the next run compare against
     * older data.
     */
    private void saveLastNewComments(Map<String, Integer> commentIdMap) {
        try {

            JSONObject jsonObjects = new JSONObject(commentIdMap);
            String serialized = jsonObjects.toString();


            SharedPreferences.Editor editor = prefs.edit();

            editor.remove(PREF_KEY_LAST_NEW_COMMENTS).apply();
            editor.putString(PREF_KEY_LAST_NEW_COMMENTS, serialized);
            editor.apply();

        } catch (Exception e) {

        }

    }

    @Override
    public void onLoginFinished(final List<Exception> errors, final RedditClient accountHelper) {
        // Locks on this worker while handing over the client. The client is queued even when
        // errors were reported, and doWork only checks whether something arrived.
        synchronized (this) {

            ErrorClassifier.ErrorType errorType = ErrorClassifier.classifyAll(errors);
            boolean handled = ErrorClassifier.ErrorType.UNKNOWN_HOST_EXCEPTION == errorType;
            try {
                resultQueue.add(accountHelper);

            } catch (Exception ignored) {
                // add throws IllegalStateException when the queue is full
            }

        }
    }

    @Override
    public Result doWork() {


        try {

            // A negative interval means tracking is off; returning success here keeps the work
            // from being retried.
            if (ElmeVelManager.getInstance().getTrackInterval() < 0) {
                return Result.success();
            }

            if (ElmeVelManager.getInstance().getComments().isEmpty()) {
                return Result.success();
            }

            // Context and prefs are set only after the two early exits, since those paths need
            // neither.
            context = getApplicationContext();

            prefs = context.getSharedPreferences("TRACK_SERVICE", Context.MODE_PRIVATE);

            AccountManager2.getInstance().authenticate(context, false, this);

            // Blocks this worker thread for up to 20 seconds waiting for onLoginFinished. Getting
            // no client in time is the only path that returns Result.retry().
            request = resultQueue.poll(20, TimeUnit.SECONDS);

            // Also reached when the callback delivered a null client: ArrayBlockingQueue rejects
            // null elements, that add throws and is caught, and the poll times out.
            if (request == null) {
                return Result.retry();
            }

            // Insertion order is kept, so the notification lines follow the order the paginator
            // returned.
            Set<Submission> tempSubs = new LinkedHashSet<>();
            Paginator<Submission> paginator = new SpecificPaginator(request, ElmeVelManager.getInstance().getCommentIds().toArray(new String[0]));
            paginator.setLimit(100);

            SubmissionFilter.updateHideState(paginator, AppUtils.isLoggedIn());

            // Only one call to next is made, so a single page of up to the set limit is read.
            if (paginator.hasNext()) {
                tempSubs.addAll(paginator.next());
            }

            SubmissionStore.saveAll(tempSubs, SubmissionStore.Category.newly_commented);

            int totalNewComments = 0;
            int numPosts = 0;

            Map<String, Integer> subIdToNewCommentsCount = new HashMap<>();

            for (Submission submission : tempSubs) {
                // Posts without a comment count are skipped, so they add nothing to the totals and
                // get no entry in the saved map.
                if (submission.getCommentCount() == null) {
                    continue;
                }
                SubmissionMonitor submissionMonitor = ElmeVelManager.getInstance().findComment(submission.getFullName());
                if (submissionMonitor != null) {


                    // Example: 57 comments now against a stored 50 gives 7. The difference is
                    // taken as is, so a count below the stored one yields a negative number.
                    int newCommentCount = (submission.getCommentCount() - submissionMonitor.getLastCommentCount());
                    totalNewComments += newCommentCount;
                    numPosts += 1;

                    subIdToNewCommentsCount.put(submission.getFullName(), newCommentCount);
                }
            }


            //only show notification if number of comments has changed

            boolean showNotification = false;
            Map<String, Integer> lastNewCommentsMap = getLastNewComments();


            // Example: stored {a:3} with current {a:3} stays silent, while current {a:4} or {a:3,
            // b:1} notifies. An empty current map never notifies.
            if (subIdToNewCommentsCount.size() > 0) {
                if (lastNewCommentsMap.size() != subIdToNewCommentsCount.size()) {
                    showNotification = true;
                } else {
                    for (String subKey : subIdToNewCommentsCount.keySet()) {
                        if (!UiHelper.equalsSafe(lastNewCommentsMap.get(subKey), subIdToNewCommentsCount.get(subKey))) {
                            showNotification = true;
                            break;
                        }
                    }
                }
            }

            if (showNotification) {
                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent secondIntent = new Intent(context, ElmeVelActivity.class);
                secondIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent secondPendingIntent;
                // Request code 1 with FLAG_IMMUTABLE. Tapping opens the tracking screen, and the
                // CLEAR_TOP and SINGLE_TOP flags reuse an existing instance on top.
                secondPendingIntent = PendingIntent.getActivity(context, 1, secondIntent, PendingIntent.FLAG_IMMUTABLE);


                // The ticker joins two plural strings: one chosen by the number of posts with a
                // monitor, one by the summed new comments.
                final String ticker = context.getResources().getQuantityString(R.plurals.plural_tracker_ticker_1, numPosts, numPosts) + context.getResources().getQuantityString(R.plurals.plural_tracker_ticker_2, totalNewComments, totalNewComments);

                NotificationCompat.InboxStyle bigStyle = new NotificationCompat.InboxStyle();
                bigStyle.setBigContentTitle(ticker);

                Spanned fullSpanned = new SpannableStringBuilder("");

                List<Submission> newSubs = new ArrayList<>(tempSubs);

                // Lists at most the first 10 submissions in fetched order. Each line shows the
                // count looked up by full name and the title with HTML entities decoded.
                for (int i = 0, size = Math.min(10, newSubs.size()); i < size; i++) {
                    Submission currentSubmission = newSubs.get(i);
                    Spanned line = Html.fromHtml("<b>" + subIdToNewCommentsCount.get(currentSubmission.getFullName()) + " new</b>: " + StringEscapeUtils.unescapeHtml4(currentSubmission.getTitle()));
                    bigStyle.addLine(line);
                }

                try {
                    // The collapsed text repeats the first submission's line; any exception leaves
                    // the empty builder in place.
                    fullSpanned = Html.fromHtml("<b>" + subIdToNewCommentsCount.get(newSubs.get(0).getFullName()) + " new</b>: " + StringEscapeUtils.unescapeHtml4(newSubs.get(0).getTitle()));
                } catch (Exception ignored) {

                }

                Notification newInboxNotification = new NotificationCompat.Builder(context, AppUtils.getString2(R.string.track_channel_id))
                        .setContentIntent(secondPendingIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                        .setSmallIcon(R.drawable.comment_eye_outline_png)
                        .setTicker(ticker)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentText(fullSpanned)
                        .setContentTitle(ticker)
                        .setStyle(bigStyle)
                        .setContentInfo(Integer.toString(totalNewComments))
                        .build();

                // Sound and vibration are OR-ed into the built notification's defaults bits, each
                // only when its setting is on.
                if (ElmeVelManager.getInstance().isNotifySound()) {
                    newInboxNotification.defaults |= Notification.DEFAULT_SOUND;
                }
                if (ElmeVelManager.getInstance().isNotifyVibrate()) {
                    newInboxNotification.defaults |= Notification.DEFAULT_VIBRATE;
                }

                // A fixed id, so each new notification replaces the previous one instead of
                // stacking.
                mNotifyMgr.notify(32949, newInboxNotification);
            }
            // Saved even when nothing was shown, so the next run compares against this run's
            // counts.
            saveLastNewComments(subIdToNewCommentsCount);

            return Result.success();

        } catch (Exception e) {

            // Errors are reported after sanitizing, and the run still ends as success, so
            // WorkManager does not retry it.
            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));


            return Result.success();
        }

    }
}
