/*
 * Drives a download from PhotoViewer through DownloadService against the stub server and a bare
 * loopback socket. The test first checks the folder dialog and the document-tree picker it starts.
 * It then serves FileDownloadService's separate-process service in-process, so that
 * DownloadService can bind to it. A missing file must post a progress notification with a Cancel
 * action and end in a failure toast. A second download goes to a socket that never answers and is
 * cancelled through that action. It must leave neither a notification nor a toast, even after the
 * socket later answers.
 */
package o.o.joey.Download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.services.FileDownloadService;

import o.o.joey.Activities.PhotoViewer;
import o.o.joey.AppTestSupport;
import o.o.joey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Concatenates the text of every TextView under the view, one per line; unlike
     * AppTestSupport.screenText it checks no visibility, so hidden views count too.
     */
    private static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Finds the download's notification by matching its content text to downloading_media_title;
     * it returns null when none is posted, as after a cancel or a finish.
     */
    private static Notification progressOrNull(Context context, NotificationManager nm) {
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            if (context.getString(R.string.downloading_media_title).equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                return n;
            }
        }
        return null;
    }

    /** Waits, without running the main looper, for the service to post a download's progress. */
    private static Notification progress(Context context, NotificationManager nm) throws InterruptedException {
        // 200 checks 20 ms apart give about four seconds; the final lookup may still return null.
        for (int i = 0; i < 200 && progressOrNull(context, nm) == null; i++) {
            Thread.sleep(20);
        }
        return progressOrNull(context, nm);
    }

    @Test
    public void aDownloadAsksForAFolderThenShowsProgressWithCancelAndReportsAFailure() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        String missing = RedditServer.baseUrl() + "/media/NoSuchGif-poster.jpg";
        PhotoViewer viewer = Robolectric.buildActivity(PhotoViewer.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoViewer.class).putExtra("url", missing)).setup().get();

        // startDownload must first ask for a folder, and the dialog is found by its title text.
        viewer.startDownload(missing);
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(picker.getWindow().getDecorView()).contains(viewer.getString(R.string.select_directory_for_download_title)));
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button must start the system folder picker; no picker result is delivered,
        // so the download is started directly on the service below.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, Shadows.shadowOf(viewer).getNextStartedActivity().getAction());

        Intent bind = new Intent(viewer, FileDownloadService.SeparateProcessService.class);
        // Robolectric does not run the downloader library's service in a separate process, so
        // binding to that component is answered with the binder of a locally built instance.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        NotificationManager nm = (NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE);
        // onStartCommand is called directly, with start id 1 here and 2 later, and the DOWNLOADURL
        // extra naming the file.
        service.onStartCommand(new Intent(viewer, DownloadService.class).putExtra("DOWNLOADURL", missing), 0, 1);
        assertEquals(viewer.getString(R.string.cancel), progress(viewer, nm).actions[0].title.toString());
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast must start with download_fail formatted with the file name without its
        // extension: NoSuchGif-poster.jpg gives NoSuchGif-poster.
        assertTrue(toast, toast.startsWith(viewer.getString(R.string.download_fail, "NoSuchGif-poster")));

        // The socket is bound but nothing accepts on it yet, so the request connects and gets no
        // answer, and the download stays in progress long enough to be cancelled.
        try (ServerSocket unanswered = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Resetting drops the failure toast from the first download, so any toast seen from
            // here on comes from the second one.
            ShadowToast.reset();
            service.onStartCommand(new Intent(viewer, DownloadService.class)
                    .putExtra("DOWNLOADURL", "http://127.0.0.1:" + unanswered.getLocalPort() + "/slow.jpg"), 0, 2);
            // Sending the Cancel action's PendingIntent must remove the notification without any
            // toast, not even a failure.
            progress(viewer, nm).actions[0].actionIntent.send();
            AppTestSupport.idleUntil(() -> progressOrNull(viewer, nm) == null);
            assertNull(progressOrNull(viewer, nm));
            assertNull(ShadowToast.getTextOfLatestToast());

            // The cancelled download is not fetched and saved when the server answers late.
            unanswered.setSoTimeout(2000);
            // Up to two late connections are accepted, each within two seconds. Each request is
            // read up to the blank line that ends its headers and then gets a one-byte 200 reply.
            // An IOException, such as accept timing out when nothing connects, ends that round
            // quietly.
            for (int k = 0; k < 2; k++) {
                try (Socket late = unanswered.accept()) {
                    late.setSoTimeout(2000);
                    StringBuilder request = new StringBuilder();
                    int c;
                    while (!request.toString().endsWith("\r\n\r\n") && (c = late.getInputStream().read()) >= 0) {
                        request.append((char) c);
                    }
                    late.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1\r\nConnection: close\r\n\r\nx".getBytes());
                } catch (IOException stopped) {
                }
            }
            // Three more seconds are allowed for a toast; a cancelled download that still
            // completed and saved would announce its result here.
            long end = System.currentTimeMillis() + 3000;
            AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || System.currentTimeMillis() > end);
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }
}
