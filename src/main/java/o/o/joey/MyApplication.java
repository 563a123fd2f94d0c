/*
 * Acts as the process-wide Android Application object. The constructor installs a logger and a
 * crash handler. onCreate then sets up, in a fixed order, the WebView data directory, Firebase,
 * analytics, the shared download client, lifecycle callbacks, notification channels and follow-up
 * on the previous crash. Two lifecycle listeners, this object and the inner leak fixer, watch
 * every activity. They keep static state, such as the foreground flag and a weak link to the
 * resumed activity, which other code reads through static getters. Ad SDK setup waits until
 * initAdsSdk is called, and two flags let it complete at most once.
 */
package o.o.joey;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.amazon.device.ads.AdRegistration;
import com.facebook.ads.AudienceNetworkActivity;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.accounts.AccountManager2;
import app.ads4.AdGate;
import app.ads3.AdManager;
import app.notify.LightColorChannel;
import app.notify.LightsChannel;
import app.notify.VibrationChannel;
import app.util5.FileUtils;
import app.codec.ApiKeyDecryptor;
import app.codec.ResourceDecryptor;
import json.JsonConfig;
import app.network.CookieStorage;

import zalnomex.api.CacheBuilder2;
import zalnomex.api.CacheConfig;
import zalnomex.api.RequestQueue;

import cn.dreamtobe.filedownloader.OkHttp3Connection;

import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.orhanobut.logger.AndroidLogAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.lock.ScreenLockManager;
import app.media2.CacheDataSourceFactory;
import app.media2.ShareImageHelper;
import app.actions.MediaCache;
import app.nativead.NativeAdCache;
import com.liulishuo.filedownloader.FileDownloader;

import o.o.joey.Activities.BaseActivity;
import app.joey.Billing.BillingDataSource;
import app.joey.Billing.BillingManager;
import o.o.joey.BroadcastReceiver.NetworkChangeReceiver;
import o.o.joey.Download.DownloadService;
import o.o.joey.Initializers.ProcessLifeCyleListener;
import o.o.joey.NotificationStuff.BootBroadCastReceiver;
import app.joey.Tutorial.TutorialMaster;
import o.o.joey.db.JoeyRoomDatabase;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import app.prefs.CrashPrefs;
import app.prefs.StatePrefs;
import app.prefs.ViewPrefs;
import app.settings.AppSettings;
import androidx.multidex.MultiDex;
import app.status.StatusChecker;
import org.apache.commons.lang3.StringUtils;

import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.FileUtils;
import app.util5.Ipv4FirstDns;
import app.util5.NetworkHelper;
import app.util5.RemoteConfig;
import app.util5.UiHelper;

public class MyApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Set both in the constructor and again in onCreate, so getInstance returns this object from
     * construction onward; setInstance ignores null.
     */
    private static MyApplication instance = null;
    /**
     * Held weakly so a paused or finished activity can still be garbage-collected; set on resume
     * and cleared on pause.
     */
    private static WeakReference<Activity> currentActivityRef;
    /**
     * True only between an activity's resume and its pause. On a switch from A to B, A pauses
     * before B resumes, so the flag is briefly false.
     */
    private static boolean inForeground;
    public static final byte[] encodedKey1 = new byte[16];
    public static final byte[] encodedKey2 = new byte[16];
    public static final byte[] encodedKey3 = new byte[16];
    public static final byte[] encodedKey4 = new byte[16];
    public static final byte[] encodedKey5 = new byte[16];
    public static final byte[] encodedKey6 = new byte[16];
    private boolean dataReady;
    private boolean analyticsEnabled = false;
    private boolean adFree = false;
    private boolean communityFlag = false;
    /**
     * Set true in initAppComponents and back to false once the ad SDK reports completion. Together
     * with adsInitializing, it lets the SDK start only once.
     */
    boolean adsReady = false;
    boolean adsInitializing = false;
    /**
     * Changed in onActivityStarted and onActivityStopped, so it counts activities that are started
     * but not yet stopped.
     */
    int startedCount = 0;
    /**
     * Counts live activities; when it drops back to zero, onActivityDestroyed releases the shared
     * ad resources held by BaseActivity.
     */
    int createdCount = 0;


    long startTime;
    /**
     * Set true in initAppComponents and cleared on the first resume, so the boot workers are
     * scheduled once per process.
     */
    boolean firstResume;

    /**
     * Runs before attachBaseContext and onCreate, so only work that needs no Context belongs here.
     */
    public MyApplication() {
        setInstance(this);
        try {
            // Switches off a JVM platform logger by reflection when that class exists; any lookup
            // or access failure is swallowed and startup continues.
            Class logClass = Class.forName("sun.util.logging.PlatformLogger");
            Field f = logClass.getDeclaredField("loggingEnabled");
            f.setAccessible(true);
            f.set(null, Boolean.FALSE);
        } catch (Exception e) {
            // do nothing
        }
        // Despite its name, this call configures the pretty-printing log adapter, so logging works
        // from the earliest point.
        initImageLoader();
        // Installed in the constructor so that crashes during onCreate also pass through the
        // custom handler.
        setUncaughtHandler();
    }

    /**
     * Matches this process's pid in the running-process list and returns true only if that entry's
     * name equals the package name. A null context, a missing entry or any exception gives false.
     */
    private boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            int mypid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                String name = info.processName;
                if (!StringUtils.isEmpty(name)) {
                    if (mypid == info.pid) {
                        if (name.equals("o.o.joey")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            return false;
        }
        return false;
    }

    /**
     * Returns true when this pid's entry has a name other than the package name, which marks a
     * secondary process. A missing entry gives false.
     */
    private boolean isOtherProcess(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        int mypid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
            String name = info.processName;
            if (!StringUtils.isEmpty(name)) {
                if (mypid == info.pid) {
                    if (!name.equals("o.o.joey")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    private void initNetworkLogger() {
        CookieStorage.getInstance().migrateToDatabase();
    }

    /**
     * The receiver is registered dynamically with the application context, so it lives as long as
     * the process.
     */
    private void registerNetworkReceiver() {
        NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, filter);
    }

    /**
     * Records a persistent flag when any frame of the crash stack contains the given app install
     * path, so a later start can react to it.
     */
    private void handleWebViewCrash(Throwable e) {
        if (e == null) {
            return;
        }
        if (ErrorClassifier.stackTraceContains(e, "/data/app/com.android.chrome")) {
            CrashPrefs.getInstance().setCrashedByChrome(true);
        }
    }

    /**
     * Deletes the internal and the external cache directories, each in its own try, so a failure
     * on one still lets the other be cleared.
     */
    public static void clearCaches(Context context) {
        try {
            File internalCache = context.getCacheDir();
            if (internalCache != null && internalCache.isDirectory()) {
                FileUtils.deleteRecursive(internalCache);
            }
        } catch (Exception e) {
        }
        try {
            File internalCache = context.getExternalCacheDir();
            if (internalCache != null && internalCache.isDirectory()) {
                FileUtils.deleteRecursive(internalCache);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Runs only when the stored flag says the internal cache was used, external storage is mounted
     * and an external cache directory exists. The finally block resets the flag even if deletion
     * throws, so this is not retried on every call.
     */
    private void clearCacheIfMounted(Context context) {
        if (StatePrefs.getInstance().isWasInternalCacheUsed()) {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                if (getExternalCacheDir() != null) {
                    try {
                        File internalCache = context.getCacheDir();
                        if (internalCache != null && internalCache.isDirectory()) {
                            FileUtils.deleteRecursive(internalCache);
                        }
                    } catch (Exception e) {

                    } finally {
                        StatePrefs.getInstance().setWasInternalCacheUsed(false);
                    }
                }
            }
        }

    }

    private void initImageLoader() {
        // Shows five stack frames per log line and skips the first seven, so the logging wrapper's
        // own frames are left out.
        PrettyFormatStrategy config = PrettyFormatStrategy.newBuilder().methodCount(5).methodOffset(7).build();
        Logger.addLogAdapter(new AndroidLogAdapter(config) {
        });
    }

    /**
     * Runs once per install. The tutorial flag "ODDE" is checked on the calling thread and marked
     * on the database I/O thread before the deletes, so a failed delete is not retried. Since this
     * is called on every activity pause, a few pauses before the task runs may queue it more than
     * once; deleting an absent database again has no effect.
     */
    private void clearOldDatabases() {
        if (TutorialMaster.getPrefs().allShown("ODDE")) {
            return;
        }
        JoeyRoomDatabase.ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TutorialMaster.getPrefs().markShown("ODDE");
                try {
                    deleteDatabase("HISTORY");
                    deleteDatabase("joey-db");
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Only the main process handles this. The Waas flag is cleared whether or not a crash
     * happened. Only when Crashlytics reports a crash on the previous run is the cached remote
     * config value stored through setDnsabajv.
     */
    private void reportPreviousCrash() {
        if (!isMainProcess(this)) {
            return;
        }
        if (StatePrefs.getInstance().isWaas()) {
            StatePrefs.getInstance().setWaas(false);
            if (FirebaseCrashlytics.getInstance().didCrashOnPreviousExecution()) {
                JsonConfig jsonConfig = RemoteConfig.getInstance().getCachedTree();
                if (jsonConfig != null) {
                    StatePrefs.getInstance().setDnsabajv(jsonConfig.getValue());
                }
            }
        }
    }

    /**
     * Creates three channels on API 26 and above, with high, default and low importance. Calling
     * this again with the same ids is allowed, and the platform keeps the user's own settings for
     * an existing channel.
     */
    private void createNotificationChannels() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        {
            // Channel ids come from AppUtils.getString2; notifications must post with the same id
            // strings to land in these channels.
            CharSequence name = AppUtils.getString2(R.string.mail_channel_id);
            String description = getString(R.string.mail_channel_name);
            String channel_description = getString(R.string.mail_channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(name.toString(), description, importance);
            // Configure the notification channel.
            mChannel.setDescription(channel_description);
            LightsChannel.setLightsEnabled(mChannel, true);
            LightColorChannel.setLightColor(mChannel, Color.BLUE);
            VibrationChannel.setVibrationEnabled(mChannel, false);
            notificationManager.createNotificationChannel(mChannel);
        }
        {
            CharSequence name = AppUtils.getString2(R.string.track_channel_id);
            String description = getString(R.string.track_channel_name);
            String channel_description = getString(R.string.track_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(name.toString(), description, importance);
            // Configure the notification channel.
            mChannel.setDescription(channel_description);
            VibrationChannel.setVibrationEnabled(mChannel, false);
            notificationManager.createNotificationChannel(mChannel);

        }
        {
            CharSequence name = AppUtils.getString2(R.string.download_channel_id);
            String description = getString(R.string.download_channel_name);
            String channel_description = getString(R.string.download_channel_description);
            // Low importance with no lights, badge or vibration keeps progress notifications
            // quiet.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(name.toString(), description, importance);
            // Configure the notification channel.
            mChannel.setDescription(channel_description);
            LightsChannel.setLightsEnabled(mChannel, false);
            mChannel.setShowBadge(false);
            VibrationChannel.setVibrationEnabled(mChannel, false);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    private void placeholderHook() {


    }

    /**
     * Order matters: the download client is configured first, then both lifecycle listeners are
     * registered, then adsReady is set so a later initAdsSdk call can run. Stored preferences load
     * before the receiver, channels and crash follow-up, which may depend on them.
     */
    private void initAppComponents() {
        initOkHttp();
        this.registerActivityLifecycleCallbacks(this);
        this.registerActivityLifecycleCallbacks(new ActivityLeakFixer());
        this.firstResume = true;
        this.adsReady = true;
        AppSettings.loadPreferences();
        registerNetworkReceiver();
        createNotificationChannels();
        reportPreviousCrash();
        initNetworkLogger();
    }

    /**
     * Returns null when no activity is resumed, or when the resumed one has already been
     * collected.
     */
    public static Activity getCurrentActivity() {
        if (currentActivityRef != null) {
            return currentActivityRef.get();
        }
        return null;
    }

    /**
     * Builds an ExoPlayer HTTP factory on the shared OkHttp client from NetworkHelper, so media
     * requests share its connection pool and settings.
     */
    public static HttpDataSource.Factory createOkHttpFactory(DefaultBandwidthMeter bandwidthMeter, String userAgent) {
        return new OkHttpDataSourceFactory(NetworkHelper.getClient(),userAgent, bandwidthMeter);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Called only from the ad SDK completion callback; it registers the app id, sets up ad UI and
     * refreshes ad registration in that order.
     */
    private void initAdComponents() {
        AdRegistration.getInstance(ResourceDecryptor.getAmaId(), getApplicationContext());
        UiHelper.initAds();
        AdManager.getInstance().refreshAdRegistration();
    }

    /**
     * If Firebase fails to initialise, the method returns before touching Crashlytics, so the
     * stored collection setting is applied only to a working instance.
     */
    private void initFirebase() {
        try {
            FirebaseApp.initializeApp(this);
        } catch (Throwable e) {
            return;
        }
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(StatePrefs.getInstance().isCrashlyticsEnabled());
    }

    /**
     * The builder, with IPv4-first DNS, HTTP/1.1 only and 250-second connect, write and read
     * timeouts, is handed to FileDownloader's OkHttp connection creator. Any failure is ignored,
     * so startup continues.
     */
    private void initOkHttp() {
        try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.dns(new Ipv4FirstDns());
                builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
                TimeUnit seconds = TimeUnit.SECONDS;
                builder.connectTimeout(250, seconds)
                        .writeTimeout(250, seconds)
                        .readTimeout(250, seconds);
                FileDownloader.setupOnApplicationOnCreate(this).connectionCreator(new OkHttp3Connection.Creator(builder));
        } catch (Throwable e) {

        }
    }


    /**
     * Firebase is initialised here, before setAnalyticsUserId asks for an analytics instance in
     * onCreate. On API 28 and above, a process whose name differs from the package name gets its
     * own WebView data directory suffix. The platform requires this before any WebView loads in
     * that process, and rejects a second call, which the catch absorbs.
     */
    private void initWebViewSuffix() {
        try { FirebaseApp.initializeApp(this);
        } catch (Throwable e) {
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (!StringUtils.equals(this.getPackageName(), Application.getProcessName())) {
                    WebView.setDataDirectorySuffix(Application.getProcessName());
                }
            }
        } catch (Throwable e) {

        }
    }


    /**
     * Applies the stored consent flag to analytics collection; it sets no user id.
     */
    private void setAnalyticsUserId() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setAnalyticsCollectionEnabled(StatePrefs.getInstance().isFirebaseAnalyticsEnabled());
    }

    public boolean getAdsReady() {
        return this.adsReady;
    }

    public boolean getDataReady() {
        return this.dataReady;
    }

    /**
     * Wipes all app data through the system; the platform ends the app's process as part of this
     * call.
     */
    public static void clearAppData(Context context) {
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
    }

    /**
     * Skipped in secondary processes. The downloads folder and share folder are deleted in
     * separate try blocks so one failure does not stop the other, then the internal cache is
     * cleared if the flag and storage state allow.
     */
    public void clearStorage() {
        if (!isOtherProcess(this)) {
            try {
                FileUtils.deleteRecursive(new File(DownloadService.getDownloadDirectory()));
            } catch (Throwable e) {
            }
            try {
                FileUtils.deleteRecursive(new File(ShareImageHelper.getShareDir()));
            } catch (Throwable e) {
            }
            clearCacheIfMounted(MyApplication.getInstance());
        }
    }

    public void setDataReady(boolean dataReady) {
        this.dataReady = dataReady;
    }

    /**
     * Wraps the previous default handler. The error is classified, and a toast is shown for any
     * type other than UNKNOWN_EXCEPTION. The finally block always hands the crash to the previous
     * handler. If that call throws, for example because no previous handler existed and the null
     * reference fails, the process is killed and exit code 10 is requested.
     */
    public void setUncaughtHandler() {
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Install a default exception handler for all threads
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                try {
                    handleWebViewCrash(e);
                    ErrorClassifier.ErrorType error = ErrorClassifier.classify(e);
                    if (error != ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION) {
                        try {
                            UiHelper.showShortToast(error.toString(), 3);
                        } catch (Exception ex) {
                        }
                    }

                } catch (Throwable e2) {
                } finally {
                    try {
                        oldHandler.uncaughtException(thread, e);
                    } catch (Throwable e2) {
                        try {
            /*
             * Kill the application without running any existing finalizers or
             * gracefully shutting down other threads.
             */
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } finally {
                            System.exit(10);
                        }
                    }
                }
            }
        });
    }

    public void setAdFree(boolean adFree) {
        this.adFree = adFree;
    }

    public void setInstance(MyApplication app) {
        if (app != null) {
            MyApplication.instance = app;
        }
    }

    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        this.analyticsEnabled = analyticsEnabled;
    }

    public void prepareStartup() { }

    /**
     * Clears one tutorial flag and both award display preferences so they appear again; any
     * failure is ignored.
     */
    public void resetTutorialAndAwards() {
        try {
            TutorialMaster.getPrefs().resetShown("INDIVIDUAL_SUB_SORT");
            ViewPrefs.getInstance().getPrefs().edit().remove("DISPLAY_GLOBAL_AWARD").apply();
            ViewPrefs.getInstance().getPrefs().edit().remove("DISPLAY_COMMUNITY_AWARD").apply();
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs after super so that the base context is already attached.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    //region ExoPlayer Helpers
    public DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandWidthMeter, String userAgent) {
        // Returns a cache-backed factory, so repeated playback of the same media can be served
        // from disk.
        return new CacheDataSourceFactory(this, bandWidthMeter, userAgent);
    }

    public DataSource.Factory createDefaultDataSourceFactory(DefaultBandwidthMeter bandwidthMeter, String userAgent) {
        // DefaultDataSourceFactory reads local, asset and content URIs itself and sends http(s)
        // URIs to the OkHttp factory passed here.
        return new DefaultDataSourceFactory(this, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter, userAgent));
    }

    public HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter, String userAgent) {
        return createOkHttpFactory(bandwidthMeter, userAgent);
    }
    //endregion ExoPlayer Helpers

    //region Activity Lifecylce Callbacks
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdCount++;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdCount--;
        // Reaching zero means the last activity is gone, so shared ad resources are released; a
        // new activity raises the count again.
        if (createdCount == 0) {
            BaseActivity.releaseAmazon();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        inForeground = false;
        currentActivityRef = null;
        // Each pause tries the one-time database cleanup; after the first run it returns at the
        // flag check.
        clearOldDatabases();
        if (activity instanceof AudienceNetworkActivity) {
            // Leaving the full-screen ad activity records the ad as shown for the ad gate's
            // timing.
            AdGate.getInstance().onAdShown();
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        inForeground = true;
        ProcessLifeCyleListener.startPiracyCheckIfEnabled();
        if (firstResume) {
            firstResume = false;
            // Background workers are scheduled on the first resume in this process rather than in
            // onCreate.
            BootBroadCastReceiver.scheduleWorkers();
        }
        BillingDataSource.getDefaultInstance().refreshIfConnected();
        // Set after the billing refresh, so getCurrentActivity returns null to code that runs
        // during that refresh.
        currentActivityRef = new WeakReference<>(activity);
        if (activity instanceof AudienceNetworkActivity) {
            AdGate.getInstance().markShownTime();
            if (AccountManager2.getInstance().isLoggedIn()) {
                // For a logged-in user entering the ad activity, the Ssfwtoa flag wins and shows
                // the toast every time; otherwise the Ssfwt flag shows the same text once through
                // the tutorial store.
                if (RemoteConfig.getInstance().isSsfwtoa()) {
                    UiHelper.showLongToastRes(R.string.tutorial_wait_fan);
                } else if (RemoteConfig.getInstance().isSsfwt()) {
                    TutorialMaster.showMessageOnce(0, "WAIT_FAN", R.string.tutorial_wait_fan);
                }
            }
        }
        // Runs on every resume, so a purchase left pending is retried whenever the user comes back
        // to any screen.
        BillingManager.getInstance().retryPendingPurchase();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Any activity start clears the temporary unlock, so the lock applies again after the app
        // returns from the background.
        ScreenLockManager.getInstance().clearTempUnlock();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    /**
     * A second lifecycle listener that shows a pending status error dialog on each resume and, on
     * destroy, clears a static reference that could keep an activity alive.
     */
    class ActivityLeakFixer implements ActivityLifecycleCallbacks {

        /**
         * Looks up the mContext field on the runtime ActivityManager class; the modifier test
         * passes only if the field is already static. For a non-static field, OR-ing in STATIC
         * changes the value, so the method returns without change. The field is set to null only
         * when it still points at this activity.
         */
        private void clearContextLeak(Activity activity) throws NoSuchFieldException, IllegalAccessException {
            Field field = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getClass().getDeclaredField("mContext");
            int FinalStaticModifiers = field.getModifiers() | Modifier.STATIC;
            if (field.getModifiers() == FinalStaticModifiers) {
                field.setAccessible(true);
                if (field.get(null) == activity) {
                    field.set(null, null);
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            StatusChecker.getInstance().showErrorDialog();
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity outState, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            try {
                // Any reflection failure, such as a missing field on this platform version, is
                // swallowed, so destroy handling never crashes.
                clearContextLeak(activity);
            } catch (Throwable e) {
            }
        }
    }
    //endregion Activity Lifecylce Callbacks


    @Override
    public void onCreate() {
        // Sets the instance again, in case the platform created this object without running the
        // constructor path that sets it.
        setInstance(this);
        // The observer is added before super.onCreate so it receives the process's first lifecycle
        // events.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ProcessLifeCyleListener());
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate();
        prepareStartup();
        // initWebViewSuffix also initialises Firebase, which setAnalyticsUserId needs on the next
        // line.
        initWebViewSuffix();
        setAnalyticsUserId();
        initFirebase();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getProcessMemoryInfo(new int[]{1});
        startTime = System.currentTimeMillis();
        // Shared components start only after Firebase, because reportPreviousCrash inside uses
        // Crashlytics.
        initAppComponents();
        placeholderHook();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Levels are ordered: 20 (UI hidden) and above clear the image memory cache, 60 (moderate)
        // and above also drop cached native ads. So level 40 clears images only, and the
        // running-state levels 5 to 15 clear nothing.
        if (level >= TRIM_MEMORY_UI_HIDDEN) {
            MediaCache.getImageLoader().clearMemoryCache();
        }
        if (level >= TRIM_MEMORY_MODERATE) {
            // Checked first so that trimming does not create the ad cache just to empty it.
            if (NativeAdCache.hasInstance()) {
                NativeAdCache.getInstance().clearAds();
            }
        }
    }


    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    public boolean isAdFree() {
        return adFree;
    }

    public boolean getCommunityFlag() {
        return communityFlag;
    }

    /**
     * Returns at once while an init is in flight. adsReady turns false only on completion, so
     * after success later calls do nothing. If initialize throws right away, adsInitializing is
     * reset and adsReady stays true, so a later call can try again.
     */
    public void initAdsSdk() {
        if (adsInitializing) {
            return;
        }
        if (adsReady) {
            try {
                adsInitializing = true;
                MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        // On completion the flags change first, then the onAdsInitialized hook
                        // runs, and only then are the ad components set up.
                        adsInitializing = false;
                        adsReady = false;
                        onAdsInitialized();
                        initAdComponents();
                    }
                });
            } catch (Throwable e) {
                adsInitializing = false;
            }
        }
    }

    public void onAdsInitialized() {

    }

    public void initMediaCache() {
        // Builds the media request cache from a client id and a key returned by ApiKeyDecryptor.
        CacheBuilder2 cacheBuilder = new CacheBuilder2(this, new CacheConfig("YOUR_ZALNOMEX_CLIENT_ID", ApiKeyDecryptor.getGfycsKey()));
        try {
            // The cache goes in a zalnoMexCache subfolder of the app cache directory. If the path
            // cannot be set, the builder keeps its default location.
            cacheBuilder.setCacheDirectory(new File(AppUtils.getCacheDirectory(MyApplication.getInstance()) + File.separator + "zalnoMexCache"));
        } catch (Exception e) {
        }
        // Both sizes are set to 1 before RequestQueue.init, which takes the finished builder, so
        // changes must come before that call.
        cacheBuilder.setMemoryCacheSize(1L).setDiskCacheSize(1L);
        RequestQueue.init(cacheBuilder);
    }
}
