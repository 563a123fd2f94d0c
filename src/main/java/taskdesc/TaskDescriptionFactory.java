package taskdesc;

import android.app.ActivityManager;

/**
 * Builds the recents-screen description of a task from a label, an icon resource and a colour.
 * The icon resource form needs Android 9 (API 28) or later.
 */
public class TaskDescriptionFactory {

    public static ActivityManager.TaskDescription create(String label, int iconRes, int color) {
        return new ActivityManager.TaskDescription(label, iconRes, color);
    }
}
