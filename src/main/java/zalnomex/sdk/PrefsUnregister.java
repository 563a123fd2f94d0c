/*
 * Cancellable that, when the Rx subscription is cancelled, passes the stored PrefsRegistry and the
 * exact listener instance it was given to PrefsRegistry.unregister.
 */
package zalnomex.sdk;

import android.content.SharedPreferences;

public final class PrefsUnregister implements io.reactivex.functions.Cancellable {
   public final SharedPreferences.OnSharedPreferenceChangeListener listener;
   public final PrefsRegistry store;

   public PrefsUnregister(PrefsRegistry store, SharedPreferences.OnSharedPreferenceChangeListener listener)
   {
      this.store = store;
      this.listener = listener;
   }

   @Override
   public final void cancel() { PrefsRegistry.unregister(store, listener); }
}
