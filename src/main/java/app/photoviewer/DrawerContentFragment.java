/*
 * Tracks end-drawer state to decide whether the drawer's side panel must be rebuilt, and shows
 * that panel for a given context id. onEndDrawerClosed sets drawerVisible, while setOpenPending
 * and onShown clear it. onShown turns a set flag into pendingRefresh when the fragment has been
 * shown before. showSubredditContent builds one of two TrendingTabsController types, depending on
 * whether the id is a regular subreddit. It rebuilds the controller when pendingRefresh is set and
 * otherwise creates one only when it is missing. onDestroyView releases both controllers.
 */
package app.photoviewer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import search.SearchHelper;
import app.browse.TrendingTabsController;

import o.o.joey.R;

public class DrawerContentFragment extends BaseDrawerFragment {

    private boolean drawerVisible = false;
    /**
     * Looked up from the activity layout in onActivityCreated; it is null when that view doesn't
     * exist, which the visibility step checks for.
     */
    ViewGroup drawerContainer;
    app.sidebar.TrendingTabsController sideMessageView;
    TrendingTabsController sideErrorView;
    /**
     * Set when onShown() runs while wasShownOnce() holds and the drawer is marked visible. The next
     * showSubredditContent consumes it.
     */
    boolean pendingRefresh = false;

    private boolean isDrawerVisible() {
        return drawerVisible;
    }

    @Override
    protected void onShown() {
        super.onShown();
        if (wasShownOnce()) {
            if (isDrawerVisible()) {
                pendingRefresh = true;
            }
        }
        // Cleared after the check, so a second onShown() call without a close in between does not set
        // the flag again.
        drawerVisible = false;
    }

    @Override
    protected void onEndDrawerClosed() {
        super.onEndDrawerClosed();
        drawerVisible = true;
    }

    @Override
    protected void setOpenPending() {
        super.setOpenPending();
        drawerVisible = false;
    }

    public void setPendingRefresh(final boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    /**
     * Whichever branch runs, a set pendingRefresh is consumed. Example: with pendingRefresh false
     * and sideMessageView already built for another id, the existing controller is kept and
     * contextId is ignored. With pendingRefresh true, a new controller is built for the new id and
     * the flag is cleared.
     */
    protected void showSubredditContent(String contextId) {
        if (drawerContainer != null) {
            drawerContainer.setVisibility(View.VISIBLE);
        }

        if (SearchHelper.isRegularSubreddit(contextId)) {
            if (pendingRefresh) {
                pendingRefresh = false;
                sideMessageView = new app.sidebar.TrendingTabsController(
                    drawerContainer, getActivity(), contextId);
            } else {
                if (sideMessageView == null) {
                    sideMessageView = new app.sidebar.TrendingTabsController(
                        drawerContainer, getActivity(), contextId);
                }
            }
        } else {
            if (pendingRefresh) {
                pendingRefresh = false;
                sideErrorView = new TrendingTabsController(
                    drawerContainer, getActivity());
            } else {
                if (sideErrorView == null) {
                    sideErrorView = new TrendingTabsController(
                        drawerContainer, getActivity());
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        drawerContainer = getActivity().findViewById(R.id.right_drawer_sub);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Each controller is released and nulled before super.onDestroyView, so the next
        // showSubredditContent builds fresh ones.
        if (sideMessageView != null) {
            sideMessageView.release();
            sideMessageView = null;
        }

        if (sideErrorView != null) {
            sideErrorView.release();
            sideErrorView = null;
        }
        super.onDestroyView();
    }
}
