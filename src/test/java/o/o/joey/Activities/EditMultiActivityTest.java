/*
 * Tests EditMultiActivity for a signed-in user. After alice signs in and the subscription load
 * reports completion, her multi "learning" must list its subreddits, each with a Remove label. A
 * subreddit typed into the floating button's dialog must then be added on the server, which the
 * test confirms by reading the multi's JSON. The dialog is used twice: once confirmed with its
 * positive button, and once with the keyboard's Go action.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.accounts.FeatureFlags;
import o.o.joey.AppTestSupport;
import o.o.joey.R;
import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class EditMultiActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void listsTheMultisSubredditsAndAddsATypedOne() throws Exception {
        AppTestSupport.startProviders();
        // Locals captured by the anonymous listener and by the lambda must be effectively final,
        // so the flag lives inside an AtomicBoolean.
        AtomicBoolean subscriptionsLoaded = new AtomicBoolean();
        FeatureFlags.SubscriptionListener listener = new FeatureFlags.SubscriptionListener() {
            @Override
            public void onSubscriptionsChanged() {
            }

            @Override
            public void onUpdateComplete() {
                subscriptionsLoaded.set(true);
            }
        };
        // The listener is registered before signIn so that the completion of the sign-in's
        // subscription load cannot be missed.
        FeatureFlags.getInstance().addSubscriptionListener(listener);
        LoginActivityTest.signIn("alice");
        // the user opens the screen after the sign-in's subscription load, which resets the multireddit cache
        AppTestSupport.idleUntil(subscriptionsLoaded::get);
        // EXTRA_GALNONIA carries the multi's name, "learning".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMultiActivity.class).putExtra("EXTRA_GALNONIA", "learning");
        EditMultiActivity edit = Robolectric.buildActivity(EditMultiActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(edit).contains("askscience"));
        // Matching the exact sequence checks both the subreddits' order and that each row carries
        // its own Remove label.
        assertTrue(AppTestSupport.screenText(edit), AppTestSupport.screenText(edit).contains("askscience\nRemove\nscience\nRemove\n"));

        edit.findViewById(R.id.fab).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("news");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Polling the multi's server URL shows whether the addition reached the server, not only
        // the screen.
        String multi = RedditServer.baseUrl() + "/api/multi/user/alice/m/learning";
        AppTestSupport.idleUntil(() -> read(multi).contains("\"news\""));
        assertTrue(read(multi), read(multi).contains("\"news\""));
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is built from the same format resource, with the subreddit and the multi
        // name as its arguments.
        assertEquals(edit.getString(R.string.add_sub_to_multi_success, "news", "learning"), ShadowToast.getTextOfLatestToast());

        // the keyboard's Go key of the same dialog adds the typed subreddit too
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        edit.findViewById(R.id.fab).performClick();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("pics");
        // The editor's Go action is triggered directly, as the keyboard key would, with no button
        // press.
        dialog.getInputEditText().onEditorAction(EditorInfo.IME_ACTION_GO);
        AppTestSupport.idleUntil(() -> read(multi).contains("\"pics\""));
        assertTrue(read(multi), read(multi).contains("\"pics\""));
    }

    /**
     * Returns the body as compact JSON, or the exception's text if the read fails, so polling
     * never throws and a failed read simply doesn't match.
     */
    private static String read(String url) {
        try {
            return new ObjectMapper().readTree(new URL(url)).toString();
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }
}
