package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class VAATest {
    /**
     * The rewarded-video screen asks for a video. While the ads SDK is still starting it says so
     * and closes; once it has started, no video is served, so the screen says that, and its button
     * closes the screen.
     */
    @Test
    public void aVideoThatIsNotServedEndsWithAMessageAndNoReward() throws Exception {
        AppTestSupport.startProviders();
        VAA first = Robolectric.buildActivity(VAA.class).setup().get();
        AppTestSupport.idleUntil(first::isFinishing);
        assertEquals(first.getString(R.string.video_ad_init_pending), ShadowToast.getTextOfLatestToast());

        VAA screen = Robolectric.buildActivity(VAA.class).setup().get();
        String failed = screen.getString(R.string.video_ad_failed_to_load);
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && AppTestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), failed) != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(AppTestSupport.withText(dialog.getWindow().getDecorView(), failed));
        assertFalse(screen.isFinishing());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(screen.isFinishing());
    }
}
