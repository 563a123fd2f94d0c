// Stand-in for Play Core's AppUpdateManager: there is no store here, so no update is ever available.
package com.google.android.play.core.appupdate;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {

    AppUpdateManager() {
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Task.forResult(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE));
    }

    /**
     * Returns whether an update flow was started. With no update available, none is.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity,
            int requestCode) {
        return false;
    }
}
