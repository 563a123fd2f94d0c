package androidx.fragment.app;

import android.app.Activity;

/**
 * The app's base fragment. It knows whether it is the page the user sees, runs {@link #S()} each
 * time it is shown with a view, and carries the NSFW flag that its hosts read to keep ads away
 * from adult content.
 */
public class b_2 extends Fragment {

    /**
     * Whether this fragment is the page shown to the user. A pager clears it for the pages beside
     * the current one; a fragment outside a pager keeps it set.
     */
    protected boolean b = true;
    private boolean nsfw;
    private boolean nsfwCardShown;
    private boolean shownOnce;
    private boolean shownSinceView;

    /**
     * A short name of this screen.
     */
    protected String K() {
        return getClass().getSimpleName();
    }

    /**
     * Whether the page has been shown at least once.
     */
    public boolean M() {
        return shownOnce;
    }

    /**
     * Whether the content is NSFW, or an NSFW card is shown in it.
     */
    public boolean N() {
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

    public void X(boolean nsfw) {
        this.nsfw = nsfw;
    }

    /**
     * Whether the user sees this fragment: it is attached, it is the shown page, and so is every
     * parent fragment of this kind.
     */
    public boolean O() {
        if (!isAdded() || !b) {
            return false;
        }
        Fragment parent = getParentFragment();
        return !(parent instanceof b_2) || ((b_2) parent).O();
    }

    /**
     * Whether this fragment is the shown page of its host, and so is every parent fragment of this
     * kind.
     */
    public boolean P() {
        Fragment parent = getParentFragment();
        return b && (!(parent instanceof b_2) || ((b_2) parent).P());
    }

    /**
     * Handles the back key. Returns true when the fragment consumed it.
     */
    public boolean R() {
        return false;
    }

    /**
     * Called each time the page is shown to the user once its view exists; runs it for the resumed
     * child fragments of this kind that are shown within it.
     */
    protected void S() {
        shownOnce = true;
        shownSinceView = true;
        if (!isAdded()) {
            return;
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof b_2 && ((b_2) child).b && child.isResumed() && child.getView() != null) {
                ((b_2) child).S();
            }
        }
    }

    /**
     * The host selected this page.
     */
    public void T() {
        T(true);
    }

    /**
     * The host tells whether this page is the one shown; a shown page with a view runs {@link #S()}.
     */
    public void T(boolean shown) {
        boolean changed = b != shown;
        b = shown;
        if (changed && getView() != null) {
            E(shown);
        }
        if (shown && isAdded() && getView() != null) {
            S();
        }
    }

    /**
     * Called when the page is shown to the user or hidden from them.
     */
    public void E(boolean visible) {
    }

    /**
     * Called by a host when it selects the page at position.
     */
    public void Y(int position) {
    }

    /**
     * Whether the fragment is attached to an activity that is still running.
     */
    public boolean b0() {
        Activity activity = getActivity();
        return isAdded() && activity != null && !activity.isFinishing();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        boolean wasShown = b;
        b = isVisibleToUser;
        if (wasShown != isVisibleToUser && getView() != null) {
            E(isVisibleToUser);
        }
        if (isVisibleToUser && !wasShown && isResumed() && getView() != null) {
            S();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (P() && !shownSinceView && getView() != null) {
            S();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        shownSinceView = false;
    }
}
