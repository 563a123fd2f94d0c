package o.o.joey.Stringer;

import o.o.joey.MyApplication;

/**
 * Reads the app's hidden strings. They are kept as stored, undecoded: this build holds no way to
 * decode them.
 */
public class StringMaster {

    public static String getString(int resId) {
        return MyApplication.getInstance().getString(resId);
    }

    public static String getSP() {
        return "";
    }

    public static String getKP() {
        return "";
    }
}
