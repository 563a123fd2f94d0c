/*
 * Singleton set of Refreshable listeners, backed by a WeakHashMap so registration does not keep
 * them alive. notifyRefresh calls refresh on each one still present; unregister is optional, since
 * collected listeners drop out on their own.
 */
package app.ads3;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AdRefreshRegistry {
  private static AdRefreshRegistry instance = new AdRefreshRegistry();
  Set<Refreshable> refreshables;

  private AdRefreshRegistry() {
    refreshables = Collections.newSetFromMap(new WeakHashMap<Refreshable, Boolean>());
  }

  public static AdRefreshRegistry getInstance() {
    return instance;
  }

  public void register(Refreshable refreshable) {
    if (refreshable != null)
      refreshables.add(refreshable);
  }

  public void notifyRefresh() {
    for(Refreshable r : refreshables) {
      if (r != null)
        r.refresh();
    }
  }
  public void unregister(Refreshable refreshable) {
    if (refreshable != null)
      refreshables.remove(refreshable);
  }

  public static interface Refreshable {
    public void refresh();
  }
}
