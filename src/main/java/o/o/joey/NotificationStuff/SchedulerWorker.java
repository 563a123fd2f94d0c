package o.o.joey.NotificationStuff;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Only re-enqueues the mail, track and theme work, and always returns success().
 */
public class SchedulerWorker extends Worker {

    public SchedulerWorker(Context context, WorkerParameters params){
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        BootBroadCastReceiver.scheduleWorkers();
        return ListenableWorker.Result.success();
    }
}
