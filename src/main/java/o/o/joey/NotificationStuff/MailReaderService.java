/*
 * Marks inbox messages as read when the notification action is used. onHandleIntent cancels the
 * mail notification, using the same fixed ID MailService posts under, and stops with a toast when
 * offline. It then starts login with itself as callback and blocks up to 20 seconds on a one-slot
 * queue until onLoginFinished hands over the RedditClient. With a client, the IDs from
 * mail_reader_extra go to InboxManager.setRead; without one it returns silently. Any exception is
 * logged and shown as a toast.
 */
package o.o.joey.NotificationStuff;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.accounts.AccountManager2;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import o.o.joey.R;


import app.util5.ConnectivityHelper;
import app.util5.ErrorClassifier;
import app.util5.UiHelper;
import net.dean.jraw.RedditClient;

public class MailReaderService extends IntentService implements AccountManager2.LoginCallback {

    public MailReaderService(){
        super(MailReaderService.class.getSimpleName());
    }

    RedditClient redditClient;
    /**
     * Capacity 1, so only the first client is kept; a second add throws, and onLoginFinished
     * swallows that.
     */
    ArrayBlockingQueue<RedditClient> clientQueue = new ArrayBlockingQueue<>(1);

    @Override
    public void onLoginFinished(List<Exception> exceptions, RedditClient client) {
        synchronized (this) {
            ErrorClassifier.classifyAll(exceptions);

            try {
                // A null client makes add throw NullPointerException, which is swallowed, so the
                // poll in onHandleIntent times out and returns.
                clientQueue.add(client);
            } catch (Exception e) {}
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(879324);
            if(!ConnectivityHelper.isOnline(true)) {
                UiHelper.showLongToast(getApplicationContext().getString(R.string.error_mailreader)
                + "\n" + getApplicationContext().getString(R.string.error_no_internet_toast), 3);
                return;
            }

            Bundle data = intent.getExtras();
            // Without this extra the notification is still cancelled, but nothing is marked read.
            if (data != null && data.containsKey("mail_reader_extra")) {
                AccountManager2.getInstance().authenticate(getApplicationContext(), false, this);
                String[] mailIDs = data.getStringArray("mail_reader_extra");

                redditClient = clientQueue.poll(20, TimeUnit.SECONDS);
                if(redditClient == null) {
                    return;
                }

                net.dean.jraw.managers.InboxManager messageReader = new net.dean.jraw.managers.InboxManager(redditClient);
                // A null or empty ID array skips setRead, even after a successful login.
                if(mailIDs != null && mailIDs.length != 0) {
                    messageReader.setRead(true, mailIDs);
                }
            }
        } catch (Exception e){
            Log.e(MailReaderService.class.getSimpleName(), "Marking messages as read failed", e);
            UiHelper.showLongToast(getApplicationContext().getString(R.string.error_mailreader), 3);
        }
    }
}
