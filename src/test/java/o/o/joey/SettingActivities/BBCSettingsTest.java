/*
 * Drives the default-sort settings screen through Robolectric. The test opens the sort picker
 * dialog and clicks the entry for top sort. It then checks the label on the screen and the label
 * on a second, freshly built settings activity, so the choice has to be stored and not only drawn.
 * The stub server starts once for the whole class, before any test runs.
 */
package o.o.joey.SettingActivities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.dean.jraw.paginators.SearchSort;

import o.o.joey.AppTestSupport;
import o.o.joey.R;
import search.SearchHelper;

@RunWith(RobolectricTestRunner.class)
public class BBCSettingsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void theChosenDefaultSortIsKeptAndShown() throws Exception {
        AppTestSupport.startProviders();
        BBCSettings settings = Robolectric.buildActivity(BBCSettings.class).setup().get();
        settings.findViewById(R.id.default_sort_clickable).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The entry is found by the label that SearchHelper gives for SearchSort.TOP, so the click
        // does not depend on where the item sits in the dialog.
        AppTestSupport.withText(dialog.getWindow().getDecorView(), SearchHelper.getSortLabel(SearchSort.TOP, settings)).performClick();
        // The test polls until the label changes instead of asserting straight away, because the
        // text view may be updated after the click returns.
        AppTestSupport.idleUntil(() -> "Top".equals(((TextView) settings.findViewById(R.id.default_sort_textview)).getText().toString()));
        assertEquals("Top", ((TextView) settings.findViewById(R.id.default_sort_textview)).getText().toString());

        // This new activity has only the stored preference to go on, so finding "Top" here shows
        // the pick outlived the first screen.
        BBCSettings reopened = Robolectric.buildActivity(BBCSettings.class).setup().get();
        assertEquals("Top", ((TextView) reopened.findViewById(R.id.default_sort_textview)).getText().toString());
    }
}
