/*
 * Holds one LiveUpdatesPresenter as its target, in a private field that only the constructor
 * assigns.
 */
package app.holder;

import liveupdate.LiveUpdatesPresenter;

public class DefinitionHolder {
    private LiveUpdatesPresenter target;

    public LiveUpdatesPresenter getTarget() {
        return target;
    }

    public DefinitionHolder(LiveUpdatesPresenter target) {
        this.target = target;
    }

}
