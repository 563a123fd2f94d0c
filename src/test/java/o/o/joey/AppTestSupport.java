package o.o.joey;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import redditstub.RedditServer;

/**
 * What the app's tests share: the Reddit-like server on this machine, the start-up providers that
 * Android runs with the application, and reading what a screen shows.
 */
public final class AppTestSupport {
    private static RedditServer server;

    private AppTestSupport() {
    }

    /** Starts the server once for the test run and points the app's setting at it. */
    public static synchronized RedditServer server() throws java.io.IOException {
        if (server == null) {
            server = RedditServer.start(Integer.getInteger("reddit.port", 0));
            System.setProperty("reddit.base.url", "http://127.0.0.1:" + server.port());
        }
        return server;
    }

    /** Android starts the manifest's providers with the application; Robolectric does not. */
    public static void startProviders() {
        Robolectric.setupContentProvider(InitializationProvider.class, "o.o.joey.androidx-startup");
    }

    /** Runs the main looper, with the clock, until the condition holds or ten seconds pass. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /**
     * Answers the dialog that asks for a download folder: taps its button, and picks a folder of
     * the device in the picker that it starts, which is returned.
     */
    public static Intent chooseDownloadFolder(Activity activity) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent picker = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        return picker;
    }

    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    public static void collectText(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectText(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The first text view under the view that shows exactly this text. */
    public static TextView withText(View v, CharSequence text) {
        if (v instanceof TextView && text.toString().contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first list under the view that has an adapter and shows rows. */
    public static RecyclerView findList(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null && ((RecyclerView) v).getChildCount() > 0) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findList(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
