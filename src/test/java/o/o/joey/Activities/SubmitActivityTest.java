/*
 * Robolectric tests of SubmitActivity posting to the stub server as signed-in alice. One test
 * starts the screen from a plain-text ACTION_SEND share, checks that the link fills the URL field,
 * submits to r/news, then checks the server's newest post and the started CommentActivity. The
 * other writes a small file, cancels the first picker, picks the file through the image tab's
 * chooser, downloads the uploaded copy back to compare bytes, and posts it to r/pics. Posts are
 * read back with ReplyActivityTest.serverAs, taking the first child of the /new listing.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import o.o.joey.AppTestSupport;
import o.o.joey.R;
import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class SubmitActivityTest {
    /**
     * Starts the shared stub server once, before the first test of the class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void aLinkSharedFromAnotherAppIsPostedAndOpened() throws Exception {
        AppTestSupport.startProviders();
        // Submitting needs a signed-in user; the post's author field confirms that alice posted
        // it.
        LoginActivityTest.signIn("alice");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setClass(RuntimeEnvironment.getApplication(), SubmitActivity.class)
                .putExtra(Intent.EXTRA_TEXT, "https://news.example/tides")
                .putExtra(Intent.EXTRA_SUBJECT, "Tide tables for the north coast");
        SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class, share).setup().get();
        assertEquals("https://news.example/tides", ((EditText) submit.findViewById(R.id.url_entry_field)).getText().toString());
        ((EditText) submit.findViewById(R.id.subreddit_entry_field)).setText("news");
        // getGlobalVisibleRect returns false for a view that is hidden or off screen, so each
        // field and the submit button must be visible.
        for (int id : new int[] {R.id.title_entry_field, R.id.url_entry_field, R.id.submitContainer}) {
            assertTrue(submit.findViewById(id).getGlobalVisibleRect(new Rect()));
        }
        submit.findViewById(R.id.submitContainer).performClick();
        // The screen finishing marks the submit as done; reading the server earlier could miss the
        // post.
        AppTestSupport.idleUntil(submit::isFinishing);

        // The first child of /r/news/new is taken to be the post just submitted.
        JsonNode post = ReplyActivityTest.serverAs("alice", "/r/news/new").path("data").path("children").path(0).path("data");
        assertEquals("Tide tables for the north coast", post.path("title").asText());
        assertEquals("https://news.example/tides", post.path("url").asText());
        assertEquals("alice", post.path("author").asText());
        // After posting, the next started activity must be the comment screen.
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(CommentActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aPickedImageIsUploadedToTheServersMediaHostAndPosted() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("alice");
        // The extension mapping lets the .png file's MIME type resolve under Robolectric.
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "harbour.png");
        // The content only has to come back unchanged from the media host.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1, 2, 3, (byte) 0xff, 0, 4};
        Files.write(picture.toPath(), bytes);

        SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class).setup().get();
        submit.findViewById(R.id.editor_actions_image).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The image action's dialog started a picker; answering it with RESULT_CANCELED means the
        // chooser read below is the one the image tab starts.
        Shadows.shadowOf(submit).receiveResult(Shadows.shadowOf(submit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ((TabLayout) submit.findViewById(R.id.fixed_tabs_submit_activity)).getTabAt(2).select();
        submit.findViewById(R.id.select_image).performClick();
        Intent chooser = Shadows.shadowOf(submit).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Returning the file's Uri as the chooser's result starts the upload.
        Shadows.shadowOf(submit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        EditText imageUrl = submit.findViewById(R.id.image_url_field);
        // The URL field is filled only after the upload has answered, so the test waits for it
        // before reading.
        AppTestSupport.idleUntil(() -> imageUrl.getText().length() > 0);
        String url = imageUrl.getText().toString();
        assertTrue(url, url.startsWith(RedditServer.baseUrl() + "/media-upload/"));
        // Downloading the URL checks that the media host stored exactly the bytes that were
        // written.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        ((EditText) submit.findViewById(R.id.subreddit_entry_field)).setText("pics");
        ((EditText) submit.findViewById(R.id.title_entry_field)).setText("The harbour at noon");
        submit.findViewById(R.id.submitContainer).performClick();
        AppTestSupport.idleUntil(submit::isFinishing);
        JsonNode post = ReplyActivityTest.serverAs("alice", "/r/pics/new").path("data").path("children").path(0).path("data");
        assertEquals("The harbour at noon", post.path("title").asText());
        // The post's url must be exactly the uploaded media's address.
        assertEquals(url, post.path("url").asText());
    }
}
