package app.system;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import o.o.joey.MyApplication;

/**
 * Facts about the installed app package.
 */
public class PackageUtils {

    /**
     * The app's own package info, or null when the package manager cannot find it.
     */
    public static PackageInfo getPackageInfo() {
        try {
            MyApplication app = MyApplication.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
