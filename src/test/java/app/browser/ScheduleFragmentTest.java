/*
 * Robolectric tests of ScheduleFragment. They plant a parsed page in its static cache by
 * reflection, host the fragment in SearchActivity and check what the screen shows. One test
 * expects only the upcoming row to be listed and sent to the calendar; the other expects the
 * table-changed error when the page has no table.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.CalendarContract;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import o.o.joey.Activities.SearchActivity;
import o.o.joey.AppTestSupport;
import o.o.joey.R;

/**
 * The schedule is scraped from old.reddit.com, an outside page: the test gives the fragment the
 * page as if it had just been fetched, then reads the events and adds one to the calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {
    /**
     * Runs once, before any test of the class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void upcomingAmasFromTheScheduleTableGoToTheCalendar() throws Exception {
        AppTestSupport.startProviders();
        // The upcoming row is dated three days from now (3 * 86400000 ms) in the US "MMMM d yyyy"
        // format, so it is in the future whenever the test runs; the second row is long past and
        // should be left out.
        String day = new SimpleDateFormat("MMMM d yyyy", Locale.US).format(new Date(System.currentTimeMillis() + 3 * 86400000L));
        String page = "<html><body><p>AMA times (GMT-5:00)</p><table><tbody>"
                + "<tr><th>Date</th><th>Time</th><th>AMA</th><th>Who</th></tr>"
                + "<tr><td>" + day + "</td><td>2 PM</td><td>I keep the north light</td><td>bob</td></tr>"
                + "<tr><td>January 1 2001</td><td>2 PM</td><td>A past AMA</td><td>carol</td></tr>"
                + "</tbody></table></body></html>";
        // The two static fields are set by reflection before the fragment is added, so the
        // fragment finds this page and a current cache time when it starts.
        Field cached = ScheduleFragment.class.getDeclaredField("cachedPage");
        cached.setAccessible(true);
        cached.set(null, Jsoup.parse(page));
        Field time = ScheduleFragment.class.getDeclaredField("cacheTime");
        time.setAccessible(true);
        time.set(null, System.currentTimeMillis());

        // The host activity gets a search_query extra of ama, and commitNow attaches the fragment
        // before the next line runs.
        FragmentActivity host = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search_query", "ama")).setup().get();
        ScheduleFragment schedule = new ScheduleFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, schedule).commitNow();
        // Waits for the rows to appear before reading; the screen text is passed as the assertion
        // message, so a failure shows what was on screen.
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(host).contains("I keep the north light"));
        String text = AppTestSupport.screenText(host);
        assertTrue(text, text.contains("I keep the north light"));
        assertTrue(text, !text.contains("A past AMA"));

        RecyclerView list = AppTestSupport.findList(schedule.getView());
        // Child 0 is the upcoming row because the past row is filtered out; clicking its calendar
        // button should start an insert intent, which Robolectric records instead of launching.
        list.getChildAt(0).findViewById(R.id.calendarplusImageView).performClick();
        Intent calendar = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(calendar);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        // The title is the AMA column with " AMA" added, and the description is the Who column.
        assertEquals("I keep the north light AMA", calendar.getStringExtra("title"));
        assertEquals("bob", calendar.getStringExtra("description"));
    }

    @Test
    public void aPageWithoutTheScheduleTableShowsTheTableChangedError() throws Exception {
        AppTestSupport.startProviders();
        Field cached = ScheduleFragment.class.getDeclaredField("cachedPage");
        cached.setAccessible(true);
        cached.set(null, Jsoup.parse("<html><body><p>No schedule this week.</p></body></html>"));
        Field time = ScheduleFragment.class.getDeclaredField("cacheTime");
        time.setAccessible(true);
        time.set(null, System.currentTimeMillis());

        FragmentActivity host = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search_query", "ama")).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ScheduleFragment()).commitNow();
        // The expected message is read from the resources, so the check follows any change to its
        // wording.
        String error = host.getString(R.string.error_schedule_table_change);
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(host).contains(error));
        String text = AppTestSupport.screenText(host);
        assertTrue(text, text.contains(error));
    }
}
