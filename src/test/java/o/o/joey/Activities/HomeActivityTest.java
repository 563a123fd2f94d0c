/*
 * Supplies helpers that other tests reuse. drawer builds the sidebar list on any running screen,
 * layout forces a fixed measure-and-layout pass, and row scrolls item by item until a row carries
 * the wanted text. The test itself signs in, expands the messages group in the drawer, and checks
 * that its mentions and compose entries start the right screens with the right extras.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.sidebar2.SidebarAdapter;
import app.sidebar2.SidebarItemsBuilder;
import o.o.joey.AppTestSupport;
import o.o.joey.R;

/**
 * The left drawer as HomeActivity builds it (HomeActivity itself stops at its signature check):
 * its adapter over the drawer items, in a list of a running screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /** The drawer list, as HomeActivity's initDrawerViews fills it, shown on the given screen. */
    public static RecyclerView drawer(Activity host) {
        // The list is built here rather than taken from HomeActivity, with the same adapter over
        // freshly reloaded drawer items.
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new SidebarAdapter(SidebarItemsBuilder.getInstance().reload()));
        host.addContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Lays the list out at once so that rows are bound before any row lookup.
        layout(list);
        return list;
    }

    /**
     * Measures and lays out the view at exactly 480 by 8000 pixels; the large height lets many
     * rows bind in a single pass.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 8000);
    }

    /** The row of the list that shows the text, scrolled into view. */
    public static View row(RecyclerView list, String text) {
        // An id of 0 makes the search cover the whole item view instead of one child view.
        return row(list, 0, text);
    }

    /** The row whose view of the id (any view for 0) shows the text, scrolled into view. */
    public static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each position and laying out again binds that row, so items beyond the
            // first screenful can be found too.
            list.scrollToPosition(i);
            layout(list);
            // A position with no bound holder is skipped.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && hasText(textId == 0 ? holder.itemView : holder.itemView.findViewById(textId), text)) {
                return holder.itemView;
            }
        }
        // Fails with the text that was sought when no row matches, and also when the adapter is
        // empty.
        throw new AssertionError("no drawer row " + text);
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly; a null view is
     * neither a TextView nor a ViewGroup, so it yields false.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theMailEntriesOfTheDrawerOpenTheirFolders() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("alice");
        Activity host = Robolectric.buildActivity(SubredditActivity.class).setup().get();
        RecyclerView list = drawer(host);
        assertNotNull(row(list, "alice"));

        // The mail entries sit under a collapsible group, and clicking its arrow expands it so the
        // mentions and compose rows can be found.
        row(list, host.getString(R.string.messages_title)).findViewById(R.id.left_drawer_expandible_item_arrow).performClick();
        row(list, host.getString(R.string.messages_mentions)).performClick();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Messages.class.getName(), opened.getComponent().getClassName());
        // The chosen folder travels as the where_messages extra.
        assertEquals("mentions", opened.getStringExtra("where_messages"));

        row(list, host.getString(R.string.messages_compose)).performClick();
        opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReplyActivity.class.getName(), opened.getComponent().getClassName());
        // The compose entry opens ReplyActivity in message mode through the extra_message flag.
        assertTrue(opened.getBooleanExtra("extra_message", false));
    }
}
