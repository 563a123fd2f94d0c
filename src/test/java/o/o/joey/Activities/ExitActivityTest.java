/*
 * Checks three things: ExitActivity.start with false launches ExitActivity in a cleared task, the
 * intent carries an exit flag of false, and the activity asks to finish as soon as it is created.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
    @Test
    public void startClearsTheTaskAndKeepsTheProcessWhenAsked() {
        Application app = RuntimeEnvironment.getApplication();
        ExitActivity.start(app, false);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The default of true makes the assertion fail if the extra is missing, so false must be
        // stored explicitly.
        assertFalse(intent.getBooleanExtra("EXTRA_SYS_EXIT", true));

        // Only create is run, so finishing must already have been requested during onCreate.
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }
}
