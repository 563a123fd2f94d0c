package androidx.fragment.app;

import android.app.Activity;

/**
 * The app's base fragment. It knows whether it is the page the user sees, runs {@link #onShown()} each
 * time it is shown with a view, and carries the NSFW flag that its hosts read to keep ads away
 * from adult content.
 */
public class VisibleFragment extends Fragment {

    /**
     * Whether this fragment is the page shown to the user. A pager clears it for the pages beside
     * the current one; a fragment outside a pager keeps it set.
     */
    protected boolean shownPage = true;
    private boolean nsfw;
    private boolean nsfwCardShown;
    private boolean shownOnce;
    private boolean shownSinceView;

    /**
     * A short name of this screen.
     */
    protected String screenName() {
        return getClass().getSimpleName();
    }

    /**
     * Whether the page has been shown at least once.
     */
    public boolean wasShownOnce() {
        return shownOnce;
    }

    /**
     * Whether the content is NSFW, or an NSFW card is shown in it.
     */
    public boolean hasNsfwContent() {
        return nsfw || nsfwCardShown;
    }

    /**
     * An NSFW card was attached to the window in this fragment.
     */
    public void showNsfwCard() {
        nsfwCardShown = true;
    }

    /**
     * An NSFW card was detached from the window in this fragment.
     */
    public void hideNsfwCard() {
        nsfwCardShown = false;
    }

    public void setNsfwContent(boolean nsfw) {
        this.nsfw = nsfw;
    }

    /**
     * Whether the user sees this fragment: it is attached, it is the shown page, and so is every
     * parent fragment of this kind.
     */
    public boolean isSeenByUser() {
        if (!isAdded() || !shownPage) {
            return false;
        }
        Fragment parent = getParentFragment();
        return !(parent instanceof VisibleFragment) || ((VisibleFragment) parent).isSeenByUser();
    }

    /**
     * Whether this fragment is the shown page of its host, and so is every parent fragment of this
     * kind.
     */
    public boolean isShownPage() {
        Fragment parent = getParentFragment();
        return shownPage && (!(parent instanceof VisibleFragment) || ((VisibleFragment) parent).isShownPage());
    }

    /**
     * Handles the back key. Returns true when the fragment consumed it.
     */
    public boolean handleBack() {
        return false;
    }

    /**
     * Called each time the page is shown to the user once its view exists; runs it for the resumed
     * child fragments of this kind that are shown within it.
     */
    protected void onShown() {
        shownOnce = true;
        shownSinceView = true;
        if (!isAdded()) {
            return;
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof VisibleFragment && ((VisibleFragment) child).shownPage && child.isResumed() && child.getView() != null) {
                ((VisibleFragment) child).onShown();
            }
        }
    }

    /**
     * The host selected this page.
     */
    public void showPage() {
        setShownPage(true);
    }

    /**
     * The host tells whether this page is the one shown; a shown page with a view runs {@link #onShown()}.
     */
    public void setShownPage(boolean shown) {
        boolean changed = shownPage != shown;
        shownPage = shown;
        if (changed && getView() != null) {
            onShownChanged(shown);
        }
        if (shown && isAdded() && getView() != null) {
            onShown();
        }
    }

    /**
     * Called when the page is shown to the user or hidden from them.
     */
    public void onShownChanged(boolean visible) {
    }

    /**
     * Called by a host when it selects the page at position.
     */
    public void onHostPageSelected(int position) {
    }

    /**
     * Whether the fragment is attached to an activity that is still running.
     */
    public boolean isActivityRunning() {
        Activity activity = getActivity();
        return isAdded() && activity != null && !activity.isFinishing();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        boolean wasShown = shownPage;
        shownPage = isVisibleToUser;
        if (wasShown != isVisibleToUser && getView() != null) {
            onShownChanged(isVisibleToUser);
        }
        if (isVisibleToUser && !wasShown && isResumed() && getView() != null) {
            onShown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isShownPage() && !shownSinceView && getView() != null) {
            onShown();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        shownSinceView = false;
    }
}
