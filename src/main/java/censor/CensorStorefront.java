package censor;

import android.content.pm.ApplicationInfo;

import o.o.joey.MyApplication;

public class CensorStorefront {

    /**
     * True in a debuggable build of the app; false before the application exists.
     */
    public static boolean isTestingEnabled() {
        MyApplication app = MyApplication.getInstance();
        if (app == null) {
            return false;
        }
        return (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
