/*
 * Drives the trending screens under Robolectric against the local Reddit-like server started once
 * for the class. The first test hosts a TrendingListFragment in a SearchActivity and clicks the
 * first trend row. It checks the intent that click starts, then builds TrendingBBCActivity from
 * that same intent and checks its tabs and the text each tab loads. The second test hosts a
 * TrendingFragment for the popular page, detaches and reattaches it, and checks that the list
 * comes back on the rebuilt view. Each test calls startProviders before building an activity.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import o.o.joey.AppTestSupport;
import app.browser.TrendingFragment;
import app.browser.TrendingListFragment;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class TrendingBBCActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // server() only starts the stub on its first call and sets the reddit.base.url system
        // property to its port, so every test here talks to the same instance.
        AppTestSupport.server();
    }

    @Test
    public void aTrendingSearchOpensTheTrendsAsTabs() throws Exception {
        AppTestSupport.startProviders();
        // SearchActivity only hosts the fragment here; commitNow attaches the fragment
        // synchronously, so the fragment's view exists before the wait below reads it.
        SearchActivity host = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search_query", "trends")).setup().get();
        TrendingListFragment trends = new TrendingListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, trends).commitNow();
        // findList only returns a RecyclerView that has an adapter and at least one laid-out
        // child, so this waits up to ten seconds for the trends to arrive and render.
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(trends.getView()) != null);
        RecyclerView list = AppTestSupport.findList(trends.getView());
        // The click goes to the container inside the first row; the activity it starts is read
        // back from the application's shadow rather than launched.
        list.getChildAt(0).findViewById(R.id.trend_search_item_container).performClick();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TrendingBBCActivity.class.getName(), opened.getComponent().getClassName());
        // The where extra carries the clicked trend's name, here Lighthouse.
        assertEquals("Lighthouse", opened.getStringExtra("where"));

        // Building the activity from the captured intent checks the extras the list actually
        // passed, not ones made up by the test.
        TrendingBBCActivity bbc = Robolectric.buildActivity(TrendingBBCActivity.class, opened).setup().get();
        AppTestSupport.idleUntil(() -> bbc.findViewById(R.id.sliding_tab_layout) != null);
        TabLayout tabs = bbc.findViewById(R.id.sliding_tab_layout);
        // A height above zero shows the toolbar was laid out during setup, not only inflated.
        assertTrue("the toolbar shows", bbc.findViewById(R.id.toolbar).getHeight() > 0);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Science news", tabs.getTabAt(1).getText().toString());
        assertEquals(0, tabs.getSelectedTabPosition());
        // Tab content loads asynchronously, so the wait is on visible text; the assert then
        // reports the whole screen text as its failure message.
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(bbc).contains("A lighthouse at dawn"));
        assertTrue(AppTestSupport.screenText(bbc), AppTestSupport.screenText(bbc).contains("A lighthouse at dawn"));
        // Selecting the second tab must load that tab's own stories.
        tabs.getTabAt(1).select();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(bbc).contains("Bees recognise human faces"));
        assertTrue(AppTestSupport.screenText(bbc), AppTestSupport.screenText(bbc).contains("Bees recognise human faces"));
    }

    @Test
    public void thePopularPageListsSubredditsAgainWhenItsViewIsRebuilt() throws Exception {
        AppTestSupport.startProviders();
        SearchActivity host = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search_query", "trends")).setup().get();
        TrendingFragment popular = new TrendingFragment();
        Bundle args = new Bundle();
        // The fragment reads its page from the EXTRA_WHERE argument, here the popular page.
        args.putString("EXTRA_WHERE", "popular");
        popular.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, popular).commitNow();
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(popular.getView()) != null);
        assertTrue(AppTestSupport.findList(popular.getView()) != null);

        // Detaching and attaching, each committed at once, destroys and recreates the fragment's
        // view while keeping the same fragment instance, so the second wait checks that the
        // rebuilt view fills its list again.
        host.getSupportFragmentManager().beginTransaction().detach(popular).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(popular).commitNow();
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(popular.getView()) != null);
        assertTrue(AppTestSupport.findList(popular.getView()) != null);
    }
}
