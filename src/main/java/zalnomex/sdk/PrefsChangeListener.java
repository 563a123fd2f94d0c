/*
 * Bridges SharedPreferences change callbacks to an Rx emitter: for each changed key, the
 * preferences, the key, the owning PrefsRegistry and the captured emitter go to
 * PrefsRegistry.onPreferenceChanged.
 */
package zalnomex.sdk;

import android.content.SharedPreferences;

public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public PrefsChangeListener(PrefsRegistry cache, io.reactivex.ObservableEmitter callback) {
        owner = cache;
        this.callback = callback;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        PrefsRegistry.onPreferenceChanged(owner, callback, prefs, key);
    }

    public final io.reactivex.ObservableEmitter callback;
    public final PrefsRegistry owner;
}
