/*
 * Pairs a LiveThreadPresenter with a boolean flag; the constructor sets both without checks and
 * the two getters read them back.
 */
package app.holders;

import app.live.LiveThreadPresenter;

public class FlaggedItem {

    LiveThreadPresenter target;
    boolean flagged;

    public FlaggedItem(LiveThreadPresenter target, boolean flagged) {
        this.target = target;
        this.flagged = flagged;
    }

    public LiveThreadPresenter getTarget() {
        return target;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
