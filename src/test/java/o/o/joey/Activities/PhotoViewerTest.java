/*
 * Opens PhotoViewer on a GIF-host page link and checks that the host's mobile MP4 is downloaded
 * into DiskCache and played from that file. It then checks that sharing sends that MP4, that
 * downloading asks for a folder and then starts a service with the MP4's URL, and that a single
 * tap shows the hidden action bar again. The two helpers find the PlayerView anywhere in the
 * window and report the URI of whatever it is playing.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import app.media2.DiskCache;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;

import o.o.joey.AppTestSupport;
import o.o.joey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    /**
     * Depth-first search over the view tree; returns the first PlayerView in child order, or null
     * when there is none.
     */
    private static PlayerView findPlayer(View v) {
        if (v instanceof PlayerView) {
            return (PlayerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                PlayerView p = findPlayer(((ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Returns null at whichever step is missing: no PlayerView, no player attached, or no current
     * media item.
     */
    private static String playing(PhotoViewer viewer) {
        PlayerView view = findPlayer(viewer.getWindow().getDecorView());
        Player player = view == null ? null : view.getPlayer();
        MediaItem item = player == null ? null : player.getCurrentMediaItem();
        return item == null ? null : item.localConfiguration.uri.toString();
    }

    @Test
    public void aGifHostLinkPlaysTheVideoTheHostNamesAndTheMenuSharesAndDownloadsIt() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewer.class)
                .putExtra("url", "https://zalnomex.com/HappyLazyOtter");
        PhotoViewer viewer = Robolectric.buildActivity(PhotoViewer.class, intent).setup().get();
        // Playback starts only after the host lookup and the download, so the test waits until a
        // media item exists.
        AppTestSupport.idleUntil(() -> playing(viewer) != null);
        String mobileMp4 = RedditServer.baseUrl() + "/media/HappyLazyOtter-mobile.mp4";
        File video = DiskCache.getCachedFile(mobileMp4);
        assertNotNull(video);
        // The player is given the cached file's path, not the remote URL, so the two strings match
        // only when playback comes from disk.
        assertEquals(video.getPath(), playing(viewer));
        Player player = findPlayer(viewer.getWindow().getDecorView()).getPlayer();
        AppTestSupport.idleUntil(() -> player.getPlaybackState() == Player.STATE_READY);
        assertEquals(Player.STATE_READY, player.getPlaybackState());

        assertNotNull(((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.share_image));
        assertTrue(viewer.findViewById(R.id.media_control_download).getHeight() > 0);
        Shadows.shadowOf(viewer).clickMenuItem(R.id.share_image);
        // Sharing starts a chooser; the actual share intent is the one wrapped in its
        // EXTRA_INTENT.
        Intent share = Shadows.shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", share.getType());
        assertEquals("HappyLazyOtter-mobile.mp4", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        Shadows.shadowOf(viewer).clickMenuItem(R.id.download);
        // Downloading first goes through a document-tree folder request, and the helper returns
        // the intent for that request.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, AppTestSupport.chooseDownloadFolder(viewer).getAction());
        AppTestSupport.idleUntil(() -> Shadows.shadowOf(viewer).peekNextStartedService() != null);
        // The service is told the mobile MP4's URL, not the page link the viewer was opened with.
        assertEquals(mobileMp4, Shadows.shadowOf(viewer).getNextStartedService().getStringExtra("DOWNLOADURL"));

        // A single tap brings the hidden controls back.
        viewer.getSupportActionBar().hide();
        assertFalse(viewer.getSupportActionBar().isShowing());
        // A down and an up at the same point 50 ms apart make one short tap.
        long now = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        AppTestSupport.idleUntil(() -> viewer.getSupportActionBar().isShowing());
        assertTrue(viewer.getSupportActionBar().isShowing());
    }
}
