/*
 * Decides how soon the background SchedulerWorker should next run, and enqueues it with
 * WorkManager as one unique one-time job that needs a network connection. start() opens a short
 * window of more frequent checks. scheduleWork() then derives the delay in minutes from that
 * window, whether the app is in the foreground, AppSettings.mailCheckInterval and the
 * ElmeVelManager track interval. The window state lives in static fields shared by every caller,
 * and the singleton registers itself with AccountManager2 so that an account change closes the
 * window and clears the notification.
 */
package dortevik;

import android.app.NotificationManager;
import android.content.Context;
import android.text.format.DateUtils;

import app.accounts.AccountManager2;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import o.o.joey.MyApplication;
import o.o.joey.NotificationStuff.BootBroadCastReceiver;
import o.o.joey.NotificationStuff.SchedulerWorker;

import app.elmevel.ElmeVelManager;
import app.settings.AppSettings;
import app.util5.TimeUtils;

public class DorteVik implements AccountManager2.AccountListener {

  private static DorteVik instance;
  private static boolean active;
  private static long startedAt;
  /**
   * Length of the window opened by start(): 20 minutes.
   */
  private static long windowMillis = DateUtils.MINUTE_IN_MILLIS * 20;

  private DorteVik() {
  }

  /**
   * True only after start() and while TimeUtils.isWithin reports startedAt as within windowMillis;
   * reset() makes it false at once.
   */
  private static boolean isWithinWindow() {
    if (!active) {return false;}
    if (!TimeUtils.isWithin(startedAt, windowMillis)) {return false;}

    return true;
  }


  /**
   * The listener is registered only when the instance is first created, inside the lock, so
   * AccountManager2 never receives it twice.
   */
  public static DorteVik getInstance() {

    synchronized(DorteVik.class) {
      if (instance == null) {
        instance = new DorteVik();
        AccountManager2.getInstance().addListener(instance);
      }
      return instance;
    }
  }

  /**
   * The window fields are set before scheduling, so the same call that opens the window already
   * gets the shorter delay.
   */
  public static void start() {
    active = true;
    startedAt = System.currentTimeMillis();

    DorteVik.getInstance().scheduleWork();
  }

  private void cancelNotification() {
    NotificationManager manager  = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    manager.cancel(879324);
  }

  private void reset() {
    active = false;
    startedAt = 0;
  }

  private boolean shouldCancelWork() {
    boolean loggedInAndNoAutoCheck = AccountManager2.getInstance().isLoggedIn() && (AppSettings.mailCheckInterval < 0);
    boolean intervalNegative = ElmeVelManager.getInstance().getTrackInterval() < 0;

    return loggedInAndNoAutoCheck && intervalNegative;
  }

  private boolean shouldStop() {
    boolean notLoggedIn = !AccountManager2.getInstance().isLoggedIn();
    boolean intervalNegative = ElmeVelManager.getInstance().getTrackInterval() < 0;

    return notLoggedIn && intervalNegative;
  }

  @Override
  public void onAccountChanged(boolean bodyIn) {
    // Closes the window, removes the notification with this fixed id, and hands rescheduling to
    // BootBroadCastReceiver.scheduleWorkers.
    this.reset();
    this.cancelNotification();
    BootBroadCastReceiver.scheduleWorkers();
  }

  @Override
  public void onAccountsUpdated() {

  }


  public void cancelWork() {
    // Uses the same unique name as the enqueue in scheduleWork, which is what lets this call find
    // and cancel that work.
    WorkManager.getInstance(MyApplication.getInstance()).cancelUniqueWork(SchedulerWorker.class.getSimpleName());
  }

  public void scheduleWork() {


    // When nobody is logged in and the track interval is negative, this returns without enqueueing
    // or cancelling, so any pending work is left as it is.
    if (this.shouldStop()) {
      return;
    }

    // When the user is logged in but both mailCheckInterval and the track interval are negative,
    // pending work is removed instead of rescheduled.
    if (shouldCancelWork()) {
      cancelWork();
      return;
    }

    // The delay in minutes is 2 inside the window in the foreground. It is 5 inside the window in
    // the background, or outside it in the foreground. Otherwise it is mailCheckInterval, which
    // may be zero or negative.
    int minute = 5;

    if (isWithinWindow()) {
      if (MyApplication.isInForeground()) {
        minute = 2;
      }
    } else {
      if (!MyApplication.isInForeground()) {
        minute = AppSettings.mailCheckInterval;
      }
    }

    // A positive track interval caps the delay or replaces a non-positive one. For example,
    // mailCheckInterval 30 with a track interval of 10 gives 10, and mailCheckInterval -1 with a
    // track interval of 10 also gives 10.
    if (ElmeVelManager.getInstance().getTrackInterval() > 0) {
      if (minute > 0) {
        minute = Math.min(minute, ElmeVelManager.getInstance().getTrackInterval());
      } else {
        minute = ElmeVelManager.getInstance().getTrackInterval();
      }
    }

    // A delay of zero or less means no automatic check, so nothing is enqueued and existing work
    // is kept.
    if (minute <= 0) {
      return;
    }

    long aGoodInterval = Math.min((60000 * minute) / 2, 15 * DateUtils.MINUTE_IN_MILLIS);

    WorkManager workManager = WorkManager.getInstance(MyApplication.getInstance());
    Constraints constraints = new Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build();

    OneTimeWorkRequest periodicWorkRequest = new OneTimeWorkRequest.Builder(SchedulerWorker.class).setInitialDelay(minute, TimeUnit.MINUTES).setConstraints(constraints).build();

    // REPLACE drops any pending request under this name, so each call restarts the delay from now.
    workManager.enqueueUniqueWork(SchedulerWorker.class.getSimpleName(), ExistingWorkPolicy.REPLACE, periodicWorkRequest);
  }
}
