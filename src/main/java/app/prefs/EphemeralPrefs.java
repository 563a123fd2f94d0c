/*
 * Keeps short-keyed flags, timestamps, counters and a random identifier in the private
 * "ephemeral_prefs" file, reached through a singleton created lazily on the first getInstance
 * call. Each setter opens its own editor and commits with apply(), so later reads on the same
 * instance see the value at once while the disk write finishes in the background. A getter returns
 * its fixed default when its key was never written: 0 or false for most, but true for getFlag and
 * isShif, and -1 internally for the random identifier.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import o.o.joey.MyApplication;

import app.util5.RandomUtils;

/**
 * Prefs to store flags
 */
public class EphemeralPrefs {
    /**
     * Created on the first getInstance call and then reused, so every caller shares one
     * SharedPreferences handle.
     */
    private static EphemeralPrefs instance;

    private SharedPreferences prefs;

    private EphemeralPrefs() {
        this.prefs = MyApplication.getInstance().getSharedPreferences("ephemeral_prefs", Context.MODE_PRIVATE);
    }

    public static EphemeralPrefs getInstance() {
        if (instance == null) {
            instance = new EphemeralPrefs();
        }
        return instance;
    }

    public long getAptAut() {
        return this.prefs.getLong("APTAUT", 0);
    }

    public void setAptAut(long aptAut) {
        this.prefs.edit().putLong("APTAUT", aptAut).apply();
    }

    public boolean isCarAir() {
        return this.prefs.getBoolean("CARAIR", false);
    }

    public void setCarAir(boolean carAir) {
        this.prefs.edit().putBoolean("CARAIR", carAir).apply();
    }

    public long getFart() {
        return this.prefs.getLong("FART", 0);
    }

    public void setFart(long fart) {
        this.prefs.edit().putLong("FART", fart).apply();
    }

    public void setLart(long lart) {
        this.prefs.edit().putLong("LART", lart).apply();
    }

    public boolean isHrrfp() {
        return this.prefs.getBoolean("HRRFP", false);
    }

    public void setHrrfp(boolean hrrfp) {
        this.prefs.edit().putBoolean("HRRFP", hrrfp).apply();
    }

    public long getLrcsft() {
        return this.prefs.getLong("LRCSFT", 0);
    }

    public void setLrcsft(long lrcsft) {
        this.prefs.edit().putLong("LRCSFT", lrcsft).apply();
    }

    /**
     * The key comes from the caller, and unlike the named booleans the default is true: an unset
     * flag reads as set until setFlag(key, false) stores otherwise.
     */
    public boolean getFlag(final String flag) {
        return this.prefs.getBoolean(flag, true);
    }

    public void setFlag(final String flag, final boolean isSet) {
        this.prefs.edit().putBoolean(flag, isSet).apply();
    }

    public long getLdoa() {
        return this.prefs.getLong("LDOA", 0);
    }

    public void setLdoa(long ldoa) {
        this.prefs.edit().putLong("LDOA", ldoa).apply();
    }

    public int getLaunchDialogShownCount() {
        return this.prefs.getInt("NUMBER_OF_TIMES_PREPARING_FOR_INITIAL_LAUNCH_DIALOG_HAS_BEEN_SHOWN", 0);
    }

    public void setLaunchDialogShownCount(int count) {
        this.prefs.edit().putInt("NUMBER_OF_TIMES_PREPARING_FOR_INITIAL_LAUNCH_DIALOG_HAS_BEEN_SHOWN", count).apply();
    }

    /**
     * Generated once, then persisted: an absent key yields the -1 default, which fails the >= 0
     * check, so a value is drawn from RandomUtils and saved, and later calls return that stored
     * number.
     */
    public int getRandomIdentifier() {
        int id = prefs.getInt("RANIN", -1);
        if (id < 0) {
            id = RandomUtils.nextInt(Integer.MAX_VALUE);
            prefs.edit().putInt("RANIN", id).apply();
        }
        return id;
    }

    /**
     * Derived from the counter rather than a separate key: it is true once
     * setLaunchDialogShownCount has stored anything above 0, e.g. 1 gives true and 0 gives false.
     */
    public boolean hasShownLaunchDialog() {
        return this.getLaunchDialogShownCount() > 0;
    }

    public void setShif(boolean shif) {
        this.prefs.edit().putBoolean("SHIF", shif).apply();
    }

    /**
     * Defaults to true, so SHIF reads as on until setShif(false) is stored.
     */
    public boolean isShif() {
        return this.prefs.getBoolean("SHIF", true);
    }
}
