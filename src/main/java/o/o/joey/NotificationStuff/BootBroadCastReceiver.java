package o.o.joey.NotificationStuff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dortevik.DorteVik;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import f1.b_2;
import f1.d_2;
import f1.j_2;
import f1.k_2;
import f1.s_2;

import o.o.joey.MyApplication;

import app.util5.ErrorMessageSanitizer;
import app.util5.UiHelper;

public class BootBroadCastReceiver extends BroadcastReceiver {

    /**
     * Both workers share the same constraint and are enqueued under their class simple names with
     * REPLACE, so repeated calls do not stack copies.
     */
    public static void scheduleWorkers() {
        s_2 manager = s_2.g(MyApplication.getInstance());

        b_2 contraint = new b_2.a_2()
                .b(j_2.CONNECTED)
                .a();

        k_2 mailService = new k_2.a_2(MailService.class)
                .i(contraint)
                .b();

        k_2 trackService = new k_2.a_2(TrackService.class)
                .i(contraint)
                .b();

        manager.e(MailService.class.getSimpleName(), d_2.REPLACE, mailService);
        manager.e(TrackService.class.getSimpleName(), d_2.REPLACE, trackService);

        DorteVik.getInstance().scheduleWork();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            // The external-storage broadcast reschedules only when the app is installed there;
            // every other action reschedules unconditionally.
            if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(intent.getAction())) {
                // the phone has media (external sdcard) available
                if(UiHelper.isInstalledOnExternalStorage()){
                    scheduleWorkers();
                }
            } else {
                scheduleWorkers();
            }
        } catch (Exception e){
            // Exceptions are sanitized before they are recorded.
            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
        }
    }
}
