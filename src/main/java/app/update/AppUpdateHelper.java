package app.update;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

import app.core.DialogUtils;

/**
 * In-app update through the Play Store. Each check remembers whether an update was found, for the
 * drawer's update row. Once the user cancels an update, only a forced start offers it again in
 * this process.
 */
public class AppUpdateHelper {
    /**
     * Request code of the update flow. The activity hands a cancelled result back through
     * handleActivityResult.
     */
    public static final int REQUEST_CODE = 9982;

    private static volatile boolean updateAvailable;

    private static volatile boolean cancelled;

    private final AppCompatActivity activity;

    private final AppUpdateManager manager;

    public AppUpdateHelper(AppCompatActivity activity) {
        this.activity = activity;
        this.manager = AppUpdateManagerFactory.create(activity);
    }

    public static boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public static boolean isInAppUpdateSupported() {
        return DialogUtils.isInAppUpdateSupported();
    }

    /**
     * Asks the store for an update and starts the flow of the given AppUpdateType when it is
     * allowed.
     */
    public void startUpdate(final int updateType, boolean force) {
        if (cancelled && !force) {
            return;
        }
        manager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo info) {
                updateAvailable = info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE;
                if (updateAvailable && info.isUpdateTypeAllowed(updateType)) {
                    try {
                        manager.startUpdateFlowForResult(info, updateType, activity, REQUEST_CODE);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * The user cancelled the update flow.
     */
    public void handleActivityResult() {
        cancelled = true;
    }
}
