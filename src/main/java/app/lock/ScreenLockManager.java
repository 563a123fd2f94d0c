/*
 * Process-wide screen-lock state kept as a lazily created singleton over the "ScreenLock"
 * SharedPreferences. A registered preference listener keeps the enabled flag, the random flag and
 * the PIN hash in memory in step with the stored values, so the setters only write preferences and
 * leave the listener to update the fields. Lifecycle calls drive the locked flag: onScreenResumed
 * locks at once, defers the lock or skips it; scheduleRelockCheck and markBackgrounded arm or
 * cancel a delayed relock on the main-thread handler; and suspendLock cancels it until the next
 * resume. PINs are checked by comparing SHA-256 hashes.
 */
package app.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import java.util.Arrays;

import o.o.joey.MyApplication;

import keystore.SecureStore;
import app.link.LinkHandler;

import org.apache.commons.lang3.StringUtils;

import com.google.common.hash.Hashing;

public class ScreenLockManager {
    private static ScreenLockManager instance;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean locked, skipNextRelock = false;

    /**
     * Field initializers, including prefs declared further down, run before this body, so prefs is
     * ready here. The listener is registered before the flags are read so that later changes are
     * not missed, and the lock starts engaged whenever the feature is enabled.
     */
    private ScreenLockManager() {
        createPrefListener();
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        screenLockEnabled = prefs.getBoolean("PREF_SCREEN_LOCK", false);
        randomEnabled = prefs.getBoolean("PREF_SCREEN_LOCK_RANDOM", false);
        pinHash = loadPinHash();
        if (screenLockEnabled) {
            setLocked();
        } else {
            setLockInactive();
        }
    }

    /**
     * True within 5000 ms of the last custom tab open on the uptime clock; e.g. a tab opened at
     * 10,000 and checked at 13,000 gives 3,000, which is under the limit, so the result is true.
     */
    private boolean isRecentlyUnlocked() {
        return (SystemClock.uptimeMillis() - LinkHandler.getLastCustomTabOpenTime()) < 5000;
    }

    // stored times are XOR-masked; zero means unset
    private long unmaskTime(long value) {
        // XOR is its own inverse, so applying the same mask again gives the stored form back.
        if (value != 0L) {
            return value ^ 0x16a1204f315L;
        }
        return value;
    }

    public static ScreenLockManager getInstance() {
        if (instance == null)
            instance = new ScreenLockManager();

        return instance;
    }

    /**
     * Reverses savePin by decrypting the stored string with SecureStore and Base64-decoding it. A
     * blank value or any exception yields an empty array, which matchesPin can never equal because
     * a SHA-256 hash is 32 bytes.
     */
    private byte[] loadPinHash() {
        byte[] pinHash = new byte[0];
        try {
            String encrypted = prefs.getString("PREF_SCREEN_LOCK_PIN", "");

            if (StringUtils.isBlank(encrypted)) {
                return pinHash;
            }

            String masterPassword = SecureStore.getInstance().decrypt(encrypted);
            pinHash = Base64.decode(masterPassword, Base64.DEFAULT);
        } catch (Exception e) {

        }

        return pinHash;
    }

    private boolean screenLockEnabled;
    private boolean randomEnabled;
    private byte[] pinHash;

    SharedPreferences prefs = MyApplication.getInstance()
            .getSharedPreferences("ScreenLock", Context.MODE_PRIVATE);

    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly; a listener
     * held nowhere else could be collected and stop updating the fields.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    private void createPrefListener() {
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                switch (key) {
                    case "PREF_SCREEN_LOCK": {
                        screenLockEnabled = prefs.getBoolean("PREF_SCREEN_LOCK", false);
                        break;
                    }

                    case "PREF_SCREEN_LOCK_RANDOM": {
                        randomEnabled = prefs.getBoolean("PREF_SCREEN_LOCK_RANDOM", false);
                        break;
                    }

                    case "PREF_SCREEN_LOCK_PIN": {
                        pinHash = loadPinHash();
                        break;
                    }
                }
            }
        };
    }

    /**
     * The flags are read when the runnable fires, not when it is posted.
     */
    private Runnable relockRunnable = new Runnable() {
        @Override
        public void run() {
            if (!suspended && !backgrounded) {
                setLocked();
            }
        }
    };
    private volatile boolean suspended = false;

    public void onScreenResumed(boolean hardReset) {
        suspended = false;
        // skipNextRelock is one-shot: setTempUnlock sets it and this resume consumes it, so only
        // the next resume goes without relocking.
        if (skipNextRelock) {
            skipNextRelock = false;
        } else {
            if (isRecentlyUnlocked()) {
                // Removing before posting keeps at most one relock pending on the handler.
                handler.removeCallbacks(relockRunnable);
                handler.postDelayed(relockRunnable, 5000);
            } else {
                handler.removeCallbacks(relockRunnable);
                setLocked();
            }
        }
    }

    public void suspendLock() {
        suspended = true;
        handler.removeCallbacks(relockRunnable);
    }

    public void clearPin() {
        prefs.edit()
                .remove("PREF_SCREEN_LOCK_PIN")
                .apply();
    }

    private volatile boolean backgrounded = false;

    /**
     * Clears backgrounded and arms a relock 2000 ms out, which fires only if nothing cancels it
     * first.
     */
    public void scheduleRelockCheck() {
        backgrounded = false;
        handler.removeCallbacks(relockRunnable);
        handler.postDelayed(relockRunnable, 2000);
    }

    public void markBackgrounded() {
        handler.removeCallbacks(relockRunnable);
        backgrounded = true;
    }

    public long getRotorTime() {
        return unmaskTime(prefs.getLong("PREF_SCREEN_LOCK_ROTOR", 0));
    }

    public long getDelayedRandomMillis() {
        return unmaskTime(prefs.getLong("PREF_SCREEN_LOCK_MILLIS_D_A_R", 0));
    }

    public long getLockTime() {
        return unmaskTime(prefs.getLong("PREF_SCREEN_LOCK_TIME_A_R", 0));
    }

    public void clearTempUnlock() {
        skipNextRelock = false;
    }

    public void setTempUnlock() {
        skipNextRelock = true;
    }

    public boolean matchesPin(String pinAttempt) {
        // The attempt is hashed with hashUnencodedChars exactly as savePin hashes, so an equal PIN
        // gives equal bytes.
        if (pinAttempt == null || pinHash == null) return false;

        byte[] attemptHash = Hashing.sha256().hashUnencodedChars(pinAttempt).asBytes();

        return Arrays.equals(pinHash, attemptHash);
    }

    public boolean isScreenLockEnabled() {
        return screenLockEnabled;
    }

    public void setLockInactive() {
        locked = false;
    }

    public void setRandomEnabled(boolean enabled) {
        prefs.edit().putBoolean("PREF_SCREEN_LOCK_RANDOM", enabled).apply();
    }

    public void setScreenLockEnabled(boolean enabled) {
        // screenLockEnabled is updated by the listener, not here; locked is cleared so the lock is
        // not engaged right after the setting changes.
        prefs.edit().putBoolean("PREF_SCREEN_LOCK", enabled).apply();
        setLockInactive();
    }

    public void setLocked() {
        locked = true;
    }

    public boolean isRandomEnabled() {
        return randomEnabled;
    }

    /**
     * A stale locked flag is ignored while the feature is disabled.
     */
    public boolean isLockedNow() {
        if (screenLockEnabled) {
            return locked;
        }
        return false;
    }

    public void savePin(String newPin) {
        // The stored form passes through a SHA-256 hash, Base64 and SecureStore. loadPinHash applies the
        // matching steps in reverse, so both must change together. Writing this key also reloads
        // pinHash via the listener.
        byte[] newPassword = Hashing.sha256().hashUnencodedChars(newPin).asBytes();
        String base64Pin = Base64.encodeToString(newPassword, Base64.DEFAULT);
        String masterPassword = SecureStore.getInstance().encrypt(base64Pin);
        prefs.edit().putString("PREF_SCREEN_LOCK_PIN", masterPassword).apply();
    }
}
