/*
 * Keeps one LiveThreadPresenter in a private field, set only by the constructor and returned by
 * getModel.
 */
package app.holders;

import app.live.LiveThreadPresenter;

public class ModelHolder {

    private LiveThreadPresenter model;

    public ModelHolder(LiveThreadPresenter model) {
        this.model = model;
    }

    public LiveThreadPresenter getModel() {
        return model;
    }
}
