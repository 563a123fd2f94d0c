/*
 * Provides signIn, the login helper that other screen tests call, and tests both the sign-in and
 * the drawer's account rows. signIn loads the server's authorization page and finds the user's
 * link with a regex over its HTML. It hands that link to the screen's WebViewClient, then waits
 * for an account-change callback and the new username. The drawer test signs in two accounts and
 * switches between them through the header and the account rows. It removes one account through
 * its confirm dialog and checks that the add-account row's remove button brings up no dialog.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.accounts.AccountManager2;
import o.o.joey.AppTestSupport;
import o.o.joey.R;
import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /**
     * Signs the user in the way the login screen does: the server's authorization page, the
     * user's link on it, the redirect caught by the screen's WebViewClient.
     */
    public static LoginActivity signIn(String user) throws Exception {
        // Building the screen starts loading the authorization URL into its WebView, and the
        // shadow records that URL.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView web = login.findViewById(R.id.webView);
        AppTestSupport.idleUntil(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null);
        String page = Shadows.shadowOf(web).getLastLoadedUrl();
        // The page must be the stub server's authorize endpoint before its HTML is fetched.
        assertTrue(page, page.startsWith(RedditServer.baseUrl() + "/api/v1/authorize"));
        String html;
        // The page HTML is read with a plain HTTP request, because the shadowed WebView only
        // records the URL.
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the href of the anchor whose text is the user name followed by the start of a
        // closing tag.
        Matcher link = Pattern.compile("href=\"([^\"]+)\">" + user + "<").matcher(html);
        assertTrue(html, link.find());
        // Set by the listener's onAccountChanged, so the wait below knows that an account change
        // was reported.
        AtomicBoolean changed = new AtomicBoolean();
        AccountManager2.AccountListener listener = new AccountManager2.AccountListener() {
            @Override
            public void onAccountsUpdated() {
            }

            @Override
            public void onAccountChanged(boolean firstLoad) {
                changed.set(true);
            }
        };
        // The listener is registered before the redirect is handed over, so the change cannot be
        // missed.
        AccountManager2.getInstance().addListener(listener);
        // Passing the link to shouldOverrideUrlLoading plays the redirect the screen intercepts;
        // the screen completes the sign-in from there.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        // Both conditions are needed: the callback alone could come from another change, and the
        // name alone could still match from an earlier sign-in.
        AppTestSupport.idleUntil(() -> changed.get() && user.equals(AccountManager2.getInstance().getUsername()));
        assertTrue(changed.get());
        return login;
    }

    @Test
    public void theRedirectOfTheServersPageSignsTheAccountIn() throws Exception {
        AppTestSupport.startProviders();
        LoginActivity login = signIn("alice");
        // A successful sign-in finishes the login screen.
        assertTrue(login.isFinishing());
        AccountManager2 accounts = AccountManager2.getInstance();
        assertEquals("alice", accounts.getUsername());
        assertTrue(accounts.isLoggedIn());
        assertEquals("alice", accounts.getRedditClient().me().getFullName());
        // alice does not subscribe to the app's subreddit: her loaded subscriptions bring the prompt
        String offer = login.getString(R.string.subscribe_content);
        // The prompt appears only after the subscriptions load, so the test waits for a dialog
        // that holds the offer text.
        AppTestSupport.idleUntil(() -> AppTestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), offer) != null);
        assertNotNull(AppTestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), offer));
    }

    @Test
    public void theDrawersAccountRowsSwitchAndRemoveAccounts() throws Exception {
        AppTestSupport.startProviders();
        signIn("alice");
        signIn("bob");
        AccountManager2 accounts = AccountManager2.getInstance();
        assertTrue(accounts.getAccountNames().containsAll(Arrays.asList("alice", "bob")));
        Activity host = Robolectric.buildActivity(SubredditActivity.class).setup().get();
        RecyclerView drawer = HomeActivityTest.drawer(host);

        // Clicking the current account's header opens the account list, so the other accounts'
        // rows can be found.
        HomeActivityTest.row(drawer, R.id.currentusername, "bob").findViewById(R.id.drawer_top).performClick();
        HomeActivityTest.row(drawer, R.id.accountname, "alice").performClick();
        // Switching accounts is asynchronous; the name of the logged-in account confirms the
        // switch.
        AppTestSupport.idleUntil(() -> accounts.getLoggedInAccount() != null && "alice".equals(accounts.getLoggedInAccount().getFullName()));
        assertEquals("alice", accounts.getUsername());
        assertEquals("alice", accounts.getRedditClient().me().getFullName());

        HomeActivityTest.row(drawer, R.id.accountname, "bob").findViewById(R.id.remove).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(accounts.getAccountNames().contains("bob"));
        assertEquals("alice", accounts.getUsername());

        // The account list closed and opened again: the add-account row's "+" removes no account
        for (int i = 0; i < 2; i++) {
            // Lets the drawer settle for a second before each header click, so the account list
            // closes and then reopens.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            HomeActivityTest.row(drawer, R.id.currentusername, "alice").findViewById(R.id.drawer_top).performClick();
        }
        // The latest dialog before the click; a new dialog from the add row's remove button would
        // replace it.
        android.app.Dialog removeDialog = ShadowDialog.getLatestDialog();
        HomeActivityTest.row(drawer, R.id.accountname, host.getString(R.string.add_account_logged_in)).findViewById(R.id.remove).performClick();
        assertSame(removeDialog, ShadowDialog.getLatestDialog());
        // The current account is still present after that click.
        assertTrue(accounts.getAccountNames().contains("alice"));
    }
}
