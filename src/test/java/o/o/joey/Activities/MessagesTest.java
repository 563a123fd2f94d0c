/*
 * Drives the Messages screen against the local server after a user signs in, checking which pager
 * tab opens, what each tab lists and when the mark-all-as-read menu item exists.
 * AppTestSupport.server() runs once for the class, and each test calls startProviders() and signIn
 * before building the activity, since the screen loads as the signed-in user. Tab positions are
 * fixed numbers here, so reordering the tabs breaks these tests. The second test also reads the
 * server's unread list directly through ReplyActivityTest.serverAs, to show that the click really
 * changed server state.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test in the class, so the server and its data are shared by both
        // tests.
        AppTestSupport.server();
    }

    @Test
    public void theDrawersFolderOpensOnItsTabWithTheServersMessages() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("alice");
        // The "mentions" value of the where_messages extra picks which tab the screen opens on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Messages.class).putExtra("where_messages", "mentions");
        Messages messages = Robolectric.buildActivity(Messages.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(messages).contains("u/alice knows about this."));
        String text = AppTestSupport.screenText(messages);
        // Opening on mentions lands on pager position 4.
        assertEquals(4, ((ViewPager) messages.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(text, text.contains("u/alice knows about this.") && text.contains("from: carol"));
        // The photo-walk message is on another tab, so it must not show while the mentions tab is
        // current.
        assertTrue(text, !text.contains("photo walk"));
        // A height above zero means the first row's overflow button was actually laid out, not
        // only inflated.
        assertTrue(AppTestSupport.findList(messages.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.message_card_overflow).getHeight() > 0);

        ViewPager pager = messages.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        // Switching tabs loads that tab's messages on a later pass, so the test waits for the text
        // before reading.
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(messages).contains("photo walk on Saturday"));
        text = AppTestSupport.screenText(messages);
        assertTrue(text, text.contains("Are you coming to the photo walk on Saturday?"));
    }

    @Test
    public void markAllAsReadShowsOnTheInboxAndUnreadTabsAndReadsTheMessagesOnTheServer() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("alice");
        Messages messages = Robolectric.buildActivity(Messages.class).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(messages).contains("photo walk on Saturday"));
        // The menu item is present on the tab that is shown first.
        assertNotNull(Shadows.shadowOf(messages).getOptionsMenu().findItem(R.id.mark_all_as_read));
        ViewPager pager = messages.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        // Idling the main looper lets the menu be rebuilt for the new tab before it is checked.
        ShadowLooper.idleMainLooper();
        // Tab 2 drops the item; tab 1 brings it back.
        assertNull(Shadows.shadowOf(messages).getOptionsMenu().findItem(R.id.mark_all_as_read));
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertNotNull(Shadows.shadowOf(messages).getOptionsMenu().findItem(R.id.mark_all_as_read));
        // There must be unread messages before the click, or the later check for zero would prove
        // nothing.
        assertTrue(ReplyActivityTest.serverAs("alice", "/message/unread").path("data").path("children").size() > 0);

        messages.findViewById(R.id.mark_all_as_read).performClick();
        // idleUntil takes a lambda that cannot throw checked exceptions, so the network call's
        // exception is wrapped in a RuntimeException.
        AppTestSupport.idleUntil(() -> {
            try {
                return ReplyActivityTest.serverAs("alice", "/message/unread").path("data").path("children").size() == 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(0, ReplyActivityTest.serverAs("alice", "/message/unread").path("data").path("children").size());
    }
}
