package o.o.joey;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import o.o.joey.Activities.HomeActivity;
import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static RedditServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = RedditServer.start(0);
        System.setProperty("reddit.base.url", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof androidx.recyclerview.widget.RecyclerView) sb.append("[RV ").append(((androidx.recyclerview.widget.RecyclerView) v).getAdapter()).append(" n=").append(((androidx.recyclerview.widget.RecyclerView) v).getAdapter() == null ? -1 : ((androidx.recyclerview.widget.RecyclerView) v).getAdapter().getItemCount()).append(" h=").append(v.getHeight()).append(" w=").append(v.getWidth()).append(" lm=").append(((androidx.recyclerview.widget.RecyclerView) v).getLayoutManager()).append(" pad=").append(v.getPaddingTop()).append("/").append(v.getPaddingBottom()).append(" deco=").append(((androidx.recyclerview.widget.RecyclerView) v).getItemDecorationCount()).append(" span=").append(((androidx.recyclerview.widget.StaggeredGridLayoutManager) ((androidx.recyclerview.widget.RecyclerView) v).getLayoutManager()).getSpanCount()).append(" att=").append(v.isAttachedToWindow()).append(" sup=").append(((androidx.recyclerview.widget.RecyclerView) v).isLayoutSuppressed()).append(" lr=").append(v.isLayoutRequested()).append(" c=").append(((ViewGroup) v).getChildCount()).append("]\n");
        if (v instanceof androidx.recyclerview.widget.RecyclerView && ((ViewGroup) v).getChildCount() > 0) tree(((ViewGroup) v).getChildAt(0), sb, "  ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
    }

    static void tree(View v, StringBuilder sb, String ind) {
        sb.append(ind).append(v.getClass().getSimpleName()).append(" vis=").append(v.getVisibility()).append(" ").append(v.getWidth()).append("x").append(v.getHeight());
        try { sb.append(" id=").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception e) { }
        if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("'");
        sb.append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tree(((ViewGroup) v).getChildAt(i), sb, ind + "  ");
    }

    static androidx.recyclerview.widget.RecyclerView find(View v) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) v).getAdapter() != null) return (androidx.recyclerview.widget.RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { androidx.recyclerview.widget.RecyclerView r = find(((ViewGroup) v).getChildAt(i)); if (r != null) return r; }
        return null;
    }

    @Test
    public void start() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.out.println("APP " + RuntimeEnvironment.getApplication().getClass());
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "o.o.joey.androidx-startup");
        try {
            ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
            System.out.println("HOME up");
        } catch (Throwable t) {
            System.out.println("HOME stopped: " + t);
        }
        android.content.Intent i = new android.content.Intent(RuntimeEnvironment.getApplication(), o.o.joey.Activities.SubredditActivity.class);
        ActivityController<o.o.joey.Activities.SubredditActivity> c = Robolectric.buildActivity(o.o.joey.Activities.SubredditActivity.class, i).setup();
        for (int k = 0; k < 100; k++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        app.accounts.AccountManager2 am = app.accounts.AccountManager2.getInstance();
        System.out.println("AM init=" + am.initialized + " client=" + am.getRedditClient() + " auth=" + (am.getRedditClient() != null && am.getRedditClient().isAuthenticated()));
        StringBuilder sb = new StringBuilder();
        dump(c.get().getWindow().getDecorView(), sb);
        System.out.println("BEFORE\n" + sb);
        c.get().getWindow().getDecorView().requestLayout();
        for (int k = 0; k < 10; k++) ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        sb = new StringBuilder();
        dump(c.get().getWindow().getDecorView(), sb);
        System.out.println("SCREEN\n" + sb);
    }
}
