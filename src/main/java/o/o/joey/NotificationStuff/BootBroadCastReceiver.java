/*
 * Schedules the mail and track workers, plus DorteVik's own work, each time the receiver gets a
 * broadcast. Both workers are one-time requests that need a connected network and are keyed by
 * their class simple name with REPLACE. A repeated call therefore swaps out any pending request
 * instead of queuing a second one. The external-storage broadcast schedules only when the app sits
 * on external storage, any other action schedules at once, and exceptions are sanitized and sent
 * to Crashlytics.
 */
package o.o.joey.NotificationStuff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dortevik.DorteVik;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import o.o.joey.MyApplication;

import app.util5.ErrorMessageSanitizer;
import app.util5.UiHelper;

public class BootBroadCastReceiver extends BroadcastReceiver {

    /**
     * Static so that the notification listener and SchedulerWorker can call it too; it depends on
     * MyApplication.getInstance() already being set.
     */
    public static void scheduleWorkers() {
        WorkManager manager = WorkManager.getInstance(MyApplication.getInstance());

        Constraints contraint = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest mailService = new OneTimeWorkRequest.Builder(MailService.class)
                .setConstraints(contraint)
                .build();

        OneTimeWorkRequest trackService = new OneTimeWorkRequest.Builder(TrackService.class)
                .setConstraints(contraint)
                .build();

        manager.enqueueUniqueWork(MailService.class.getSimpleName(), ExistingWorkPolicy.REPLACE, mailService);
        manager.enqueueUniqueWork(TrackService.class.getSimpleName(), ExistingWorkPolicy.REPLACE, trackService);

        DorteVik.getInstance().scheduleWork();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(intent.getAction())) {
                // the phone has media (external sdcard) available
                if(UiHelper.isInstalledOnExternalStorage()){
                    scheduleWorkers();
                }
            } else {
                scheduleWorkers();
            }
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
        }
    }
}
