package o.o.joey.Download;

import static org.junit.Assert.assertEquals;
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

import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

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

    @Test
    public void aDownloadAsksForAFolderThenFetchesWithAProgressNotification() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        String missing = RedditServer.baseUrl() + "/media/NoSuchGif-poster.jpg";
        PhotoViewer viewer = Robolectric.buildActivity(PhotoViewer.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoViewer.class).putExtra("url", missing)).setup().get();

        viewer.startDownload(missing);
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(picker.getWindow().getDecorView()).contains(viewer.getString(R.string.select_directory_for_download_title)));
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, Shadows.shadowOf(viewer).getNextStartedActivity().getAction());

        Intent bind = new Intent(viewer, FileDownloadService.SeparateProcessService.class);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
        Intent download = new Intent(viewer, DownloadService.class).putExtra("DOWNLOADURL", missing);
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = null;
        for (int i = 0; i < 100 && progress == null; i++) {
            Thread.sleep(50);
            for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
                if (viewer.getString(R.string.downloading_media_title).equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                    progress = n;
                }
            }
        }
        assertEquals(viewer.getString(R.string.cancel), progress.actions[0].title.toString());
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(viewer.getString(R.string.download_fail, "NoSuchGif-poster")));
    }
}
