package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import androidx.core.content.FileProvider;

import app.media2.ShareImageHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import o.o.joey.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void aLongPressOnBackSharesAScreenshotOfTheScreen() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        // FileProvider keeps the folders of the first application it served; this test has its own.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        SubredditActivity home = Robolectric.buildActivity(SubredditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class)).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(home.getWindow().getDecorView()) != null);
        Shadows.shadowOf(home).clearNextStartedActivities();
        // The share runs once a long-press timeout has passed since the last one; the test clock starts near 0.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 1, TimeUnit.MILLISECONDS);

        home.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppTestSupport.idleUntil(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        Intent chooser = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("o.o.joey.provider", image.getAuthority());
        Bitmap shot = BitmapFactory.decodeFile(new File(ShareImageHelper.getShareDir(), image.getLastPathSegment()).getPath());
        assertNotNull(shot);
        assertTrue(shot.getHeight() >= home.findViewById(android.R.id.content).getHeight());
    }
}
