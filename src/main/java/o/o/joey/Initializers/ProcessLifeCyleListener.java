/*
 * Observes lifecycle events and, separately, runs licence and installer checks through static
 * state. On create it clears the RedGifs cache and queues startup, deferred-init and cache-expiry
 * jobs on the background executor. On start and stop it toggles the screen lock, ad session, pause
 * timing and the application's data-ready flag as a matched pair. The static path is
 * schedulePiracyCheck, which waits for a current activity and then runs the PiracyChecker library,
 * checkInstaller and a final warning when lastCheckTime is still 0. The two static fields are
 * shared by all these checks, and a warning shows a toast and starts ExitActivity unless
 * skipPiracyCheck is set.
 */
package o.o.joey.Initializers;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.github.javiersantos.piracychecker.PiracyChecker;
import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.InstallerID;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;

import app.link.LinkHandler;

import app.ads3.AdRefreshRegistry;
import app.ads3.AdSessionGate;
import app.cache2.KeyValueCache;
import app.comments2.ContributionFeedFragment;
import app.gifs.RedGifsClient;
import app.lock.ScreenLockManager;
import app.util5.AppUtils;
import app.util5.DelayedRetryTask;
import app.util5.ThreadHelper;
import app.util5.UiHelper;

import installer.InstallerChecker;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.Activities.ExitActivity;
import o.o.joey.MyApplication;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import theme.ThemeManager;

public class ProcessLifeCyleListener implements LifecycleObserver {

    /**
     * Uptime in milliseconds recorded when checkInstaller passes; 0 means no pass is on record,
     * and schedulePiracyCheck warns in that case.
     */
    private static long lastCheckTime = 0;
    /**
     * When true, startPiracyCheckIfEnabled schedules the checks and showPiracyWarning returns
     * without warning.
     */
    private static boolean skipPiracyCheck = false;

    private static void placeholder() {}

    public void onFirstActivityResume() {}

    /**
     * Entry point for the licence and installer checks, which are queued through
     * schedulePiracyCheck only while skipPiracyCheck is true.
     */
    public static void startPiracyCheckIfEnabled() {
        if (skipPiracyCheck) {
            schedulePiracyCheck();
        }
    }

    /**
     * Records a pass in lastCheckTime or warns the user. In prod builds it records a pass at once
     * without looking at the device, and returns before the reset at the end.
     */
    private static void checkInstaller(Context context) {

        if (shouldSkipChecks()){
            lastCheckTime = SystemClock.uptimeMillis();
            return;
        }

        if(context == null) {
            return;
        }

        String installer = context.getPackageManager()
                .getInstallerPackageName(context.getPackageName());

        boolean isFromStore = false;

        // The pass or warn decision rests only on whether InstallerChecker finds the
        // com.android.vending package on the device.
        isFromStore = InstallerChecker.isPackageInstalled(context, "com.android.vending");

        if(isFromStore) {
            lastCheckTime = SystemClock.uptimeMillis();
        } else {
            showPiracyWarning(context);
        }

        // Runs after the branch above, even after a pass: when this app's own package is reported
        // installed, lastCheckTime returns to 0, and schedulePiracyCheck then shows its warning.
        if (InstallerChecker.isPackageInstalled(context, context.getPackageName())) {
            lastCheckTime = 0;
        }
    }


    /**
     * Configures the PiracyChecker library to flag unauthorized apps and installers other than
     * Google Play, Amazon Appstore or Galaxy Store, then starts it. Results come back through the
     * callback. It returns at once for a null context or in prod builds.
     */
    private static void runPiracyCheck(Context context) {

        if(context == null) {
            return;
        }

        if(shouldSkipChecks()){
            return;
        }

        final PiracyChecker piracyChecker = new PiracyChecker(context)
                .enableUnauthorizedAppsCheck()
                .enableInstallerId(new InstallerID[]{InstallerID.GOOGLE_PLAY, InstallerID.AMAZON_APP_STORE, InstallerID.GALAXY_APPS});

        // Only the four errors below get a response; any other error value falls through the switch
        // and shows nothing.
        piracyChecker.callback(new PiracyCheckerCallback() {
            @Override
            public void allow() {
                // Allow user, it's all good.
            }

            @Override
            public void dontAllow(PiracyCheckerError error, PirateApp app) {
                // The response is posted to the main thread because it builds dialogs and toasts.
                UiHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Piracy found
                        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(context);
                        // Not cancelable, so the user has to press one of the two buttons, and
                        // both of them end in ExitActivity.
                        builder.cancelable(false);

                        switch (error){
                            case NOT_LICENSED:
                            {
                                showPiracyWarning(context);
                                break;
                            }

                            case INVALID_INSTALLER_ID:
                            {
                                showPiracyWarning(context);
                                break;
                            }

                            case PIRATE_APP_INSTALLED:
                            {
                                showPiracyWarning(context);
                                break;
                            }

                            // The emulator case shows a dialog instead of the toast. Close exits,
                            // and the neutral button first opens an email to the mail_to_dev
                            // address and then exits.
                            case USING_APP_IN_EMULATOR:
                            {
                                String title = AppUtils.getString2(R.string.piracy_warning_title_emulator);
                                String content = AppUtils.getString2(R.string.piracy_warning_content_emulator);

                                builder.title(title).content(content).positiveText(R.string.close).onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                        ExitActivity.start(context, false);
                                    }
                                }).neutralText(R.string.report_false_positive)
                                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                                LinkHandler.sendEmail(context, AppUtils.getString2(R.string.mail_to_dev));
                                                ExitActivity.start(context, false);
                                            }
                                        });

                                UiHelper.showDimmedDialog(builder.build());
                                break;
                            }
                        }
                    }
                });
            }
        });


        piracyChecker.start();
    }

    /**
     * DelayedRetryTask gets 100 and 250L. shouldWait holds it while no activity is current, and
     * onFinished then runs both checks against the activity that is current at that moment.
     */
    private static void schedulePiracyCheck() {
        new DelayedRetryTask(100, 250L) {
            @Override
            protected boolean shouldWait() {
                return MyApplication.getCurrentActivity() == null;
            }

            @Override
            protected void onFinished() {
                Activity ac = MyApplication.getCurrentActivity();
                // If no activity is current when the task finishes, no check runs and nothing is
                // shown.
                if(ac != null) {
                    runPiracyCheck(ac);
                    checkInstaller(ac);
                    // A 0 here means checkInstaller either recorded no pass or reset it
                    // afterwards, so this is a further warning path beside those inside the two
                    // checks.
                    if(0 == lastCheckTime) {
                        showPiracyWarning(ac);
                    }
                }
            }
        }.run();
    }

    /**
     * All checks are skipped when UiHelper.isProd() returns true.
     */
    private static boolean shouldSkipChecks(){
        return UiHelper.isProd();
    }

    /**
     * Shows the piracy message as a long toast, passing 5 through to UiHelper, and starts
     * ExitActivity so the app closes.
     */
    private static void showPiracyWarning(Context context){

        placeholder();

        if(skipPiracyCheck){
            return;
        }

        UiHelper.showLongToastRes(R.string.piracy_warning_content, 5);
        ExitActivity.start(context, false);
    }

    //Called when the application is in background
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackGround() {
        // Each call here is paired with one in onForeGround: the screen lock against suspendLock,
        // markActive against expireIfIdle, and the pause mark against recordPauseDuration.
        ContributionFeedFragment.adsChecked = false;
        ScreenLockManager.getInstance().onScreenResumed(true);
        AdSessionGate.getInstance().markActive();
        AdRefreshRegistry.getInstance().notifyRefresh();
        AppUtils.runUpgradeIfNeeded();
        BaseActivity.markPauseStart();
        // The application is flagged as not data-ready while stopped, and onForeGround sets the
        // flag back to true.
        MyApplication.getInstance().setDataReady(false);
    }


    /**
     * Clears the RedGifs client cache on the calling thread, then queues three independent jobs on
     * the shared background executor. Their order relative to one another depends on that
     * executor.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreateFirstActivity() {
        AppUtils.doNothing();
        RedGifsClient.getInstance().clearCache();
        ThreadHelper.backgroundExecutor.execute(new StartupTask(this));
        ThreadHelper.backgroundExecutor.execute(new DeferredInitTask(this));

        ThreadHelper.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Throwables from deleting expired cache entries are dropped so they do not escape
                // into the executor.
                try {
                    KeyValueCache.getInstance().deleteExpired();
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * Reverses the stop state: it suspends the screen lock, lets the ad gate expire an idle
     * session, records the pause length, marks data ready and refreshes the theme.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeGround() {
        ScreenLockManager.getInstance().suspendLock();
        AdSessionGate.getInstance().expireIfIdle();
        BaseActivity.recordPauseDuration();
        MyApplication.getInstance().setDataReady(true);
        ThemeManager.getInstance().refresh();
    }
}
