/*
 * Fills the right-hand sub drawer with a tabs panel: a TrendingTabsController for names that pass
 * SubredditNameChecker, and a TrendingTabsController2 otherwise. Each panel is built once and
 * reused unless needsReload is set. That flag is set when the fragment is shown again after its
 * end drawer closed, or when a caller sets it. The drawer container is looked up in the activity
 * layout, and both panels are released with the view.
 */
package app.browser;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.sidebar.SubredditNameChecker;
import app.sidebar.TrendingTabsController;
import app.sidebar.TrendingTabsController2;

import o.o.joey.R;

public class DrawerSubFragment extends app.photoviewer.BaseDrawerFragment {
    ViewGroup drawerSub;
    TrendingTabsController subredditPanel;
    TrendingTabsController2 errorPanel;

    /**
     * True between onEndDrawerClosed and the next onShown or setOpenPending.
     */
    private boolean paused = false;
    boolean needsReload = false;


    private boolean isPaused() {
        return paused;
    }


    @Override
    protected void onShown() {
        super.onShown();
        // Returning after onEndDrawerClosed() with wasShownOnce() true flags a rebuild for the next showSubreddit. paused is
        // cleared either way.
        if (wasShownOnce() && isPaused()) {
            needsReload = true;
        }
        paused = false;
    }

    @Override
    protected void onEndDrawerClosed() {
        super.onEndDrawerClosed();
        paused = true;
    }

    @Override
    protected void setOpenPending() {
        super.setOpenPending();
        // Clearing paused here means the following onShown does not flag a rebuild.
        paused = false;
    }

    public void setNeedsReload(boolean value) {
        needsReload = value;
    }

    protected void showSubreddit(String subName) {
        if (drawerSub != null) {
            drawerSub.setVisibility(View.VISIBLE);
        }

        if (SubredditNameChecker.isSearchableSubreddit(subName)) {
            // needsReload is consumed by whichever branch runs, so a single flag rebuilds only one
            // of the two panels.
            if (needsReload) {
                needsReload = false;
                subredditPanel = new TrendingTabsController(drawerSub, getActivity(), subName);
            } else if (subredditPanel == null) {
                subredditPanel = new TrendingTabsController(drawerSub, getActivity(), subName);
            }
        } else {
            if (needsReload) {
                needsReload = false;
                errorPanel = new TrendingTabsController2(drawerSub, getActivity());
            } else if (errorPanel == null) {
                errorPanel = new TrendingTabsController2(drawerSub, getActivity());
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The container belongs to the activity layout, not this fragment's view, and is found
        // only once the activity exists.
        drawerSub = (ViewGroup) getActivity().findViewById(R.id.right_drawer_sub);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Panels are released before super.onDestroyView and nulled so the next showSubreddit
        // builds new ones.
        if (subredditPanel != null) {
            subredditPanel.release();
            subredditPanel = null;
        }
        if (errorPanel != null) {
            errorPanel.release();
            errorPanel = null;
        }
        super.onDestroyView();
    }
}
