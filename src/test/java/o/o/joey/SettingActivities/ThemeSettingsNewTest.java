/*
 * Tests the theme settings screen together with `ThemeManager`, the singleton the screen reads and
 * writes. Each test starts the server and providers first. The tests then either tap the screen's
 * views or rewrite the stored theme preferences. The upgrade test clears the singleton's static
 * `instance` field by reflection, so the next `getInstance` loads everything again from those
 * preferences.
 */
package o.o.joey.SettingActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import o.o.joey.AppTestSupport;
import o.o.joey.R;
import theme.ThemeConfig;
import theme.ThemeList;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsNewTest {
    @Test
    public void colourNavBarSwitchIsStoredForTheTheme() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        ThemeSettingsNew screen = Robolectric.buildActivity(ThemeSettingsNew.class).setup().get();
        CompoundButton toggle = screen.findViewById(R.id.color_nav_bar_switch);
        // Comparing against the stored value before the click lets the test pass whichever value
        // was stored.
        boolean before = ThemeManager.getInstance().getColorNavBar();
        assertEquals(before, toggle.isChecked());

        toggle.performClick();
        assertEquals(!before, ThemeManager.getInstance().getColorNavBar());
    }

    /** The post menu's "load theme" opens the screen previewing a theme, which can become the main one. */
    @Test
    public void aPreviewedThemeBecomesTheMainTheme() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        String main = ThemeManager.getInstance().getTheme().getName();
        // Ends up as the last listed theme whose name differs from the main one. If the list held
        // only the main theme, it would stay null.
        String other = null;
        for (ThemeConfig theme : ThemeManager.getInstance().getThemeList().getThemes()) {
            if (!theme.getName().equals(main)) {
                other = theme.getName();
            }
        }
        Intent load = new Intent(RuntimeEnvironment.getApplication(), ThemeSettingsNew.class)
                .putExtra("EXTRA_PREVIEW_THEME_NAME", other);
        ThemeSettingsNew screen = Robolectric.buildActivity(ThemeSettingsNew.class, load).setup().get();
        assertEquals(other, ((TextView) screen.findViewById(R.id.preview_theme_textview)).getText().toString());

        // A height above zero shows the preview-to-main control was laid out in preview mode
        // before it is clicked.
        assertTrue(screen.findViewById(R.id.preview_to_main).getHeight() > 0);
        screen.findViewById(R.id.preview_to_main).performClick();
        assertEquals(other, ThemeManager.getInstance().getTheme().getName());
    }

    /** Each theme picker gives its list the dialog's room: the first theme shows down to its Delete. */
    @Test
    public void themePickersShowTheFirstThemeWhole() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        ThemeSettingsNew screen = Robolectric.buildActivity(ThemeSettingsNew.class).setup().get();
        for (int row : new int[] {R.id.main_theme_clickable, R.id.preview_theme_clickable, R.id.alternate_theme_clickable}) {
            screen.findViewById(row).performClick();
            // Runs the work the click posted, so `getLatestDialog` returns the dialog this row
            // opened rather than the previous one.
            ShadowLooper.idleMainLooper();
            RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.recyclerView);
            View first = list.getChildAt(0);
            // The row's top plus the Delete button's bottom, measured inside the row, is where
            // Delete ends in the list. For example, top 0 with Delete bottom 120 in a list 400
            // high passes, while top 300 with bottom 120 fails.
            assertTrue(first.getTop() + first.findViewById(R.id.delete_theme).getBottom() <= list.getHeight());
        }
    }

    /** The Material You theme upgrade keeps a theme that the user saved under a built-in name. */
    @Test
    public void theThemeUpgradeKeepsAThemeTheUserEdited() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        // Edits the live list's Teal entry, then stores the whole list as JSON under the key the
        // manager keeps themes in. `commit` writes synchronously, so the edit is stored before the
        // manager is rebuilt.
        ThemeList stored = ThemeManager.getInstance().getThemeList();
        for (ThemeConfig theme : stored.getThemes()) {
            if (theme.getName().equals("Teal")) {
                theme.setPrimaryColor("#123456");
            }
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("THEME_PREFS", 0).edit()
                .putString("PREF_EXTRA_THEME_LIST", new ObjectMapper().writeValueAsString(stored)).commit();
        // Clearing the migrated flag makes the next load run the upgrade.
        ThemeManager.getInstance().setThemesMigrated(false);

        // Setting the private static `instance` to null forces `getInstance` to build a new
        // manager from the preferences just written. The assertions then read that upgraded
        // result.
        Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals("#123456", ThemeManager.getInstance().getThemeByName("Teal").getPrimaryColor());
        assertTrue(ThemeManager.getInstance().areThemesMigrated());
    }
}
