package app.prefs2;

import w5.j_2;

/**
 * Presenter class that provides state for the view
 */
public class PrefPresenter {
    /**
     * Publishes loading, checked, unchecked or unknown to the view for one preference.
     */
    private final r6.b_2<State> stateSubject = r6.b_2.w();
    z5.a_2 disposable;
    private final BooleanPref setting;
    private final PrefManager.PrefKey key;

    public PrefPresenter(BooleanPref setting, PrefManager.PrefKey key) {
        this.setting = setting;
        this.key = key;

        // Loading is published before subscribing so observers see it before any result.
        setState(State.loading);
        // subscribe
        subscribe();
    }

    private void subscribe() {
        disposable = new z5.a_2();
        z5.b_2 d = setting.getValue().t(new o6.a_2<Boolean>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void d(Boolean value) {
                // A null value maps to unknown, the same as an error.
                if (value == null) {
                    setState(State.unknown);
                } else if (org.apache.commons.lang3.BooleanUtils.isTrue(value)) {
                    setState(State.checked);
                } else {
                    setState(State.unchecked);
                }
            }

            @Override
            public void onError(Throwable e) {
                setState(State.unknown);
            }
        });

        // Kept so reload can drop this subscription before starting another.
        disposable.a(d);
    }

    private void setState(State state) {
        stateSubject.d(state);
    }

    /**
     * Does nothing before subscribe has run.
     */
    private void disposeSubscription() {
        if (disposable != null) {
            disposable.f();
        }
    }

    public j_2<State> getState() {
        return stateSubject;
    }

    public void reload() {
        disposeSubscription();
        setState(State.loading);
        subscribe();
    }

    /**
     * This subscription is not added to disposable, so reload does not cancel a toggle in
     * progress.
     */
    public void toggle(boolean newState) {
        setState(State.loading);
        z5.b_2 d = setting.refresh(newState).t(new o6.a_2<Boolean>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void d(Boolean value) {
                if (value == null) {
                    setState(State.unknown);
                } else if (org.apache.commons.lang3.BooleanUtils.isTrue(value)) {
                    setState(State.checked);
                } else {
                    setState(State.unchecked);
                }
            }

            @Override
            public void onError(Throwable e) {
                setState(State.unknown);
            }
        });
    }

    /**
     * loading is set on create, reload and toggle; unknown covers null values and errors.
     */
    public static enum State {
        loading,
        checked,
        unchecked,
        unknown
    }
}
