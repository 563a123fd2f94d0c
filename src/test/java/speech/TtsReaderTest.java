/*
 * Opens a comment thread, taps one comment's speaker button and checks what Robolectric's
 * `ShadowTextToSpeech` was asked to say. The server is started once for the whole class. The test
 * completes the engine's initialisation itself and waits for speech. It then re-lays out the
 * window to check that the next-segment control has a height.
 */
package speech;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.speech.tts.TextToSpeech;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.comments.CommentPresenterTest;
import app.joey.Tutorial.TutorialMaster;
import o.o.joey.Activities.CommentActivity;
import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class TtsReaderTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /**
     * A comment's speaker button hands its text to the device's text-to-speech engine once it is
     * ready; the segments it speaks follow the app's word pattern, so the first one starts the
     * comment.
     */
    @Test
    public void theSpeakerButtonReadsTheCommentAloud() throws Exception {
        AppTestSupport.startProviders();
        TutorialMaster.getPrefs().markShown("TVQT");
        CommentActivity comments = CommentPresenterTest.open("s0");
        CommentPresenterTest.row(comments, "Beautiful light.").findViewById(R.id.commentnode_tts).performClick();
        AppTestSupport.idleUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(tts);
        ShadowTextToSpeech shadow = Shadow.extract(tts);
        // Calls the stored init listener with SUCCESS by hand. Speech is expected only after this.
        shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AppTestSupport.idleUntil(() -> shadow.getLastSpokenText() != null);
        String spoken = shadow.getLastSpokenText();
        // The spoken segment must be a non-empty prefix of the comment, such as "Beautiful" or the
        // whole "Beautiful light.".
        assertTrue(spoken, !spoken.isEmpty() && "Beautiful light.".startsWith(spoken));
        View root = comments.getWindow().getDecorView();
        // Measure and layout are run by hand at the window's current size, so controls shown since
        // the last pass get a height; without this `tts_next` could still report 0.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        assertTrue(comments.findViewById(R.id.tts_next).getHeight() > 0);
    }
}
