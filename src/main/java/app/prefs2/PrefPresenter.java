/*
 * Turns one BooleanPref into a stream of view states: loading while a read or write is pending,
 * then checked, unchecked or unknown. States go through a BehaviorSubject, so a view that
 * subscribes late receives the latest state first. The constructor starts a read at once; reload
 * cancels and restarts it, and toggle writes a new value and shows what the server reports back.
 */
package app.prefs2;

import io.reactivex.Observable;

/**
 * Presenter class that provides state for the view
 */
public class PrefPresenter {
    /**
     * Replays the newest state to each new subscriber.
     */
    private final io.reactivex.subjects.BehaviorSubject<State> stateSubject = io.reactivex.subjects.BehaviorSubject.create();
    /**
     * Holds the read subscription so reload can cancel it before starting another.
     */
    io.reactivex.disposables.CompositeDisposable disposable;
    private final BooleanPref setting;
    private final PrefManager.PrefKey key;

    public PrefPresenter(BooleanPref setting, PrefManager.PrefKey key) {
        this.setting = setting;
        this.key = key;

        // loading is set before subscribing, so a cached value emitted synchronously shows as
        // loading followed at once by the result.
        setState(State.loading);
        // subscribe
        subscribe();
    }

    private void subscribe() {
        disposable = new io.reactivex.disposables.CompositeDisposable();
        io.reactivex.disposables.Disposable d = setting.getValue().subscribeWith(new io.reactivex.observers.DisposableObserver<Boolean>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Boolean value) {
                // null maps to unknown, true to checked and false to unchecked; an error also
                // gives unknown.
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

        disposable.add(d);
    }

    private void setState(State state) {
        stateSubject.onNext(state);
    }

    private void disposeSubscription() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public Observable<State> getState() {
        return stateSubject;
    }

    public void reload() {
        // Disposing first keeps a pending read from overwriting the state after the new loading
        // state.
        disposeSubscription();
        setState(State.loading);
        subscribe();
    }

    public void toggle(boolean newState) {
        setState(State.loading);
        // Shows the value the server reports after the write, not newState, so the view ends in
        // the stored state or unknown.
        setting.refresh(newState).subscribeWith(new io.reactivex.observers.DisposableObserver<Boolean>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Boolean value) {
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

    public static enum State {
        loading,
        checked,
        unchecked,
        unknown
    }
}
