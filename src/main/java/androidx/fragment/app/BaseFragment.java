package androidx.fragment.app;

/**
 * A page that knows whether it is on screen, runs {@link #onVisible()} each time it is shown, and
 * relays out a view whose layout was deferred while the page was hidden.
 */
public class BaseFragment extends VisibleFragment {

    protected boolean isFragmentVisible;
    /**
     * Set by a subclass that skipped a layout change while hidden; cleared when the page is shown.
     */
    protected boolean pendingLayoutRefresh;

    /**
     * Called each time the page is shown with its view.
     */
    protected void onVisible() {
    }

    @Override
    protected void onShown() {
        super.onShown();
        isFragmentVisible = true;
        if (pendingLayoutRefresh && getView() != null) {
            pendingLayoutRefresh = false;
            getView().requestLayout();
        }
        onVisible();
    }

    @Override
    public void onShownChanged(boolean visible) {
        super.onShownChanged(visible);
        if (!visible) {
            isFragmentVisible = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isFragmentVisible = false;
    }
}
