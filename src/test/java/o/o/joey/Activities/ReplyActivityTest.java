/*
 * Drives ReplyActivity with the markdown editor on. One test composes a private message, one picks
 * a GIF and two pictures to upload into the text, one inserts a table, and one replies to a post
 * and then edits it. Each test checks the result on the local server through serverAs, which gets
 * its own token for the given user instead of using the app's session. pickAndInsert answers the
 * file chooser the editor starts and accepts the insert-link dialog, returning the link that was
 * inserted.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.shawnlin.numberpicker.NumberPicker;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import app.accounts.AccountManager2;
import app.util5.ContributionCache;
import app.prefs.StatePrefs;
import net.dean.jraw.models.Submission;
import o.o.joey.AppTestSupport;
import o.o.joey.R;
import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class ReplyActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /** What the server answers the user at the path, read with a token of its own. */
    public static JsonNode serverAs(String user, String path) throws Exception {
        // setDoOutput(true) turns this connection into a POST; the authorization-code grant with
        // code "code-" plus the user name returns that user's token.
        HttpURLConnection token = (HttpURLConnection) new URL(RedditServer.baseUrl() + "/api/v1/access_token").openConnection();
        token.setDoOutput(true);
        token.getOutputStream().write(("grant_type=authorization_code&code=code-" + user).getBytes(StandardCharsets.UTF_8));
        String access = new ObjectMapper().readTree(token.getInputStream()).path("access_token").asText();
        // A plain GET with the user's bearer token.
        HttpURLConnection get = (HttpURLConnection) new URL(RedditServer.baseUrl() + path).openConnection();
        get.setRequestProperty("Authorization", "bearer " + access);
        return new ObjectMapper().readTree(get.getInputStream());
    }

    @Test
    public void aMessageComposedFromTheDrawerReachesTheRecipient() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("alice");
        // The markdown editor setting decides which editor controls are shown, such as the bold
        // button checked below.
        StatePrefs.getInstance().setMarkdownEditor(true);
        // extra_message opens the screen as a new private message with recipient and subject
        // fields.
        Intent compose = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class).putExtra("extra_message", true);
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, compose).setup().get();
        ((EditText) reply.findViewById(R.id.username_edittext)).setText("bob");
        ((EditText) reply.findViewById(R.id.subject_edittext)).setText("Lighthouse prints");
        ((EditText) reply.findViewById(R.id.ReplyEditor)).setText("I have two prints for you.");
        // Each control must have a height above zero, meaning it is laid out and not hidden.
        for (int id : new int[] {R.id.username_edittext, R.id.ReplyEditor, R.id.bold, R.id.submitContainer}) {
            assertTrue(reply.findViewById(id).getHeight() > 0);
        }
        reply.findViewById(R.id.submitContainer).performClick();
        // The activity finishes once the send succeeds, so finishing means the message went
        // through.
        AppTestSupport.idleUntil(reply::isFinishing);
        assertTrue(reply.isFinishing());

        // The newest message in the recipient's list is child 0.
        JsonNode sent = serverAs("bob", "/message/messages").path("data").path("children").path(0).path("data");
        assertEquals("alice", sent.path("author").asText());
        assertEquals("Lighthouse prints", sent.path("subject").asText());
        assertEquals("I have two prints for you.", sent.path("body").asText());
    }

    @Test
    public void aGifAndTwoPicturesPickedInTheEditorAreUploadedToTheirHostsAndTheirLinksSent() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("alice");
        StatePrefs.getInstance().setMarkdownEditor(true);
        // The MimeTypeMap singleton starts out empty under Robolectric, so these extensions are
        // mapped so the picked files get an image type.
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("gif", "image/gif");
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wave.gif");
        // A tiny GIF whose header gives width 32 and height 24 as little-endian pairs; the checks
        // further down expect the host to report the same size.
        Files.write(gif.toPath(), new byte[] {'G', 'I', 'F', '8', '9', 'a', 32, 0, 24, 0, 0, 0, 0, ';'});
        Intent compose = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class).putExtra("extra_message", true);
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, compose).setup().get();
        reply.findViewById(R.id.editor_actions_gif).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        String link = pickAndInsert(reply, gif);

        assertTrue(link, link.startsWith("https://zalnomex.com/"));
        EditText editor = reply.findViewById(R.id.ReplyEditor);
        // The inserted text is a markdown link with the URL as both its label and its target:
        // "[url](url)".
        assertEquals("[" + link + "](" + link + ")", editor.getText().toString());
        // The id is the part of the link after the host prefix, and the server's gfycats endpoint
        // gives the size it recorded.
        JsonNode item = new ObjectMapper().readTree(new URL(RedditServer.baseUrl() + "/zalnomex/v1/gfycats/"
                + link.substring("https://zalnomex.com/".length()))).path("gfyItem");
        assertEquals(32, item.path("width").asInt());
        assertEquals(24, item.path("height").asInt());

        for (String name : new String[] {"pier.png", "dune.jpg"}) {
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            // The second byte varies with the file name's first letter, so the two pictures
            // differ.
            Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', (byte) name.charAt(0), (byte) 0xff, 0});
            // The shadow clock is moved forward one second between picks, so the two uploads
            // happen at different clock times.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            reply.findViewById(R.id.editor_actions_image).performClick();
            String url = pickAndInsert(reply, picture);
            assertTrue(editor.getText().toString(), editor.getText().toString().contains("[" + url + "](" + url + ")"));
            try (InputStream in = new URL(url.replace("https://", "http://")).openStream()) {
                assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
            }
        }
        // The editor text is saved before sending, so the message body can be compared with it
        // exactly.
        String text = editor.getText().toString();
        ((EditText) reply.findViewById(R.id.username_edittext)).setText("bob");
        ((EditText) reply.findViewById(R.id.subject_edittext)).setText("A wave and two pictures");
        reply.findViewById(R.id.submitContainer).performClick();
        AppTestSupport.idleUntil(reply::isFinishing);
        assertEquals(text, serverAs("bob", "/message/messages").path("data").path("children").path(0).path("data").path("body").asText());
    }

    @Test
    public void aTablePickedInTheMarkdownEditorHasThePickedRowsAndColumns() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("alice");
        StatePrefs.getInstance().setMarkdownEditor(true);
        Intent compose = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class).putExtra("extra_message", true);
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, compose).setup().get();
        // The table button opens a dialog with two number pickers.
        reply.findViewById(R.id.table).performClick();
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.horizontal_number_picker)).setValue(2);
        ((NumberPicker) picker.findViewById(R.id.vertical_number_picker)).setValue(3);
        // With the horizontal picker at 2 and the vertical at 3, the table has 2 rows (R1, R2) and
        // 3 columns (C1 to C3). The "---" line goes after the first row, and the whole table is
        // set off by blank lines before and after.
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("\n\nR1C1 | R1C2 | R1C3\n--- | --- | ---\nR2C1 | R2C2 | R2C3\n\n",
                ((EditText) reply.findViewById(R.id.ReplyEditor)).getText().toString());
    }

    /** Answers the chooser that the editor started with the file and inserts the uploaded file's link. */
    private static String pickAndInsert(ReplyActivity reply, File file) throws Exception {
        // The editor started the file chooser for a result, and here it gets that result back.
        Intent chooser = Shadows.shadowOf(reply).getNextStartedActivityForResult().intent;
        // RESULT_OK with the file's URI as data makes the editor upload that file.
        Shadows.shadowOf(reply).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The insert dialog with its link_url field shows up only after the upload, so the test
        // waits for it.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.link_url) != null);
        MaterialDialog insert = (MaterialDialog) ShadowDialog.getLatestDialog();
        String link = ((EditText) insert.findViewById(R.id.link_url)).getText().toString();
        // Accepting the dialog puts the link into the editor.
        insert.getActionButton(DialogAction.POSITIVE).performClick();
        return link;
    }

    @Test
    public void aReplyToAPostIsPostedUnderItAndTheOwnerEditsThePost() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("carol");
        StatePrefs.getInstance().setMarkdownEditor(true);
        // The user's newest post in r/askscience, fetched as that user.
        JsonNode post = serverAs("carol", "/r/askscience/new").path("data").path("children").path(0).path("data");
        Submission submission = AccountManager2.getInstance().getRedditClient().getSubmission(post.path("id").asText());
        // The activity finds its target through extra_contribution_token, so the submission is put
        // in ContributionCache under that key first.
        ContributionCache.getInstance().putContribution("post-token", submission);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class).putExtra("extra_contribution_token", "post-token");
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        // Reply mode shows the text of the post being replied to.
        assertTrue(AppTestSupport.screenText(reply).contains(post.path("selftext").asText()));
        ((EditText) reply.findViewById(R.id.ReplyEditor)).setText("Thanks, that explains it.");
        reply.findViewById(R.id.submitContainer).performClick();
        AppTestSupport.idleUntil(reply::isFinishing);
        // The comments listing is an array: index 0 holds the post and index 1 holds its comments.
        JsonNode comments = serverAs("carol", "/comments/" + post.path("id").asText()).path(1).path("data").path("children");
        assertTrue(comments.toString(), comments.toString().contains("\"body\":\"Thanks, that explains it.\""));

        // The same intent is reused with the edit flag and the current body added, which opens the
        // screen in edit mode for the same post.
        intent.putExtra("extra_edit_submission", true).putExtra("extra_body", post.path("selftext").asText());
        ReplyActivity edit = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.ReplyEditor)).setText("Scattering favours short wavelengths; why blue and not violet?");
        edit.findViewById(R.id.submitContainer).performClick();
        AppTestSupport.idleUntil(edit::isFinishing);
        // Index 0 of the listing holds the post, so its selftext shows the edit.
        JsonNode edited = serverAs("carol", "/comments/" + post.path("id").asText()).path(0).path("data").path("children").path(0).path("data");
        assertEquals("Scattering favours short wavelengths; why blue and not violet?", edited.path("selftext").asText());
        // The token cache holds posts weakly; the post stays in use to the end, as a feed keeps it.
        assertEquals(post.path("id").asText(), submission.getId());
    }
}
