/*
 * Decides whether to ask for the write storage permission and reports the outcome through one
 * listener callback. onSkipped means the permission is not needed, onDenied means the stored flag
 * is off, onNeedsSettings means the system will no longer show the dialog, and onCancelled means
 * the request threw. When the request does go out, no callback is made here; the answer comes back
 * to the activity with REQUEST_CODE.
 */
package utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import o.o.joey.Activities.BaseActivity;
import settings.SettingsStore;

/**
 * Asks once per start for the storage permission that downloads need before Android 10. On
 * Android 10 and later, or when it is already granted, nothing is asked.
 */
public class StorageSetup {
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final int REQUEST_CODE = 201;

    public static void checkStorage(BaseActivity activity, StorageSetupListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(activity, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            listener.onSkipped();
            return;
        }
        if (!SettingsStore.getInstance().getPermissionFlag(PERMISSION)) {
            listener.onDenied();
            return;
        }
        // If it was asked before and no rationale is offered any more, the user refused for good,
        // and only the app's settings screen can grant it.
        if (SettingsStore.getInstance().isPermissionRequested(PERMISSION)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSION)) {
            listener.onNeedsSettings();
            return;
        }
        // Stored before the request so that a later call can tell a first request from a refusal
        // for good.
        SettingsStore.getInstance().setPermissionRequested(PERMISSION);
        try {
            ActivityCompat.requestPermissions(activity, new String[]{PERMISSION}, REQUEST_CODE);
        } catch (Throwable e) {
            listener.onCancelled();
        }
    }

    public static void openAppSettings(BaseActivity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI opens this app's own details page.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // A failure to open settings is swallowed and nothing is reported.
        try {
            activity.startActivity(intent);
        } catch (Throwable e) {
        }
    }

    public interface StorageSetupListener {
        void onNeedsSettings();

        void onDenied();

        void onCancelled();

        void onSkipped();
    }
}
