package app.ui3;

import java.lang.ref.WeakReference;

import app.prefs2.PrefPresenter;
import io.reactivex.functions.Consumer;
import o.o.joey.CustomViews.RemoteStateToggleView;

/**
 * Hands each state from a preference presenter to its toggle view. The view is held weakly, so a
 * subscription that outlives it does not keep it.
 */
public class ViewStateConsumer implements Consumer<PrefPresenter.State> {
    private final WeakReference<RemoteStateToggleView> viewRef;

    public ViewStateConsumer(RemoteStateToggleView view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void accept(PrefPresenter.State state) {
        RemoteStateToggleView view = viewRef.get();
        if (view != null) {
            RemoteStateToggleView.applyState(view, state);
        }
    }
}
