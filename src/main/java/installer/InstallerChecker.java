package installer;

import android.content.Context;
import android.content.pm.PackageManager;

public class InstallerChecker {

    /**
     * True when the package manager knows a package by that name; a null argument or any failure
     * of the lookup gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Throwable t) {
            return false;
        }
    }
}
