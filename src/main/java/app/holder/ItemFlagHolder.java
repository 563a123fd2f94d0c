/*
 * Pairs a LiveUpdatesPresenter target with a boolean enabled flag; the constructor takes the
 * target first and stores both as given.
 */
package app.holder;

import liveupdate.LiveUpdatesPresenter;

public class ItemFlagHolder {
    boolean enabled;

    LiveUpdatesPresenter target;

    public LiveUpdatesPresenter getTarget() {
        return target;
    }


    public boolean getEnabled() {
        return enabled;
    }

    public ItemFlagHolder(LiveUpdatesPresenter target , boolean enabled)
    {
        this.target = target;
        this.enabled = enabled;
    }
}
