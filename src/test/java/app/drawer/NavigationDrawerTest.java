/*
 * Runs drawer rows inside real activities, with the stub server, the billing stub and remote
 * config's test values standing in for outside services. The first test places a hand-built list
 * of drawer items in a SidebarAdapter on an about-settings screen, taps each row through tap, and
 * checks the intent each one starts, following the bug report through to a post on the server. The
 * second seeds an in-app purchase before a subreddit screen opens, then checks the entitlement,
 * the feed, the banner frame and the drawer. clearConfig resets both test hooks after each test,
 * so a seeded value cannot carry into the next one.
 */
package app.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.joey.Billing.BillingManager;
import app.sidebar2.SidebarAdapter;
import o.o.joey.Activities.HomeActivityTest;
import o.o.joey.Activities.InternalBrowserActivity;
import o.o.joey.Activities.LoginActivityTest;
import o.o.joey.Activities.ReplyActivityTest;
import o.o.joey.Activities.SubredditActivity;
import o.o.joey.Activities.SubredditActivityTest;
import o.o.joey.Activities.SubmitActivity;
import o.o.joey.AppTestSupport;
import o.o.joey.R;
import o.o.joey.SettingActivities.AboutSettings;

/**
 * The drawer's FAQ and feedback rows, as the drawer builder adds them for a signed-in user, in
 * the drawer's adapter on a running screen (the home screen stops at its signature check).
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @After
    public void clearConfig() {
        FirebaseRemoteConfig.setTestValue("CHUR", null);
        BillingClient.setTestPurchase(BillingClient.SkuType.INAPP, null);
    }

    /**
     * Forces an exact 480 by 2000 pixel measure and layout so the list lays out its children even
     * if the host window gave it no size. Without this, findViewHolderForAdapterPosition could
     * return null.
     */
    private static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /**
     * Clicks the row at an adapter position and returns the next started intent, or null if none
     * was started. It idles one second first so earlier posted work settles, then scrolls and lays
     * out so the holder exists, then idles again so the click's handlers run.
     */
    private static Intent tap(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.scrollToPosition(position);
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void faqReportBugShareAndChatOpenTheirScreens() throws Exception {
        // Seeds the chat address that remote config will return. The last check expects the chat
        // screen to open with exactly this value.
        FirebaseRemoteConfig.setTestValue("CHUR", "https://chat.example.com/joey");
        AppTestSupport.server();
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("alice");
        Application app = RuntimeEnvironment.getApplication();
        AboutSettings host = Robolectric.buildActivity(AboutSettings.class).setup().get();
        // The go-to group sits at position 0 and its FAQ subitem takes position 1. That is why the
        // taps start at 1 and the other three rows sit at 2 to 4.
        ExpandableDrawerItem goTo = new ExpandableDrawerItem(ExpandableDrawerItem.DrawerItemType.go_to, true);
        goTo.addSubItem(new DrawerSubitem(goTo, DrawerSubitem.SubitemType.goto_faq));
        List<AbstractFlexibleItem> rows = Arrays.asList(goTo,
                new NavigationDrawer(NavigationDrawer.NavigationItem.report_bug),
                new NavigationDrawer(NavigationDrawer.NavigationItem.share_joey),
                new NavigationDrawer(NavigationDrawer.NavigationItem.chat));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new SidebarAdapter(rows));
        // Attaching the list to the activity's content gives the rows a window and an activity
        // context from which to start screens.
        host.addContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Intent faq = tap(list, 1);
        assertEquals(InternalBrowserActivity.class.getName(), faq.getComponent().getClassName());
        // The FAQ opens in the internal browser at the address held in the app's FAQ string
        // resource.
        assertEquals(app.getString(R.string.faq_url), faq.getStringExtra("weburl"));

        Intent report = tap(list, 2);
        assertEquals(SubmitActivity.class.getName(), report.getComponent().getClassName());
        SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class, report).setup().get();
        ((EditText) submit.findViewById(R.id.title_entry_field)).setText("The drawer does not close");
        ((TabLayout) submit.findViewById(R.id.fixed_tabs_submit_activity)).getTabAt(1).select();
        ((EditText) submit.findViewById(R.id.url_entry_field)).setText("https://images.example/drawer.png");
        submit.findViewById(R.id.submitContainer).performClick();
        // Waits for the submit screen to finish, which happens after the post is accepted.
        AppTestSupport.idleUntil(submit::isFinishing);
        // Reads the community's newest posts from the server, authenticated as the same user. The
        // first child is the post just made.
        JsonNode post = ReplyActivityTest.serverAs("alice", "/r/" + app.getString(R.string.sub_name_without_r) + "/new").path("data").path("children").path(0).path("data");
        assertEquals("The drawer does not close", post.path("title").asText());
        // Pops any intent the submit flow started, so the next tap reads the share intent and not
        // this leftover.
        Shadows.shadowOf(app).getNextStartedActivity();

        Intent share = tap(list, 3);
        // Sharing goes through a chooser that wraps a send intent, whose text must carry the app's
        // store link.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=o.o.joey"));

        // The chat row opens a dialog, and it is that dialog's neutral button that leads to the
        // browser.
        tap(list, 4);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        Intent chat = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(InternalBrowserActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("https://chat.example.com/joey", chat.getStringExtra("weburl"));
    }

    /**
     * Ads were removed before the app starts: once the purchase query returns the user is known as
     * paid, so neither the banner nor a feed's ad row shows, and the drawer offers donating instead
     * of removing ads.
     */
    @Test
    public void aUserWhoBoughtAdRemovalSeesNoAdsAndIsOfferedDonating() throws Exception {
        // The purchase is installed in the billing stub before any screen starts, so the first
        // purchase query already finds it.
        BillingClient.setTestPurchase(BillingClient.SkuType.INAPP, new Purchase("{\"orderId\":\"GPA.1\",\"productIds\":[\"remove_ads_1\"],"
                + "\"purchaseToken\":\"token-1\",\"purchaseState\":1,\"acknowledged\":true}", "c2lnbmF0dXJl"));
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class).putExtra("subreddit", "science");
        SubredditActivity host = Robolectric.buildActivity(SubredditActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(host.getWindow().getDecorView()) != null);
        // Entitlement reads TRUE once the purchase query has come back.
        assertEquals(Boolean.TRUE, BillingManager.getInstance().getEntitlement().getValue());
        // Advances the clock by 61 seconds so any delayed work on the main looper has run before
        // the absence of ads is checked. Checking earlier could pass only because an ad had not
        // loaded yet.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        String feed = SubredditActivityTest.scrolledText(host);
        assertTrue(feed, feed.contains("Bees recognise human faces"));
        assertFalse(feed, feed.contains(host.getString(R.string.placeholder_adblock_message)));
        // The banner frame has no child view at all.
        assertEquals(0, ((ViewGroup) host.findViewById(R.id.ad_frameLayout)).getChildCount());

        RecyclerView drawer = HomeActivityTest.drawer(host);
        assertNotNull(HomeActivityTest.row(drawer, host.getString(R.string.donate_left_drawer_entry)));
        // The remove-ads label appears nowhere on the screen.
        assertFalse(AppTestSupport.screenText(host).contains(host.getString(R.string.remove_ads)));
    }
}
