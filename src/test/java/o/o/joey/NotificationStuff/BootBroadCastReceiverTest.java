/*
 * Runs the boot-to-notification path end to end under Robolectric. The stub server, the start-up
 * providers, a validated network and a signed-in user are set up in that order before
 * BootBroadCastReceiver receives ACTION_BOOT_COMPLETED. The unread count is first read from the
 * server through an InboxPaginator on the app's client, so that the notification title can be
 * checked against it. The mark-read intent is taken from the notification's first action and run
 * by building MailReaderService directly. login and validatedNetwork are public static helpers.
 */
package o.o.joey.NotificationStuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.util.Arrays;

import net.dean.jraw.http.oauth.Credentials;
import net.dean.jraw.paginators.InboxPaginator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.accounts.AccountManager2;
import app.subreddits.AuthConfig;
import o.o.joey.AppTestSupport;
import redditstub.RedditServer;

/**
 * After boot the receiver schedules the mail check; the worker shows the signed-in user's unread
 * messages from the server in one notification, whose action marks them read on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BootBroadCastReceiverTest {

    /** Signs in as the user the way LoginActivity ends: the redirect's code exchanged for a token. */
    public static void login(String user) throws Exception {
        AccountManager2 am = AccountManager2.getInstance();
        // getRedditClient can be null until start-up work finishes, so this waits for it;
        // startProviders must therefore run before login.
        AppTestSupport.idleUntil(() -> am.getRedditClient() != null);
        // The user name travels in the redirect's code, e.g. code-alice for alice, and
        // onLoginSuccess stores the exchanged OAuth data as the signed-in account.
        am.onLoginSuccess(am.getRedditClient().getOAuthHelper().fetchOAuthData(RedditServer.baseUrl() + "/?code=code-" + user,
                Credentials.installedApp(AuthConfig.getClientId(), AuthConfig.getRedirectUri())));
    }

    /** WorkManager runs network-bound work only on a validated network. */
    public static void validatedNetwork(Context app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Both capabilities are set on the active network; without them the scheduled mail check
        // would not be run.
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void bootSchedulesTheMailCheckWhoseNotificationListsAndMarksTheUnreadMessages() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        Context app = RuntimeEnvironment.getApplication();
        validatedNetwork(app);
        login("alice");
        int unread = new InboxPaginator(AccountManager2.getInstance().getRedditClient(), "unread").next().size();
        // With more than one unread message the expected title has the plural form, e.g. 2 new
        // messages.
        assertTrue(unread > 1);

        new BootBroadCastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 879324 is the id the mail notification is posted under; the wait covers WorkManager
        // running the scheduled work.
        AppTestSupport.idleUntil(() -> Shadows.shadowOf(nm).getNotification(879324) != null);
        Notification n = Shadows.shadowOf(nm).getNotification(879324);
        assertNotNull(n);
        assertEquals(unread + " new messages", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        String lines = Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertTrue(lines, lines.contains("u/bob: Are you coming to the photo walk on Saturday?"));

        // getSavedIntent recovers the intent inside the action's PendingIntent, which is handed to
        // a directly built MailReaderService instead of being sent.
        Intent markRead = Shadows.shadowOf(n.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildService(MailReaderService.class, markRead).create().startCommand(0, 1);
        // Marking read must cancel the notification and empty the server's unread inbox, checked
        // with a fresh paginator each time because a paginator's next advances it.
        AppTestSupport.idleUntil(() -> Shadows.shadowOf(nm).getNotification(879324) == null);
        AppTestSupport.idleUntil(() -> new InboxPaginator(AccountManager2.getInstance().getRedditClient(), "unread").next().isEmpty());
        assertEquals(0, new InboxPaginator(AccountManager2.getInstance().getRedditClient(), "unread").next().size());
    }
}
