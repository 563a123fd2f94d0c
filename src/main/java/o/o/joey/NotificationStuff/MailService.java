/*
 * Worker that checks the signed-in account's unread inbox and posts one mail notification when new
 * mail appears. doWork exits early when the interval setting is negative, no account is signed in
 * or the device is offline. Otherwise it starts login with itself as callback and waits up to 20
 * seconds for onLoginFinished to pass the RedditClient through a one-slot queue. It fetches one
 * page of up to 25 unread messages and compares their full names with the set saved under
 * LAST_MESSAGES_LIST in the MAIL_SERVICE preferences; only an ID missing from that set leads to a
 * notification. After notifying, the saved set is replaced with the current IDs so the same
 * messages do not notify again. The notification opens Messages on the unread view and offers a
 * mark-as-read action that MailReaderService handles.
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
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.dean.jraw.models.Message;

import o.o.joey.Activities.Messages;
import o.o.joey.R;



import org.apache.commons.lang3.StringUtils;

import app.accounts.AccountManager2;
import app.filter4.SubmissionFilter;
import app.settings.AppSettings;
import app.util5.AppUtils;
import app.util5.ConnectivityHelper;
import app.util5.ErrorMessageSanitizer;
import app.util5.PostUtils;
import app.util5.ErrorClassifier;
import net.dean.jraw.RedditClient;
import net.dean.jraw.paginators.InboxPaginator;
import net.dean.jraw.paginators.Paginator;

public class MailService extends Worker implements AccountManager2.LoginCallback {

    public MailService(Context context, WorkerParameters params){
        super(context, params);
    }

    RedditClient redditClient;

    /**
     * Set at the start of each doWork run rather than in the constructor, so it is null before
     * doWork runs.
     */
    Context appContext;

    SharedPreferences prefs;

    /**
     * Capacity 1, so only the first client from onLoginFinished is kept; a second add throws and
     * is swallowed.
     */
    ArrayBlockingQueue<RedditClient> clientQueue = new ArrayBlockingQueue<>(1);

    @Override
    public void onLoginFinished(List<Exception> exceptions, RedditClient client) {
        synchronized (this) {
            ErrorClassifier.classifyAll(exceptions);

            try {
                // A null client makes add throw NullPointerException, which is swallowed, leaving
                // the poll in doWork to time out and return retry().
                clientQueue.add(client);
            } catch (Exception e) {}
        }
    }

    @Override
    public ListenableWorker.Result doWork() {
        // A negative mailCheckInterval ends the run before any network or preference access, and
        // success() means WorkManager does not retry it.
        if (AppSettings.mailCheckInterval < 0) {
            return ListenableWorker.Result.success();
        }

        try {
            appContext = getApplicationContext();
            prefs = appContext.getSharedPreferences("MAIL_SERVICE", Context.MODE_PRIVATE);

            // Being signed out or offline counts as a finished run, not a failure, so neither case
            // is retried.
            if(!AccountManager2.getInstance().isLoggedIn()) {
                return ListenableWorker.Result.success();
            }

            if (!ConnectivityHelper.isOnline(true)) {
                return ListenableWorker.Result.success();
            }

            AccountManager2.getInstance().authenticate(appContext, false, this);

            // On a 20 s timeout, this path returns retry() instead of the success() used by every other
            // exit.
            redditClient = clientQueue.poll(20, TimeUnit.SECONDS);
            if(redditClient == null) {
                return ListenableWorker.Result.retry();
            }

            Paginator<Message> paginator = new InboxPaginator(redditClient, "unread");
            paginator.setLimit(25);
            SubmissionFilter.updateHideState(paginator, false);

            final List<Message> messages = new ArrayList<Message>();
            // Only the first page is read, so at most 25 messages are considered per run, however
            // many are unread.
            if (paginator.hasNext()) {
                messages.addAll(paginator.next());
            }

            // The full names serve both as the key compared with the saved set and as the IDs
            // handed to MailReaderService.
            String[] messageIDs = new String[messages.size()];
            for (int i = 0; i < messages.size(); i++) {
                messageIDs[i] = messages.get(i).getFullName();
            }

            // An empty inbox returns before the saved set is read or written, so that set stays as
            // it was.
            if (messages.isEmpty()) {
                return ListenableWorker.Result.success();
            }

            Set<String> oldIDS = new HashSet<>();
            // If reading the stored set throws, the key is removed and oldIDS stays empty, so
            // every fetched message counts as new.
            try {
                oldIDS = prefs.getStringSet("LAST_MESSAGES_LIST", new HashSet<String>());
            } catch (Exception e){
                prefs.edit().remove("LAST_MESSAGES_LIST").apply();
            }

            boolean oneUnreadMessageFound = false;

            //find if there are unread messages
            for (int i = 0; i < messageIDs.length; i++) {
                //We found a message id we haven't shown notification for
                if (!oldIDS.contains(messageIDs[i])) {
                    //There is at least one unread message
                    oneUnreadMessageFound = true;
                }
            }

            // Example: with saved {a, b}, fetching {a, b} returns here, while fetching {a, c}
            // carries on and notifies with both a and c listed.
            if (!oneUnreadMessageFound) {
                return ListenableWorker.Result.success();
            }

            NotificationManager manager = (NotificationManager) appContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(appContext, Messages.class);
            intent.putExtra("where_messages", "unread");
            // CLEAR_TOP with SINGLE_TOP brings an existing Messages activity forward, clears the
            // activities above it and hands it this intent instead of creating another.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // There is no FLAG_UPDATE_CURRENT here, so a matching PendingIntent that already
            // exists keeps its extras; the where_messages value is the same every time anyway.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    appContext, 1, intent, PendingIntent.FLAG_IMMUTABLE);

            Intent markAsReadIntent = new Intent(appContext, MailReaderService.class);
            markAsReadIntent.putExtra("mail_reader_extra", messageIDs);
            // FLAG_UPDATE_CURRENT matters here because the ID array changes per run; without it,
            // an earlier PendingIntent with request code 99 would keep the old IDs.
            PendingIntent markAsReadPI = PendingIntent.getService(appContext, 99,
                    markAsReadIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification;

            //Single mail
            if (messages.size() == 1) {

                // Single message: the title names the author, or the subreddit when the author is
                // blank, and the expanded text is the message's plain text rendered from HTML.
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                String title;
                if (!StringUtils.isBlank(messages.get(0).getAuthor())) {
                    bigTextStyle.setBigContentTitle(appContext.getString(R.string.mail_notification_from_title, messages.get(0).getAuthor()));
                    title = appContext.getString(R.string.mail_notification_from_title, messages.get(0).getAuthor());
                } else {
                    bigTextStyle.setBigContentTitle(appContext.getString(R.string.mail_notification_via_title, messages.get(0).getSubreddit()));
                    title = appContext.getString(R.string.mail_notification_via_title, messages.get(0).getSubreddit());
                }
                bigTextStyle.bigText(Html.fromHtml(PostUtils.getMessagePlainText(messages.get(0))));
                // The summary line shows the signed-in username, so the user can tell which
                // account the mail belongs to.
                bigTextStyle.setSummaryText(AccountManager2.getInstance().getUsername());

                // The channel ID comes from the mail_channel_id string, and the ticker passes a
                // count of 1.
                notification = new NotificationCompat.Builder(appContext, AppUtils.getString2(R.string.mail_channel_id))
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launcher))
                        .setSmallIcon(R.drawable.mail_png)
                        .setTicker(appContext.getString(R.string.mail_notification_ticker, 1))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(Html.fromHtml(PostUtils.getMessagePlainText(messages.get(0))))
                        .setStyle(bigTextStyle)
                        .addAction(R.drawable.mark_as_read,
                                appContext.getString(R.string.mail_notification_mark_as_read), markAsReadPI)
                        .build();

            } else {

                // Several messages: one inbox line per fetched message, each prefixed in bold with
                // u/author or, when the author is blank, r/subreddit.
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                int numMessages;
                // Uses the account's getInboxCount() when it is positive; otherwise the number fetched.
                // For example, getInboxCount() of 0 with 3 messages gives 3.
                if(AccountManager2.getInstance().getLoggedInAccount() != null
                        && AccountManager2.getInstance().getLoggedInAccount().getInboxCount() != null
                        && AccountManager2.getInstance().getLoggedInAccount().getInboxCount() > 0) {
                    numMessages = AccountManager2.getInstance().getLoggedInAccount().getInboxCount();
                } else {
                    numMessages = messages.size();
                }
                // The same label serves as title, expanded title and ticker, and numMessages also
                // goes into setContentInfo.
                String inboxLable = appContext.getString(R.string.mail_notification_ticker, numMessages);
                inboxStyle.setBigContentTitle(inboxLable);
                inboxStyle.setSummaryText(AccountManager2.getInstance().getUsername());
                for (Message message : messages) {

                    if (!StringUtils.isBlank(message.getAuthor())) {
                        inboxStyle.addLine(Html.fromHtml("<b>" + "u/" + message.getAuthor() + "</b>: "
                                + PostUtils.getMessagePlainText(message)));
                    } else {
                        inboxStyle.addLine(Html.fromHtml("<b>" + "r/" + message.getSubreddit() + "</b>: "
                            + PostUtils.getMessagePlainText(message)));
                    }
                }

                // The collapsed text shows only the first message, in the same u/ or r/ form as
                // the inbox lines.
                Spanned quickResponseText = new SpannableStringBuilder("");
                if (!StringUtils.isBlank(messages.get(0).getAuthor())) {
                    quickResponseText = Html.fromHtml("<b>" + "u/" + messages.get(0).getAuthor() + "</b>: "
                            + PostUtils.getMessagePlainText(messages.get(0)));
                } else {
                    String subreddit = messages.get(0).getSubreddit();
                    quickResponseText = Html.fromHtml("<b>" + "r/" + subreddit + "</b>: "
                            + PostUtils.getMessagePlainText(messages.get(0)));
                }

                notification = new NotificationCompat.Builder(appContext, AppUtils.getString2(R.string.mail_channel_id))
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launcher))
                        .setSmallIcon(R.drawable.mail_png)
                        .setTicker(inboxLable)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentText(quickResponseText)
                        .setContentTitle(inboxLable)
                        .setStyle(inboxStyle)
                        .addAction(R.drawable.mark_as_read,
                                appContext.getString(R.string.mail_notification_mark_all_as_read), markAsReadPI)
                        .setContentInfo(Integer.toString(numMessages))
                        .build();
            }


            // Sound and vibration defaults are added only when their settings are on; with both
            // off, neither is added to defaults.
            if (AppSettings.mailNotifSound) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (AppSettings.mailNotifVibrate) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }

            // The ID is fixed, so each new notification replaces the previous one, and
            // MailReaderService cancels by this same ID.
            manager.notify(879324, notification);

            // The saved set is replaced rather than added to, so an ID that leaves the unread page
            // and later comes back counts as new again.
            Set<String> newIDs = new HashSet<>();
            for (int i = 0; i < messageIDs.length; i++) {
                newIDs.add(messageIDs[i]);
            }
            prefs.edit().putStringSet("LAST_MESSAGES_LIST", newIDs).apply();
        } catch (Exception e) {
            // Failures are recorded, and the method still returns success(), the same as a normal
            // finish.
            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
        }
        return ListenableWorker.Result.success();
    }
}
